/*
 * Stand-in for the on-device inference runtime, a native library that cannot run here. It keeps
 * the members that ChatState calls and answers a prompt with its own words, one token at a time,
 * after a header naming the model folder, the turn and the sampler settings it used.
 */
package ie.fennevex.privatellm

import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class InferenceEngine {
    @Volatile private var modelName = ""
    @Volatile private var temperature = 0f
    @Volatile private var topP = 0f
    @Volatile private var turns = 0

    fun reload(modelPath: String) {
        require(File(modelPath).isDirectory) { "No model at $modelPath" }
        modelName = File(modelPath).name
        turns = 0
    }

    fun resetChat() {
        turns = 0
    }

    fun setGenerationParams(temperature: Float, topP: Float) {
        this.temperature = temperature
        this.topP = topP
    }

    fun generate(prompt: String): Flow<String> = flow {
        turns++
        emit("$modelName #$turns (temperature %.2f, top-p %.2f):".format(temperature, topP))
        prompt.split(Regex("\\s+")).filter { it.isNotEmpty() }.forEach {
            delay(TOKEN_DELAY_MS)
            emit(" $it")
        }
    }

    private companion object {
        const val TOKEN_DELAY_MS = 150L
    }
}
