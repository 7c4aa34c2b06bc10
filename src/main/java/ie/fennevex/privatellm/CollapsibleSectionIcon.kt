/*
 * Header icon for a collapsible section that shows the action a tap would take.
 */
package ie.fennevex.privatellm

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal class CollapsibleSectionIcon(
    private val isExpanded: Boolean,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // When expanded it shows ExpandLess labelled Collapse, and when collapsed it shows
        // ExpandMore labelled Expand, so the description names the next action.
        Icon(
            imageVector = if (isExpanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
            contentDescription = if (isExpanded) "Collapse" else "Expand"
        )
    }
}
