/*
 * Navigates to the licenses screen using the literal route string "licenses".
 */
package ie.fennevex.privatellm

import androidx.navigation.NavController

internal class NavigateLicensesAction(
    private val navController: NavController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate("licenses")
    }
}
