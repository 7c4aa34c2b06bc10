/*
 * Draws a Column holding one ModelView per entry in the model list it was built with. Every row
 * gets the same NavController and AppViewModel.
 */
package ie.fennevex.privatellm

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

class StartViewDownloadedModels(
    private val downloadedModels: List<AppViewModel.ModelState>,
    private val navController: NavController,
    private val appViewModel: AppViewModel
) {

    @Composable
    operator fun invoke() {
        Column {
            // Rows appear in list order, and forEachIndexed supplies the index that the divider
            // check below needs.
            downloadedModels.forEachIndexed { index, modelState ->
                ModelView(
                    navController = navController,
                    modelState = modelState,
                    appViewModel = appViewModel
                )
                // Dividers go only between rows. With two models, only index 0 gets one. A single
                // model gets none, and an empty list draws an empty Column.
                if (index < downloadedModels.size - 1) {
                    HorizontalDivider(
                        modifier = Modifier.padding(vertical = 2.dp),
                        thickness = 0.5.dp
                    )
                }
            }
        }
    }
}
