package ie.fennevex.privatellm

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

/** Desktop start, standing where the Android activity would: one window holding the NavHost. */
fun main() = application {
    val appViewModel = remember { AppViewModel() }
    Window(onCloseRequest = ::exitApplication, title = "Private LLM") {
        MaterialTheme {
            AppNavHost(appViewModel)
        }
    }
}

/** The app's screens: the model list first, then the chat of the model at modelIdx, and the licences. */
@Composable
fun AppNavHost(appViewModel: AppViewModel, navController: NavHostController = rememberNavController()) {
    NavHost(navController = navController, startDestination = "home") {
        composable("home") { StartView(navController, appViewModel) }
        composable("${AppDestinations.CHAT_ROUTE}/{modelIdx}") { ChatView(navController, appViewModel.chatState) }
        composable("licenses") { LicensesView(navController) }
    }
}
