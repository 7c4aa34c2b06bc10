/*
 * Opens a chat with this model by calling startChat on the model state first and then navigating
 * to the chat route.
 */
package ie.fennevex.privatellm

import androidx.navigation.NavController
import ie.fennevex.privatellm.AppViewModel.ModelState

internal class ModelStartChatAction(
    private val modelState: ModelState,
    private val navController: NavController,
) : () -> Unit {
    override fun invoke() {
        modelState.startChat()
        navController.navigate(AppDestinations.CHAT_ROUTE)
    }
}
