/*
 * Top bar navigation slot holding a button that opens the licenses screen.
 */
package ie.fennevex.privatellm

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

internal class StartTopBarNavIcon(
    private val navController: NavController,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // The RowScope receiver is brought into scope for the IconButton, whose icon content is
        // ComposableSingletonsStartViewKt.navigationIcon.
        with(scope) {
            IconButton(
                onClick = NavigateLicensesAction(navController),
                content = ComposableSingletonsStartViewKt.navigationIcon
            )
        }
    }
}
