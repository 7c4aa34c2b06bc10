/*
 * Draws the sampler settings panel, with two sliders bound to the chat state's temperature and
 * top-P values and a row holding reset and close buttons. Each slider change first writes the new
 * value into chatState and then calls updateGenerationParams, so the parameters are pushed on
 * every drag step rather than on release. Visibility is held in the shared showSettingsDialog
 * flag, which this content only ever sets to false.
 */
package ie.fennevex.privatellm

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class SamplerSettingsContent(
    private val chatState: AppViewModel.ChatState,
    private val showSettingsDialog: MutableState<Boolean>
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        Column(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxWidth()
        ) {
            Text(
                "Sampler Settings",
                modifier = Modifier.padding(bottom = 16.dp),
                style = MaterialTheme.typography.titleLarge
            )

            // Temperature setting
            Text("Temperature: ${String.format("%.2f", chatState.temperature.value)}")
            // The value is stored before updateGenerationParams runs, and the slider keeps it
            // within 0 to 1; the label above rounds it to two decimals, so 0.7 reads as 0.70.
            Slider(
                value = chatState.temperature.value,
                onValueChange = {
                    chatState.temperature.value = it
                    chatState.updateGenerationParams()
                },
                valueRange = 0f..1f,
                modifier = Modifier.padding(bottom = 16.dp)
            )

            // Top-P setting
            Text("Top-P: ${String.format("%.2f", chatState.topP.value)}")
            // Top-P follows the same pattern as temperature: the value is written first, then the
            // generation parameters are updated, and the range is limited to 0 to 1.
            Slider(
                value = chatState.topP.value,
                onValueChange = {
                    chatState.topP.value = it
                    chatState.updateGenerationParams()
                },
                valueRange = 0f..1f,
                modifier = Modifier.padding(bottom = 16.dp)
            )

            // Action buttons
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // Restoring defaults is left to resetGenerationParams; the sliders read their
                // values from chatState, so they show whatever values it stores afterwards.
                Button(
                    onClick = {
                        chatState.resetGenerationParams()
                    },
                    content = ComposableSingletonsChatViewKt.resetLabel
                )
                // Closing only clears the shared flag; whoever reads showSettingsDialog decides to
                // stop showing this content.
                Button(
                    onClick = {
                        showSettingsDialog.value = false
                    },
                    content = ComposableSingletonsChatViewKt.closeLabel
                )
            }
        }
    }
}
