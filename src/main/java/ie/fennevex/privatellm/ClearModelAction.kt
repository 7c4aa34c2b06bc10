/*
 * Confirms a model delete: it hides the confirmation flag first, then asks the model state to
 * clear its model.
 */
package ie.fennevex.privatellm

import androidx.compose.runtime.MutableState
import ie.fennevex.privatellm.AppViewModel.ModelState

internal class ClearModelAction(
    private val modelState: ModelState,
    private val showDeleteConfirmation: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirmation.value = false
        modelState.handleClear()
    }
}
