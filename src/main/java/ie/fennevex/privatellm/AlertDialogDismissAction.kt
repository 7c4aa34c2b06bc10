/*
 * Wraps a dismiss callback as a function object that forwards each invocation.
 */
package ie.fennevex.privatellm

internal class AlertDialogDismissAction(
    private val onDismissRequest: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onDismissRequest()
    }
}
