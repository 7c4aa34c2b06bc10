/*
 * Tap handler that drops keyboard focus from whatever holds it; the tap offset is ignored.
 */
package ie.fennevex.privatellm

import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.geometry.Offset

internal class ClearFocusOnTapAction(
    private val focusManager: FocusManager,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        focusManager.clearFocus()
    }
}
