/*
 * Do-nothing action for places that require a callback but need no effect.
 */
package ie.fennevex.privatellm

internal object ModelNoOpAction : () -> Unit {
    override fun invoke() {
    }
}
