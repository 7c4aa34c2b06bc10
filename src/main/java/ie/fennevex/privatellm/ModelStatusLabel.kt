/*
 * Coloured status tag for a model, derived from its initialization state.
 */
package ie.fennevex.privatellm

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ie.fennevex.privatellm.AppViewModel.ModelState

internal class ModelStatusLabel(
    private val modelState: ModelState,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Paused is shown as Downloadable rather than as a paused state, and every state other
        // than the three listed shows Pending.
        val status = when (modelState.modelInitState.value) {
            ModelInitState.Downloading -> "Downloading"
            ModelInitState.Paused -> "Downloadable"
            ModelInitState.Finished -> "Downloaded"
            else -> "Pending"
        }
        // Colours follow the same cases as the text, using container-role foreground colours and
        // onSurfaceVariant for every other state. Both when blocks must be kept in step if states
        // are added.
        val color = when (modelState.modelInitState.value) {
            ModelInitState.Downloading ->
                MaterialTheme.colorScheme.onPrimaryContainer
            ModelInitState.Paused ->
                MaterialTheme.colorScheme.onTertiaryContainer
            ModelInitState.Finished ->
                MaterialTheme.colorScheme.onSecondaryContainer
            else -> MaterialTheme.colorScheme.onSurfaceVariant
        }
        Text(
            text = status,
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
            color = color,
            style = MaterialTheme.typography.labelSmall
        )
    }
}
