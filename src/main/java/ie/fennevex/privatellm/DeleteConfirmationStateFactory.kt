/*
 * Supplies a fresh delete-confirmation flag that starts false, so the dialog begins hidden.
 */
package ie.fennevex.privatellm

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object DeleteConfirmationStateFactory : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
