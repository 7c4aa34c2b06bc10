/*
 * Drives the chat screen through the app's own NavHost with one model already on disk, reaching it
 * by the play button as a user would. Each reply is expected to hold the model id, a reply number,
 * the temperature and top-p to two decimals, and the prompt. One string therefore checks that the
 * prompt, the sampler values and the conversation all reached the engine.
 */
package ie.fennevex.privatellm

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class ChatViewTest {
    @get:Rule
    val compose = createAppComposeRule()

    @get:Rule
    val temp = TemporaryFolder()

    private val modelId = "gemma-2-9b-it-PLLM"

    /** Opens the chat from the play button of the one downloaded model. */
    @Before
    fun openChat() {
        // Only this model is complete on disk, so "Open chat" matches a single node.
        preloadModel(temp.root, modelId)
        compose.setApp(AppViewModel(stubModelsUrl, temp.root))
        compose.onNodeWithContentDescription("Open chat").performClick()
        compose.onNodeWithText("Gemma 2 9B IT 4-bit Omniquant").assertExists()
    }

    private fun send(prompt: String) {
        compose.onNodeWithText("Prompt").performTextInput(prompt)
        compose.onNodeWithContentDescription("Send").performClick()
    }

    private fun waitForReply(reply: String) {
        // Replies arrive from a background collection, so the test polls the tree for up to five
        // seconds instead of asserting at once.
        compose.waitUntil(5_000) { compose.onAllNodes(hasText(reply)).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun aPromptGetsTheEngineReplyAndBackWaitsForIt() {
        send("hello local model")
        compose.onNodeWithText("hello local model").assertExists()
        // Back is disabled while the reply streams, since leaving would cut it off.
        compose.onNodeWithContentDescription("Back").assertIsNotEnabled()
        waitForReply("$modelId #1 (temperature 0.70, top-p 0.95): hello local model")

        compose.onNodeWithContentDescription("Back").assertIsEnabled().performClick()
        compose.onNodeWithText("Models").assertExists()
    }

    @Test
    fun resetEmptiesTheConversationInViewAndEngine() {
        send("first")
        waitForReply("$modelId #1 (temperature 0.70, top-p 0.95): first")

        compose.onNodeWithContentDescription("Reset chat").performClick()
        compose.onAllNodesWithText("first").assertCountEquals(0)
        send("second")
        // The reply number is #1 again after the reset, which shows that the engine's conversation
        // was cleared and not only the messages on screen.
        waitForReply("$modelId #1 (temperature 0.70, top-p 0.95): second")
    }

    @Test
    fun samplerSettingsReachTheNextReplyAndResetRestoresTheDefaults() {
        compose.onNodeWithContentDescription("Settings").performClick()
        // The first node with a range is taken as the temperature slider, and the next assertion
        // confirms this by its label.
        val temperatureSlider = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo))[0]
        temperatureSlider.performSemanticsAction(SemanticsActions.SetProgress) { it(0.25f) }
        compose.onNodeWithText("Temperature: 0.25").assertExists()
        compose.onNodeWithText("Close").performClick()
        send("warm")
        waitForReply("$modelId #1 (temperature 0.25, top-p 0.95): warm")

        compose.onNodeWithContentDescription("Settings").performClick()
        compose.onNodeWithText("Reset").performClick()
        compose.onNodeWithText("Temperature: 0.70").assertExists()
        compose.onNodeWithText("Close").performClick()
        send("again")
        // This reply is #2 because changing and resetting the sampler values starts no new
        // conversation; only "warm" came before it.
        waitForReply("$modelId #2 (temperature 0.70, top-p 0.95): again")
    }
}
