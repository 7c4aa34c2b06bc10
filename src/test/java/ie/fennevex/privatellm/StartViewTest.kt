/*
 * Checks the model list's sections and cards against the data folder: from a fresh start, with one
 * preloaded model, and after a restart with no server.
 */
package ie.fennevex.privatellm

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class StartViewTest {
    @get:Rule
    val compose = createAppComposeRule()

    @get:Rule
    val dataDir = TemporaryFolder()

    @Test
    fun startListsEveryModelOnceInTheSectionOfItsState() {
        // With one model complete and the others' lists fetched from stubs/models, the test
        // expects one Downloaded card, eleven Paused ones and no Downloadable section, since no
        // model stays Not Initialized.
        preloadModel(dataDir.root, "gemma-2-2b-it-PLLM")
        compose.setApp(AppViewModel(stubModelsUrl, dataDir.root))

        compose.onNodeWithText("Models").assertExists()
        modelFullNames.values.forEach { compose.onAllNodesWithText(it).assertCountEquals(1) }
        compose.onNodeWithText("Downloaded models").assertExists()
        compose.onNodeWithText("Downloading models").assertExists()
        compose.onAllNodesWithText("Downloadable models").assertCountEquals(0)
        compose.onAllNodesWithText("Downloaded").assertCountEquals(1)
        compose.onAllNodesWithText("Paused").assertCountEquals(11)
        compose.onNodeWithText("1.3GB").assertExists()
    }

    @Test
    fun sectionsCollapseAndExpand() {
        compose.setApp(AppViewModel(stubModelsUrl, dataDir.root))

        // Clicking the header folds the section and hides all its Paused cards; the Expand icon
        // brings all 12 back.
        compose.onNodeWithText("Downloading models").performClick()
        compose.onAllNodesWithText("Paused").assertCountEquals(0)
        compose.onNodeWithContentDescription("Expand").performClick()
        compose.onAllNodesWithText("Paused").assertCountEquals(12)
    }

    @Test
    fun stateLivesOnDiskAcrossARestart() {
        val first = AppViewModel(stubModelsUrl, dataDir.root)
        compose.setApp(first)
        first.model("Qwen2.5-3B-Instruct-PLLM").handleStart()
        compose.waitUntil(5_000) {
            first.model("Qwen2.5-3B-Instruct-PLLM").modelInitState.value == ModelInitState.Finished
        }

        // No model server this time: what was fetched before is all there is
        val restarted = AppViewModel(null, dataDir.root)
        // restarted is never composed, so only awaitSettled waits for its models to read their
        // lists from disk.
        restarted.awaitSettled()
        // The first instance fetched every list, so with a null server URL no fetch is tried. Qwen
        // has 3 of 3 files and is Finished; the rest have none and are Paused.
        restarted.allModels().forEach {
            val expected = if (it.modelConfig.modelId == "Qwen2.5-3B-Instruct-PLLM") {
                ModelInitState.Finished
            } else {
                ModelInitState.Paused
            }
            assertEquals(expected, it.modelInitState.value)
        }
        assertEquals(3, restarted.model("Qwen2.5-3B-Instruct-PLLM").progress.intValue)
    }
}
