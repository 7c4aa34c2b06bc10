/*
 * Adapts AppViewModel.dismissAlert into a plain () -> Unit callback object.
 */
package ie.fennevex.privatellm

class StartViewDismissAlert(private val appViewModel: AppViewModel) : () -> Unit {

    override operator fun invoke() {
        appViewModel.dismissAlert()
    }
}
