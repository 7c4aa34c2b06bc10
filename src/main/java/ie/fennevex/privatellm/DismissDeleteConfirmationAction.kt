/*
 * Hides the delete confirmation by resetting the shared flag, without calling the model state.
 */
package ie.fennevex.privatellm

import androidx.compose.runtime.MutableState

internal class DismissDeleteConfirmationAction(
    private val showDeleteConfirmation: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirmation.value = false
    }
}
