/*
 * Flips a shared Boolean Compose state each time it is invoked.
 */
package ie.fennevex.privatellm

import androidx.compose.runtime.MutableState

class StartViewToggleDownloadable(private val state: MutableState<Boolean>) :
    () -> Unit {

    override operator fun invoke() {
        state.value = !state.value
    }
}
