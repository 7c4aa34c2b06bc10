/*
 * Small label showing a model's size in gigabytes, looked up by model id.
 */
package ie.fennevex.privatellm

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ie.fennevex.privatellm.AppViewModel.ModelState

internal class ModelSizeLabel(
    private val modelState: ModelState,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The size is read from modelSizes under modelConfig.modelId and formatted to one decimal,
        // so 1.234 becomes "1.2 GB". Formatting uses the default locale, so the decimal separator
        // may be a comma.
        Text(
            text = "%.1f GB".format(modelSizes[modelState.modelConfig.modelId]),
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 3.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall
        )
    }
}
