/*
 * Raises the shared delete-confirmation flag, which DismissDeleteConfirmationAction and
 * ClearModelAction set back to false.
 */
package ie.fennevex.privatellm

import androidx.compose.runtime.MutableState

internal class ShowDeleteConfirmationAction(
    private val showDeleteConfirmation: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirmation.value = true
    }
}
