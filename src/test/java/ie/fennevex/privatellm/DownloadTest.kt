/*
 * Runs the download flow end to end against model folders served through file: URLs, checking both
 * the states the view model exposes and what lands on disk. The model used lists three files. A
 * test that must break the server works on its own copy under the temporary folder and keeps its
 * data in a separate folder beside it. The tests poll the states, since fetches run on the IO
 * dispatcher and land back on the main thread later.
 */
package ie.fennevex.privatellm

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.awt.Toolkit
import java.awt.datatransfer.DataFlavor
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class DownloadTest {
    @get:Rule
    val compose = createAppComposeRule()

    @get:Rule
    val temp = TemporaryFolder()

    private val modelId = "Llama-3.2-1B-Instruct-PLLM"

    /** A model server of its own, which a test may break. */
    private fun copyOfStubServer() = File(temp.root, "server").also { File("stubs/models").copyRecursively(it) }

    @Test
    fun resumeDownloadFetchesEveryFileIntoTheDataFolder() {
        val appViewModel = AppViewModel(stubModelsUrl, temp.root)
        compose.setApp(appViewModel)

        // The first card of the list is the first llama model
        compose.onAllNodesWithContentDescription("Resume download")[0].performClick()
        compose.waitUntil(5_000) { appViewModel.model(modelId).modelInitState.value == ModelInitState.Finished }
        compose.onNodeWithText("Downloaded").assertExists()
        assertEquals(3, appViewModel.model(modelId).progress.intValue)
        // Every server file, files.txt included, must have been copied unchanged into the data
        // folder.
        File("stubs/models", modelId).listFiles()!!.forEach {
            assertEquals(it.readText(), File(temp.root, "$modelId/${it.name}").readText())
        }
    }

    @Test
    fun cancelStopsAfterTheCurrentFileAndResumeFetchesOnlyWhatIsMissing() {
        // A server whose second file is a pipe: its fetch lasts until the test writes into it
        val server = copyOfStubServer()
        val pipe = File(server, "$modelId/tokenizer.txt")
        pipe.delete()
        // The test depends on the mkfifo command existing and exiting with 0.
        assertEquals(0, ProcessBuilder("mkfifo", pipe.path).start().waitFor())
        val appViewModel = AppViewModel(modelUrlOf(server), File(temp.root, "data"))
        compose.setApp(appViewModel)
        val model = appViewModel.model(modelId)

        model.handleStart()
        // Progress 1 means the first file is done and the fetch of the pipe is blocked waiting for
        // data.
        compose.waitUntil(5_000) { model.progress.intValue == 1 }
        compose.onNodeWithContentDescription("Cancel download").performClick()
        // Writing into the pipe lets the blocked fetch complete. The pause flag is read only
        // before the next file, so this file still counts and progress ends at 2, not 1.
        pipe.writeText("tokenizer\n")
        compose.waitUntil(5_000) { model.modelInitState.value == ModelInitState.Paused }
        assertEquals(2, model.progress.intValue)

        // Fetching the pipe again would block: only params_shard_0.txt may be asked for
        model.handleStart()
        compose.waitUntil(5_000) { model.modelInitState.value == ModelInitState.Finished }
        // Resume fetches only params_shard_0.txt, the one file still missing, which brings
        // progress to 3.
        assertEquals(3, model.progress.intValue)
    }

    @Test
    fun deleteAsksFirstThenRemovesTheDownloadedFiles() {
        preloadModel(temp.root, modelId)
        val appViewModel = AppViewModel(stubModelsUrl, temp.root)
        compose.setApp(appViewModel)
        val model = appViewModel.model(modelId)

        compose.onAllNodesWithContentDescription("Delete model")[0].performClick()
        compose.onNodeWithText("Cancel").performClick()
        compose.onAllNodesWithText("Delete Model").assertCountEquals(0)
        assertEquals(ModelInitState.Finished, model.modelInitState.value)

        compose.onAllNodesWithContentDescription("Delete model")[0].performClick()
        compose.onNodeWithText("Delete").performClick()
        // Clearing deletes the listed files but not files.txt, so settle finds 0 of 3 and falls to
        // Paused.
        compose.waitUntil(5_000) { model.modelInitState.value == ModelInitState.Paused }
        assertEquals(0, model.progress.intValue)
        assertFalse(File(temp.root, "$modelId/config.txt").exists())
        // The test expects all 12 cards to read Paused: this one has 0 of 3 files, and the others
        // have their lists but no files.
        compose.onAllNodesWithText("Paused").assertCountEquals(12)
    }

    @Test
    fun aFailedFetchShowsItsMessageAndRestoresTheState() {
        val server = copyOfStubServer()
        File(server, "$modelId/params_shard_0.txt").delete()
        val appViewModel = AppViewModel(modelUrlOf(server), File(temp.root, "data"))
        compose.setApp(appViewModel)
        val model = appViewModel.model(modelId)

        model.handleStart()
        compose.waitUntil(5_000) { appViewModel.isShowingAlert() }
        assertEquals(ModelInitState.Paused, model.modelInitState.value)
        // The two files before the missing one were fetched and counted; the failure handler only
        // sets Paused, which leaves progress at 2.
        assertEquals(2, model.progress.intValue)
        assertTrue(appViewModel.errorMessage(), appViewModel.errorMessage().contains("params_shard_0.txt"))
        compose.onNodeWithText("Error").assertExists()
        compose.onNodeWithText(appViewModel.errorMessage()).assertExists()

        // Calls the copy action directly and reads the text back from the system clipboard, which
        // needs a display.
        StartViewCopyError(appViewModel)()
        val clipboard = Toolkit.getDefaultToolkit().systemClipboard.getData(DataFlavor.stringFlavor)
        assertEquals(appViewModel.errorMessage(), clipboard)
        compose.onNodeWithText("OK").performClick()
        compose.onAllNodesWithText("Error").assertCountEquals(0)
    }

    @Test
    fun noModelServerLeavesModelsNotInitializedWithTheAlert() {
        val appViewModel = AppViewModel(modelUrlOf(File(temp.root, "no-server")), temp.root)
        compose.setApp(appViewModel)

        compose.onNodeWithText("Downloadable models").assertExists()
        compose.onAllNodesWithText("Not Initialized").assertCountEquals(12)
        // Each model's failed list fetch writes the same single alert value, so one Dismiss clears
        // it.
        compose.onNodeWithText("Dismiss").performClick()
        assertFalse(appViewModel.isShowingAlert())
    }
}
