/*
 * Forwards each call to the given model state's handleStart.
 */
package ie.fennevex.privatellm

import ie.fennevex.privatellm.AppViewModel.ModelState

internal class ModelStartAction(
    private val modelState: ModelState,
) : () -> Unit {
    override fun invoke() {
        modelState.handleStart()
    }
}
