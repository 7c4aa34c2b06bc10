/*
 * Flips the shared expanded flag of the downloaded section on each call, so successive taps
 * alternate it.
 */
package ie.fennevex.privatellm

import androidx.compose.runtime.MutableState

internal class ToggleDownloadedExpanded(
    private val isDownloadedExpanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        isDownloadedExpanded.value = !isDownloadedExpanded.value
    }
}
