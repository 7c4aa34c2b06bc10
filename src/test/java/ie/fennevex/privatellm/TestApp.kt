package ie.fennevex.privatellm

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.setMain

/** A model server in a folder, reached by a file: URL. */
fun modelUrlOf(serverDir: File) = serverDir.absoluteFile.toURI().toString().trimEnd('/')

/** The stand-in model server of stubs/. */
val stubModelsUrl = modelUrlOf(File("stubs/models"))

/** Puts a model's files in the data folder as a finished download would. */
fun preloadModel(dataDir: File, modelId: String) {
    File("stubs/models", modelId).copyRecursively(File(dataDir, modelId))
}

/** Every model of the list, as StartView joins them. */
fun AppViewModel.allModels() = llamaModels + qwenModels + gemmaModels + mistralModels + deepSeekModels

fun AppViewModel.model(modelId: String) = allModels().first { it.modelConfig.modelId == modelId }

/** The window's lifecycle and view model store, which the desktop test rule does not give NavHost. */
private class TestOwner : LifecycleOwner, ViewModelStoreOwner {
    override val lifecycle = LifecycleRegistry.createUnsafe(this).apply { currentState = Lifecycle.State.RESUMED }
    override val viewModelStore = ViewModelStore()
}

/**
 * The clipboard needs a display, and with one the main dispatcher is Swing's, whose thread the
 * test's is not. Set before the rule, a test main dispatcher lends the rule its scheduler and makes
 * the test thread the main one for the lifecycles that the navigation keeps.
 */
fun createAppComposeRule(): ComposeContentTestRule {
    Dispatchers.setMain(UnconfinedTestDispatcher())
    return createComposeRule()
}

/** Waits, up to five seconds, until no model is fetching its file list. */
fun AppViewModel.awaitSettled() {
    val end = System.currentTimeMillis() + 5_000
    while (allModels().any { it.modelInitState.value == ModelInitState.Initializing }) {
        check(System.currentTimeMillis() < end) { "models did not settle" }
        Thread.sleep(10)
    }
}

/**
 * Composes the app's own NavHost as main() does, once every model has settled: in a test, unlike
 * the app, the states are written off the composing thread, and a change that lands while the
 * first composition runs can be missed.
 */
fun ComposeContentTestRule.setApp(appViewModel: AppViewModel) {
    appViewModel.awaitSettled()
    val owner = TestOwner()
    setContent {
        CompositionLocalProvider(LocalLifecycleOwner provides owner, LocalViewModelStoreOwner provides owner) {
            MaterialTheme {
                AppNavHost(appViewModel)
            }
        }
    }
}
