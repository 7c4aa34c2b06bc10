/*
 * Click handler that asks the chat state to reset the chat.
 */
package ie.fennevex.privatellm

class ResetChatClick(private val chatState: AppViewModel.ChatState) : () -> Unit {
    override fun invoke() {
        chatState.requestResetChat()
    }
}
