package ie.fennevex.privatellm

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class TopBarTitle(
    private val chatState: AppViewModel.ChatState
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        // Falls back to "Private LLM" when modelFullNames has no entry for the current model.
        Text(
            text = modelFullNames.getOrDefault(chatState.modelName.value, "Private LLM"),
            color = MaterialTheme.colorScheme.onPrimary
        )
    }
}
