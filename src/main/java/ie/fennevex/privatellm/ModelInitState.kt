package ie.fennevex.privatellm

/**
 * Where a model stands on this machine. ModelView's `when` lists these five with no else, so a new
 * state must be drawn there too.
 */
enum class ModelInitState {
    NotInitialized,
    Initializing,
    Downloading,
    Paused,
    Finished
}
