package ie.fennevex.privatellm

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Shared composable contents of the model list screen, kept as values so every recomposition
 * reuses the same instance.
 */
object ComposableSingletonsStartViewKt {
    val navigationIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Info, contentDescription = "Licenses")
    }
}
