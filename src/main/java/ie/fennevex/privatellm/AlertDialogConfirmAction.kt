/*
 * Wraps a confirmation callback as a function object that calls it unchanged.
 */
package ie.fennevex.privatellm

internal class AlertDialogConfirmAction(
    private val onConfirmation: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onConfirmation()
    }
}
