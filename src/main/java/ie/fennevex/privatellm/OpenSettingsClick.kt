/*
 * Click handler that opens the settings dialog by setting its shared flag.
 */
package ie.fennevex.privatellm

import androidx.compose.runtime.MutableState

class OpenSettingsClick(private val showSettingsDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showSettingsDialog.value = true
    }
}
