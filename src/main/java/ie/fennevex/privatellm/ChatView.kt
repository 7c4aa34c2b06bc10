/*
 * Draws the loaded model's conversation as a scrolling list of bubbles above a prompt field and a
 * Send button, with Reset and Settings in the top bar. Sending hands the prompt to
 * chatState.requestGenerate, whose streamed tokens rewrite the last message, so that bubble grows
 * in place. Send and Reset are enabled only while chatState.interruptable() is true, so neither
 * can start while a reply is streaming. The settings dialog is drawn whenever its flag is true and
 * closes when it asks to be dismissed.
 */
package ie.fennevex.privatellm

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Replay
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.navigation.NavController

/**
 * Chat screen for the model that startChat loaded. The conversation lives in chatState, so the
 * screen keeps only the prompt being typed and the settings dialog flag. The function-object
 * pieces are called inside lambdas: the Compose compiler gives such a class no bridge for being
 * passed itself where a composable lambda goes.
 */
@Composable
fun ChatView(
    navController: NavController,
    chatState: AppViewModel.ChatState
) {
    // Read during composition and handed to the tap detector that the Scaffold installs below.
    val focusManager = LocalFocusManager.current
    // remember keeps both values across recompositions but not once the route leaves the
    // composition, so coming back to the chat starts with an empty prompt and the dialog closed.
    val showSettingsDialog = remember { mutableStateOf(false) }
    val prompt = remember { mutableStateOf("") }
    // pointerInput keyed on Unit installs the tap detector once and does not restart it on
    // recomposition, so it keeps the focusManager read in the first composition.
    Scaffold(
        modifier = Modifier.pointerInput(Unit) { detectTapGestures(onTap = ClearFocusOnTap(focusManager)) },
        topBar = {
            TopAppBar(
                title = { TopBarTitle(chatState)() },
                navigationIcon = { TopBarActions(chatState, navController)() },
                actions = {
                    IconButton(onClick = ResetChatClick(chatState), enabled = chatState.interruptable()) {
                        Icon(imageVector = Icons.Default.Replay, contentDescription = "Reset chat")
                    }
                    IconButton(onClick = OpenSettingsClick(showSettingsDialog)) {
                        Icon(imageVector = Icons.Default.Settings, contentDescription = "Settings")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.primary)
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(10.dp)
        ) {
            // weight(1f) gives the list all the height that the prompt row leaves, which keeps the
            // row at the bottom of the column.
            LazyColumn(modifier = Modifier.weight(1f)) {
                // messages is a snapshot list, so each token that replaces its last element
                // recomposes that bubble; the items carry no key and are matched by position.
                items(chatState.messages) { message ->
                    // The user's lines sit at the right in the primary container colour
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 4.dp)
                            .wrapContentWidth(if (message.fromUser) Alignment.End else Alignment.Start),
                        shape = MaterialTheme.shapes.medium,
                        color = if (message.fromUser) {
                            MaterialTheme.colorScheme.primaryContainer
                        } else {
                            MaterialTheme.colorScheme.surfaceVariant
                        }
                    ) {
                        Text(text = message.text, modifier = Modifier.padding(8.dp))
                    }
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = prompt.value,
                    onValueChange = { prompt.value = it },
                    modifier = Modifier.weight(1f),
                    label = { Text("Prompt") }
                )
                // The field is cleared right after requestGenerate has added the prompt and an
                // empty reply line. With a prompt of "   ", isNotBlank is false and the button
                // stays disabled, as it does while a reply is generating.
                IconButton(
                    onClick = {
                        chatState.requestGenerate(prompt.value)
                        prompt.value = ""
                    },
                    enabled = prompt.value.isNotBlank() && chatState.interruptable()
                ) {
                    Icon(imageVector = Icons.AutoMirrored.Filled.Send, contentDescription = "Send")
                }
            }
        }
    }
    // The dialog sits outside the Scaffold, so it overlays the whole screen; a dismiss request
    // clears the flag.
    if (showSettingsDialog.value) {
        Dialog(onDismissRequest = { showSettingsDialog.value = false }) {
            // this is the Card's ColumnScope, passed on as the receiver of the settings content.
            Card { SamplerSettingsContent(chatState, showSettingsDialog)(this) }
        }
    }
}
