/*
 * Renders the top bar's back button, which pops the navigation back stack and is enabled only
 * while chatState reports the chat as interruptable.
 */
package ie.fennevex.privatellm

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

class TopBarActions(
    private val chatState: AppViewModel.ChatState,
    private val navController: NavController
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        IconButton(
            onClick = {
                navController.popBackStack()
            },
            enabled = chatState.interruptable(),
            content = ComposableSingletonsChatViewKt.backIcon
        )
    }
}
