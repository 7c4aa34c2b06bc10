package ie.fennevex.privatellm

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Shared composable contents of the chat screen's buttons, kept as values so every recomposition
 * reuses the same instance.
 */
object ComposableSingletonsChatViewKt {
    val resetLabel: @Composable RowScope.() -> Unit = { Text("Reset") }

    val closeLabel: @Composable RowScope.() -> Unit = { Text("Close") }

    val backIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
    }
}
