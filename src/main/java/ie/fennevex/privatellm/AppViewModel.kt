package ie.fennevex.privatellm

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.awt.Toolkit
import java.awt.datatransfer.StringSelection
import java.io.File
import java.net.URL
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/** Identifies a model on the model server and in the data folder. */
data class ModelConfig(val modelId: String)

/** One line of the conversation; the reply's text grows while it streams in. */
data class MessageData(val fromUser: Boolean, val text: String)

/**
 * Holds every model's download state and the one chat. Models are fetched file by file from
 * modelUrl (setting privatellm.modelUrl) into dataDir (setting privatellm.dataDir), so what is on
 * disk is the state that a restart finds again. Fetches and replies run on background threads;
 * the states are written on the main thread alone, so a composition never sees half a change.
 */
class AppViewModel(
    private val modelUrl: String? = System.getProperty("privatellm.modelUrl"),
    private val dataDir: File = File(
        System.getProperty("privatellm.dataDir") ?: "${System.getProperty("user.home")}/.privatellm"
    )
) : ViewModel() {
    private val alertMessage = mutableStateOf<String?>(null)
    private val engine = InferenceEngine()
    val chatState = ChatState()

    // modelIdx is the model's place in modelFullNames, which the chat route carries
    private val models = modelFullNames.keys.mapIndexed { idx, id -> ModelState(ModelConfig(id), idx) }
    val llamaModels = models.filter { it.modelConfig.modelId.startsWith("Llama") }
    val qwenModels = models.filter { it.modelConfig.modelId.startsWith("Qwen") }
    val gemmaModels = models.filter { it.modelConfig.modelId.startsWith("gemma") }
    val mistralModels = models.filter { it.modelConfig.modelId.startsWith("Mistral") }
    val deepSeekModels = models.filter { it.modelConfig.modelId.startsWith("DeepSeek") }

    init {
        models.forEach { it.initialize() }
    }

    fun isShowingAlert() = alertMessage.value != null

    fun errorMessage() = alertMessage.value ?: ""

    fun dismissAlert() {
        alertMessage.value = null
    }

    fun copyError() {
        Toolkit.getDefaultToolkit().systemClipboard.setContents(StringSelection(errorMessage()), null)
    }

    /**
     * Runs job on the main thread, where the states are written, each model and the chat keeping
     * their own lock so one job of theirs never overlaps the next. A failure goes to the alert,
     * after which onFailure restores the state.
     */
    private fun launchWork(lock: Mutex, onFailure: () -> Unit = {}, job: suspend () -> Unit) {
        viewModelScope.launch {
            lock.withLock {
                try {
                    job()
                } catch (e: Exception) {
                    alertMessage.value = e.toString()
                    onFailure()
                }
            }
        }
    }

    inner class ModelState(val modelConfig: ModelConfig, val modelIdx: Int) {
        val modelInitState = mutableStateOf(ModelInitState.NotInitialized)
        val progress: MutableIntState = mutableIntStateOf(0)
        // 1 until the file list is known, so the bar starts empty rather than at 0 / 0
        val total: MutableIntState = mutableIntStateOf(1)
        private val modelDir = File(dataDir, modelConfig.modelId)
        private val listFile = File(modelDir, FILE_LIST)
        private val lock = Mutex()
        @Volatile
        private var pauseRequested = false

        private fun files() = listFile.readLines().filter { it.isNotBlank() }

        /** The model's files, each with whether it is on disk. */
        private suspend fun fileStates() = withContext(Dispatchers.IO) {
            files().associateWith { File(modelDir, it).exists() }
        }

        /** Fetches one file beside its final name, so a broken fetch leaves no file that counts. */
        private suspend fun fetch(name: String) = withContext(Dispatchers.IO) {
            val part = File(modelDir, "$name.part")
            part.parentFile.mkdirs()
            URL("$modelUrl/${modelConfig.modelId}/$name").openStream().use {
                Files.copy(it, part.toPath(), StandardCopyOption.REPLACE_EXISTING)
            }
            Files.move(part.toPath(), File(modelDir, name).toPath(), StandardCopyOption.REPLACE_EXISTING)
        }

        /** Counts the files on disk and settles on Finished or Paused. */
        private suspend fun settle() {
            val fileStates = fileStates()
            total.intValue = fileStates.size
            progress.intValue = fileStates.count { it.value }
            modelInitState.value = if (progress.intValue == total.intValue) {
                ModelInitState.Finished
            } else {
                ModelInitState.Paused
            }
        }

        internal fun initialize() {
            modelInitState.value = ModelInitState.Initializing
            launchWork(lock, { modelInitState.value = ModelInitState.NotInitialized }) {
                if (!listFile.exists()) fetch(FILE_LIST)
                settle()
            }
        }

        fun handleStart() {
            pauseRequested = false
            modelInitState.value = ModelInitState.Downloading
            launchWork(lock, { modelInitState.value = ModelInitState.Paused }) {
                for (name in fileStates().filterValues { !it }.keys) {
                    if (pauseRequested) break
                    fetch(name)
                    progress.intValue++
                }
                settle()
            }
        }

        /** Takes effect after the file being fetched, when the download settles on Paused. */
        fun handlePause() {
            pauseRequested = true
        }

        fun handleClear() {
            pauseRequested = true
            launchWork(lock) {
                withContext(Dispatchers.IO) { files().forEach { File(modelDir, it).delete() } }
                settle()
            }
        }

        fun startChat() {
            chatState.load(modelConfig.modelId, modelDir)
        }
    }

    inner class ChatState {
        val modelName = mutableStateOf("")
        val temperature = mutableStateOf(DEFAULT_TEMPERATURE)
        val topP = mutableStateOf(DEFAULT_TOP_P)
        val messages = mutableStateListOf<MessageData>()
        private val generating = mutableStateOf(false)
        private val lock = Mutex()

        /** False while a reply streams in: leaving or loading another model would cut it off. */
        fun interruptable() = !generating.value

        internal fun load(modelId: String, modelDir: File) {
            modelName.value = modelId
            messages.clear()
            launchWork(lock) {
                engine.reload(modelDir.path)
                updateGenerationParams()
            }
        }

        fun requestGenerate(prompt: String) {
            messages.add(MessageData(fromUser = true, text = prompt))
            messages.add(MessageData(fromUser = false, text = ""))
            generating.value = true
            launchWork(lock, { generating.value = false }) {
                engine.generate(prompt).flowOn(Dispatchers.IO).collect { token ->
                    messages[messages.lastIndex] = messages.last().copy(text = messages.last().text + token)
                }
                generating.value = false
            }
        }

        fun requestResetChat() {
            messages.clear()
            launchWork(lock) { engine.resetChat() }
        }

        fun updateGenerationParams() {
            engine.setGenerationParams(temperature.value, topP.value)
        }

        fun resetGenerationParams() {
            temperature.value = DEFAULT_TEMPERATURE
            topP.value = DEFAULT_TOP_P
            updateGenerationParams()
        }
    }

    companion object {
        /** Lists a model's files on the server, one name a line; a copy stays in the model's folder. */
        const val FILE_LIST = "files.txt"
        const val DEFAULT_TEMPERATURE = 0.7f
        const val DEFAULT_TOP_P = 0.95f
    }
}
