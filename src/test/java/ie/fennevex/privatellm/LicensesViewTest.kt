/*
 * Opens the licences screen from the model list's top-bar icon, checks one listed component, and
 * returns with Back to the list, whose "Models" title shows that the pop reached it.
 */
package ie.fennevex.privatellm

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class LicensesViewTest {
    @get:Rule
    val compose = createAppComposeRule()

    @get:Rule
    val temp = TemporaryFolder()

    @Test
    fun theTopBarIconOpensTheLicencesAndBackReturns() {
        compose.setApp(AppViewModel(stubModelsUrl, temp.root))

        compose.onNodeWithContentDescription("Licenses").performClick()
        compose.onNodeWithText("Kotlin standard library").assertExists()
        compose.onNodeWithContentDescription("Back").performClick()
        compose.onNodeWithText("Models").assertExists()
    }
}
