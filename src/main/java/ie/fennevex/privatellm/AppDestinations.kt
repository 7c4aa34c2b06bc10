package ie.fennevex.privatellm

/** Routes of the app's NavHost; the chat route takes the model's index as its last part. */
object AppDestinations {
    const val CHAT_ROUTE = "chat"
}
