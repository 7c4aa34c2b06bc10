/*
 * Lists every entry of openSourceLicenses, each as the component's name in a small title style
 * over its licence in body style. The screen sits under a top bar whose Back button pops the back
 * stack to the screen below. The list is a fixed value, so the screen keeps no state of its own.
 */
package ie.fennevex.privatellm

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

/** The open-source components that the app ships (see pom.xml), each with its licence. */
val openSourceLicenses = listOf(
    "Kotlin standard library" to "Apache License 2.0",
    "Compose Multiplatform (ui, foundation, material3, material icons)" to "Apache License 2.0",
    "Navigation Compose" to "Apache License 2.0",
    "Skiko" to "Apache License 2.0",
    "kotlinx.coroutines" to "Apache License 2.0"
)

/** The "licenses" route: what NavigateLicensesAction opens from the model list's top bar. */
@Composable
fun LicensesView(navController: NavController) {
    // The Back icon is the shared value from ComposableSingletonsChatViewKt, and its "Back"
    // description is what LicensesViewTest clicks.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Licenses", color = MaterialTheme.colorScheme.onPrimary) },
                navigationIcon = {
                    IconButton(
                        onClick = { navController.popBackStack() },
                        content = ComposableSingletonsChatViewKt.backIcon
                    )
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.primary)
            )
        }
    ) { paddingValues ->
        Column(modifier = Modifier.padding(paddingValues).padding(10.dp)) {
            // Each Pair is destructured into name and licence. Entries appear in list order in a
            // plain Column and are all composed at once.
            openSourceLicenses.forEach { (component, licence) ->
                Text(text = component, style = MaterialTheme.typography.titleSmall)
                // Only the licence line carries bottom padding, which is what spaces one entry
                // from the next.
                Text(
                    text = licence,
                    modifier = Modifier.padding(bottom = 8.dp),
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}
