/*
 * Adapts AppViewModel.copyError into a plain () -> Unit callback object.
 */
package ie.fennevex.privatellm

class StartViewCopyError(private val appViewModel: AppViewModel) : () -> Unit {

    override operator fun invoke() {
        appViewModel.copyError()
    }
}
