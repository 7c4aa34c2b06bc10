/*
 * Shows the model list screen: models from every family the view model exposes are split by
 * download state into up to three collapsible groups, with one card per model. StartView owns the
 * grouping and the expansion flags. CollapsibleSection draws a toggle header and composes its body
 * only when expanded. ModelView maps one model's state to a progress bar, a status label and
 * buttons that call that model's cancel, resume, chat or delete methods. Two maps keyed by model
 * id supply each card's name and size badge, and view model errors appear through the
 * three-argument AlertDialog.
 */
package ie.fennevex.privatellm

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

// Full display names of the models, keyed by model id
val modelFullNames = mapOf(
    "Llama-3.2-1B-Instruct-PLLM" to "Llama-3.2 1B Instruct 4-bit Omniquant",
    "Llama-3.2-3B-Instruct-PLLM" to "Llama-3.2 3B Instruct 4-bit Omniquant",
    "Llama-3.1-8B-Instruct-PLLM" to "Llama-3.1 8B Instruct 4-bit Omniquant",

    "Qwen2.5-1.5B-Instruct-PLLM" to "Qwen2.5 1.5B Instruct 4-bit GPTQ",
    "Qwen2.5-3B-Instruct-PLLM" to "Qwen2.5 3B Instruct 4-bit GPTQ",
    "Qwen2.5-7B-Instruct-PLLM" to "Qwen2.5 7B Instruct 4-bit GPTQ",
    "Qwen2.5-14B-Instruct-PLLM" to "Qwen2.5 14B Instruct 4-bit GPTQ",

    "gemma-2-2b-it-PLLM" to "Gemma 2 2B IT 4-bit Omniquant",
    "gemma-2-9b-it-PLLM" to "Gemma 2 9B IT 4-bit Omniquant",

    "Mistral-Nemo-Instruct-2407-PLLM" to "Mistral Nemo Instruct 12B 4-bit Omniquant",

    "DeepSeek-R1-Distill-Qwen-7B-PLLM" to "DeepSeek R1 Distill Qwen 7B 4-bit GPTQ",
    "DeepSeek-R1-Distill-Qwen-14B-PLLM" to "DeepSeek R1 Distill Qwen 14B 4-bit GPTQ"
)

/**
 * Download sizes in gigabytes, keyed by the same ids as modelFullNames. ModelView prints the
 * number followed by GB, so 0.6 shows as 0.6GB. An id missing here gets a size badge with no text.
 */
val modelSizes = mapOf(
    "Llama-3.2-1B-Instruct-PLLM" to 0.6,
    "Llama-3.2-3B-Instruct-PLLM" to 1.6,
    "Llama-3.1-8B-Instruct-PLLM" to 3.9,

    "Qwen2.5-1.5B-Instruct-PLLM" to 0.8,
    "Qwen2.5-3B-Instruct-PLLM" to 1.5,
    "Qwen2.5-7B-Instruct-PLLM" to 3.7,
    "Qwen2.5-14B-Instruct-PLLM" to 7.1,

    "gemma-2-2b-it-PLLM" to 1.3,
    "gemma-2-9b-it-PLLM" to 4.5,

    "Mistral-Nemo-Instruct-2407-PLLM" to 5.9,

    "DeepSeek-R1-Distill-Qwen-7B-PLLM" to 3.7,
    "DeepSeek-R1-Distill-Qwen-14B-PLLM" to 7.1
)

/**
 * Root screen composable. It reads the view model's model lists and alert state on every
 * recomposition, so the grouping below always reflects the current states. It passes navController
 * and appViewModel down unchanged to each ModelView.
 */
@Composable
fun StartView(
    navController: NavController,
    appViewModel: AppViewModel
) {
    // Get the focus manager to clear focus when tapping outside input fields
    val focusManager = LocalFocusManager.current
    
    // Use a scroll state with saved instance state to maintain scroll position
    val scrollState = rememberScrollState()
    
    // Group models into sections
    val allModels = appViewModel.llamaModels + 
                    appViewModel.qwenModels + 
                    appViewModel.gemmaModels + 
                    appViewModel.mistralModels + 
                    appViewModel.deepSeekModels
    // The three filters partition allModels. Finished goes here, Downloading or Paused go to the
    // middle group, and every other state, such as NotInitialized or Initializing, falls to the
    // last group, so each model appears in exactly one section.
    val downloadedModels = allModels.filter { it.modelInitState.value == ModelInitState.Finished }
    val downloadingModels = allModels.filter { 
        it.modelInitState.value == ModelInitState.Downloading || 
        it.modelInitState.value == ModelInitState.Paused 
    }
    // Defined as the complement of the two filters above, so any state they do not name ends up in
    // the downloadable group.
    val notDownloadedModels = allModels.filter { 
        it.modelInitState.value != ModelInitState.Finished && 
        it.modelInitState.value != ModelInitState.Downloading && 
        it.modelInitState.value != ModelInitState.Paused 
    }
    
    // Track expansion states for each section
    val isDownloadedExpanded = remember { 
        // Each section keeps its own flag, and all start expanded. Plain remember, unlike
        // rememberSaveable, does not keep these across activity recreation, so sections reopen
        // after a rotation, for example.
        mutableStateOf(true) 
    }
    val isDownloadingExpanded = remember { 
        mutableStateOf(true) 
    }
    val isNotDownloadedExpanded = remember { 
        mutableStateOf(true) 
    }
    
    // Setup top bar colors
    val topBarColors = TopAppBarDefaults.topAppBarColors(
        containerColor = MaterialTheme.colorScheme.primary,
    )

    // Scaffold gives the content lambda paddingValues sized to the top bar. The content applies
    // them before verticalScroll, so the first row starts below the bar rather than under it.
    Scaffold(
        // The main container is tappable anywhere to clear focus
        modifier = Modifier.pointerInput(Unit) {
            // Keyed on Unit, so the tap detector is installed once and not restarted on
            // recomposition. A tap on empty space clears focus from any focused input.
            detectTapGestures(
                onTap = { 
                    focusManager.clearFocus()
                }
            )
        },
        topBar = {
            // Top application bar
            TopAppBar(
                title = {
                },
                actions = {
                    StartTopBarNavIcon(navController)(this)
                },
                colors = topBarColors
            )
        },
        content = { paddingValues ->
            // Main content area with padding to avoid overlapping with top bar
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .verticalScroll(scrollState)
                    .padding(horizontal = 10.dp)
            ) {
                // Section title
                Text(
                    text = "Models",
                    style = MaterialTheme.typography.headlineSmall
                )
                
                // Downloaded models section
                if (downloadedModels.isNotEmpty()) {
                    // A section is composed only when its list is non-empty, so an empty group
                    // shows neither a header nor a divider.
                    CollapsibleSection(
                        title = "Downloaded models",
                        isExpanded = isDownloadedExpanded.value,
                        onToggleExpanded = { isDownloadedExpanded.value = !isDownloadedExpanded.value }
                    ) {
                        Column {
                            downloadedModels.forEach { model ->
                                ModelView(navController = navController, modelState = model, appViewModel = appViewModel)
                                // Adds 8dp after every card, including the last, on top of the 4dp
                                // vertical padding ModelView puts around its own Surface.
                                Spacer(modifier = Modifier.height(8.dp))
                            }
                        }
                    }
                }
                
                // Add visual separator between sections if needed
                if (downloadedModels.isNotEmpty() && downloadingModels.isNotEmpty()) {
                    // A divider is drawn only between two adjacent non-empty sections. With
                    // Downloaded and Downloadable both present but nothing in progress, no divider
                    // separates them.
                    HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp), thickness = 1.dp)
                }
                
                // Downloading models section
                if (downloadingModels.isNotEmpty()) {
                    // Same pattern as the section above, driven by isDownloadingExpanded. Cards
                    // here show Cancel or Resume depending on whether the model is Downloading or
                    // Paused.
                    CollapsibleSection(
                        title = "Downloading models",
                        isExpanded = isDownloadingExpanded.value, 
                        onToggleExpanded = { isDownloadingExpanded.value = !isDownloadingExpanded.value }
                    ) {
                        Column {
                            downloadingModels.forEach { model ->
                                ModelView(navController = navController, modelState = model, appViewModel = appViewModel)
                                Spacer(modifier = Modifier.height(8.dp))
                            }
                        }
                    }
                }
                
                // Add visual separator between sections if needed
                if (downloadingModels.isNotEmpty() && notDownloadedModels.isNotEmpty()) {
                    HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp), thickness = 1.dp)
                }
                
                // Not-downloaded models section
                if (notDownloadedModels.isNotEmpty()) {
                    // Holds models in NotInitialized, Initializing or any state outside the first
                    // two groups. Their action button is the disabled one in ModelView's else
                    // branch, so these cards offer no action besides showing status and size.
                    CollapsibleSection(
                        title = "Downloadable models",
                        isExpanded = isNotDownloadedExpanded.value,
                        onToggleExpanded = { isNotDownloadedExpanded.value = !isNotDownloadedExpanded.value }
                    ) {
                        Column {
                            notDownloadedModels.forEach { model ->
                                ModelView(navController = navController, modelState = model, appViewModel = appViewModel)
                                Spacer(modifier = Modifier.height(8.dp))
                            }
                        }
                    }
                }
            }
            
            // Error alert dialog - shown when an error occurs
            if (appViewModel.isShowingAlert()) {
                // Resolves to the three-argument AlertDialog in this file because of the
                // onConfirmation and error parameter names. Both callbacks call dismissAlert, so
                // OK and Dismiss behave the same. The dialog stays only while isShowingAlert
                // returns true on recomposition.
                AlertDialog(
                    onDismissRequest = { appViewModel.dismissAlert() },
                    onConfirmation = { appViewModel.dismissAlert() },
                    error = appViewModel.errorMessage()
                )
            }
        }
    )
}

/**
 * Header row with a title and a chevron. The expansion state lives with the caller, which passes
 * isExpanded in and flips it inside onToggleExpanded.
 */
@Composable
fun CollapsibleSection(
    title: String,
    isExpanded: Boolean,
    onToggleExpanded: () -> Unit,
    content: @Composable () -> Unit
) {
    Column(
        modifier = Modifier.fillMaxWidth()
    ) {
        // Because the whole Surface is clickable, the full header width toggles the section, not
        // just the icon. The IconButton calls the same callback.
        Surface(
            onClick = onToggleExpanded,
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = title,
                    modifier = Modifier.padding(vertical = 8.dp),
                    style = MaterialTheme.typography.titleMedium
                )
                IconButton(onClick = onToggleExpanded) {
                    // The arrow points up while expanded, meaning a tap will collapse, and down
                    // while collapsed. contentDescription follows the same choice for
                    // accessibility.
                    Icon(
                        imageVector = if (isExpanded) {
                            Icons.Default.KeyboardArrowUp
                        } else {
                            Icons.Default.KeyboardArrowDown
                        },
                        contentDescription = if (isExpanded) "Collapse" else "Expand"
                    )
                }
            }
        }

        // When collapsed, the body is removed from composition rather than hidden. State
        // remembered inside it, such as a ModelView's delete dialog flag, is dropped and starts
        // over when the section reopens.
        if (isExpanded) {
            content()
        }
    }
}

/**
 * Error dialog wrapper that forwards to the Material3 AlertDialog with a fixed Error title, OK and
 * Dismiss buttons, and the given message as body text. Kotlin picks the overload by named
 * parameters, so the inner call using confirmButton and title reaches the library version and does
 * not recurse.
 */
@Composable
fun AlertDialog(
    onDismissRequest: () -> Unit,
    onConfirmation: () -> Unit,
    error: String,
) {
    // no symbol
    // short error message
    AlertDialog(
        onDismissRequest = { onDismissRequest() },
        confirmButton = {
            TextButton(
                onClick = { onConfirmation() }
            ) {
                Text("OK")
            }
        },
        dismissButton = {
            TextButton(onClick = { onDismissRequest() }) {
                Text("Dismiss")
            }
        },
        title = { Text(text = "Error") },
        text = { Text(text = error) }
    )
}

/**
 * Card for one model. Every visual choice below branches on modelState.modelInitState.value. The
 * buttons call methods on modelState itself, except the chat button, which also navigates.
 */
@Composable
fun ModelView(
    navController: NavController,
    modelState: AppViewModel.ModelState,
    appViewModel: AppViewModel
) {
    // rememberSaveable keeps a pending delete confirmation across configuration changes, with one
    // flag per card.
    val showDeleteDialog = rememberSaveable { mutableStateOf(false) }
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        shape = MaterialTheme.shapes.medium,
        color = MaterialTheme.colorScheme.surface,
        tonalElevation = 1.dp
    ) {
        // Progress indicator color based on state
        val progressColor = when (modelState.modelInitState.value) {
            // Paused uses tertiary and Finished uses secondary, so the bar colour tells an idle
            // partial download from a complete one. Downloading and any other state share primary.
            ModelInitState.Downloading -> MaterialTheme.colorScheme.primary
            ModelInitState.Paused -> MaterialTheme.colorScheme.tertiary
            ModelInitState.Finished -> MaterialTheme.colorScheme.secondary
            else -> MaterialTheme.colorScheme.primary
        }
        
        // Status label color based on state
        val statusColor = when (modelState.modelInitState.value) {
            // The status chip uses the container variant of the same colour role as the progress
            // bar, and surfaceVariant for states without a download.
            ModelInitState.Downloading -> MaterialTheme.colorScheme.primaryContainer
            ModelInitState.Paused -> MaterialTheme.colorScheme.tertiaryContainer
            ModelInitState.Finished -> MaterialTheme.colorScheme.secondaryContainer
            else -> MaterialTheme.colorScheme.surfaceVariant
        }
        
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // 1st Line: Model Name and Size
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Model name with full name mapping
                val modelFullName = modelFullNames.getOrDefault(
                    modelState.modelConfig.modelId,
                    modelState.modelConfig.modelId
                )
                // weight(1f) lets the name take all width left after the size badge, so a long
                // name wraps instead of pushing the badge off the row. getOrDefault above shows
                // the raw model id when no full name is mapped.
                Text(
                    text = modelFullName,
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleSmall
                )
                // Model size
                Surface(
                    modifier = Modifier.padding(start = 8.dp),
                    shape = MaterialTheme.shapes.small,
                    color = MaterialTheme.colorScheme.surfaceVariant
                ) {
                    // When the id has no size entry, the let body is skipped and the badge Surface
                    // is composed empty.
                    modelSizes[modelState.modelConfig.modelId]?.let { size ->
                        Text(
                            text = "${size}GB",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall,
                            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)
                        )
                    }
                }
            }
            
            // 2nd Line: Progress Indicator (Full Width, Line Color)
            LinearProgressIndicator(
                progress = ModelDownloadProgress(modelState),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(4.dp),
                color = progressColor,
                trackColor = MaterialTheme.colorScheme.surfaceVariant
            )
            
            // 3rd Line: Status label, then the action buttons pushed to the end
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Status label (contain width)
                Surface(
                    modifier = Modifier
                        .wrapContentWidth(),
                    shape = MaterialTheme.shapes.small,
                    color = statusColor
                ) {
                    // This when has no else, so it compiles only because these five entries cover
                    // every ModelInitState value. Initializing shares the Not Initialized label.
                    Text(
                        text = when (modelState.modelInitState.value) {
                            ModelInitState.NotInitialized -> "Not Initialized"
                            ModelInitState.Initializing -> "Not Initialized"
                            ModelInitState.Downloading -> "Downloading"
                            ModelInitState.Paused -> "Paused"
                            ModelInitState.Finished -> "Downloaded"
                        },
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.labelMedium,
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
                    )
                }
                
                // Spacer to push the buttons to the end
                Spacer(modifier = Modifier.weight(1f))
                
                // State-specific action button
                when (modelState.modelInitState.value) {
                    // Only one action button is shown, chosen by state. Each is fixed at 40dp, so
                    // the row keeps the same height whatever the state.
                    ModelInitState.Downloading -> {
                        // Cancel button for downloading state
                        IconButton(
                            onClick = ModelPauseAction(modelState),
                            modifier = Modifier.size(40.dp)
                        ) {
                            Icon(
                                imageVector = Icons.Default.Close,
                                contentDescription = "Cancel download",
                                tint = MaterialTheme.colorScheme.error
                            )
                        }
                    }
                    ModelInitState.Paused -> {
                        // Resume button for paused state
                        IconButton(
                            onClick = ModelStartAction(modelState),
                            modifier = Modifier.size(40.dp)
                        ) {
                            Icon(
                                imageVector = Icons.Default.PlayArrow,
                                contentDescription = "Resume download",
                                tint = MaterialTheme.colorScheme.primary
                            )
                        }
                    }
                    // startChat is called first, then the route is built from CHAT_ROUTE and
                    // modelIdx; index 3, for example, gives CHAT_ROUTE followed by /3. The button
                    // is disabled whenever chatState.interruptable() returns false.
                    ModelInitState.Finished -> {
                        // Play button for finished state - navigates to chat
                        IconButton(
                            onClick = {
                                // Start a chat with the selected model and navigate to chat
                                modelState.startChat()
                                navController.navigate("${AppDestinations.CHAT_ROUTE}/${modelState.modelIdx}")
                            },
                            modifier = Modifier.size(40.dp),
                            // Enabled only while the current chat can be interrupted
                            enabled = appViewModel.chatState.interruptable()
                        ) {
                            Icon(
                                imageVector = Icons.Default.PlayArrow,
                                contentDescription = "Open chat",
                                tint = MaterialTheme.colorScheme.primary
                            )
                        }
                    }
                    else -> {
                        // No action available in other states
                        IconButton(
                            onClick = {},
                            modifier = Modifier.size(40.dp),
                            enabled = false
                        ) {
                            // Always disabled with an empty onClick, so states without an action
                            // still get the same 40dp slot in the row.
                            Icon(
                                imageVector = Icons.Default.ArrowDropDown,
                                contentDescription = "Start download",
                                tint = MaterialTheme.colorScheme.primary
                            )
                        }
                    }
                }
                
                // Delete button for downloading, paused, or finished state - always on the right
                if (modelState.modelInitState.value == ModelInitState.Downloading || 
                    modelState.modelInitState.value == ModelInitState.Paused ||
                    modelState.modelInitState.value == ModelInitState.Finished) {
                    // Shown for the same three states that the delete dialog below accepts. A tap
                    // only raises the flag; deletion happens after confirmation.
                    IconButton(
                        onClick = { showDeleteDialog.value = true },
                        modifier = Modifier.size(40.dp)
                    ) {
                        Icon(
                            imageVector = Icons.Default.Delete,
                            contentDescription = "Delete model",
                            tint = MaterialTheme.colorScheme.error
                        )
                    }
                }
            }
        }
    }
    
    // Delete confirmation dialog
    if (showDeleteDialog.value && (modelState.modelInitState.value == ModelInitState.Downloading || 
                                 modelState.modelInitState.value == ModelInitState.Paused ||
                                 modelState.modelInitState.value == ModelInitState.Finished)) {
        // The dialog needs both the flag and a deletable state. If the model's state changes to
        // NotInitialized while the dialog is open, it disappears on the next recomposition even
        // though the flag is still true. The confirmButton parameter selects the library
        // AlertDialog.
        AlertDialog(
            onDismissRequest = { showDeleteDialog.value = false },
            confirmButton = {
                TextButton(
                    // Closes the dialog and clears the model in the same click
                    onClick = ClearModelAction(modelState, showDeleteDialog)
                ) {
                    // The card's section afterwards follows whatever state handleClear leaves
                    // behind.
                    Text("Delete")
                }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteDialog.value = false }) {
                    Text("Cancel")
                }
            },
            title = { Text(text = "Delete Model") },
            text = { Text(text = "Are you sure you want to delete this model? This action cannot be undone.") }
        )
    }
}
