/*
 * Forwards each call to the given model state's handlePause.
 */
package ie.fennevex.privatellm

import ie.fennevex.privatellm.AppViewModel.ModelState

internal class ModelPauseAction(
    private val modelState: ModelState,
) : () -> Unit {
    override fun invoke() {
        modelState.handlePause()
    }
}
