/*
 * Runs a permission setup wizard: ConfigWizardContent asks findFirstMissingStep for the first
 * permission not yet granted and hosts a NavHost that starts at that route. Each screen's
 * navigateToNext callback re-checks every permission through navigateIfMissing, so steps go in a
 * fixed order: fine location, background location, notification, battery optimization, then
 * overlay. Once nothing is missing, findFirstMissingStep starts MainActivity and returns null, so
 * the wizard draws nothing.
 */
package app.configwizard

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent

import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

import app.helper.PermissionHelper
import app.location.BatteryOptimizationPermission
import app.location.DrawOverTheAppsPermission
import app.location.LocationInBackground
import app.location.LocationPermission
import app.location.NotificationPermission

import com.fennofen.autopilot.driver.partner.rider.activity.MainActivity

@SuppressLint("UnusedMaterial3ScaffoldPaddingParameter")
@Composable
fun ConfigWizardContent() {
    val navController = rememberNavController()
    val context = LocalContext.current
    // The check, and its side effect of starting MainActivity when nothing is missing, runs each
    // time this composable recomposes.
    val firstMissing = findFirstMissingStep(context)

    firstMissing?.let {
        Scaffold { paddingValues ->
            NavHost(
                navController = navController,
                startDestination = it
            ) {
                composable(route = "location") { LocationPermission(navigateToNext = { navigateIfMissing(navController, context) }) }
                composable(route = "locationInBackground") { LocationInBackground(navigateToNext = { navigateIfMissing(navController, context) }) }
                composable(route = "overTheApps") { DrawOverTheAppsPermission(navigateToNext = { navigateIfMissing(navController, context) }) }
                composable(route = "notification") { NotificationPermission(navigateToNext = { navigateIfMissing(navController, context) }) }
                composable(route = "batteryOptimization") { BatteryOptimizationPermission(navigateToNext = { navigateIfMissing(navController, context) }) }
            }
        }
    }
}

/**
 * When every permission is granted, nothing is navigated to, because findFirstMissingStep has
 * already started MainActivity.
 */
private fun navigateIfMissing(navController: NavHostController, context: Context) {
    val routeToNavigate = findFirstMissingStep(context)
    // If the same step is still missing, it stays on top once instead of being pushed again.
    routeToNavigate?.let { navController.navigate(it) { launchSingleTop = true } }
}

// Returns the route of the first missing permission step, or starts the main activity and returns null.
private fun findFirstMissingStep(context: Context): String? {
    // The first failing check wins: with fine location granted and background location denied, the
    // result is "locationInBackground" whatever the later checks would say.
    return when {
        !PermissionHelper.hasFineLocation(context) -> "location"
        !PermissionHelper.hasBackgroundLocation(context) -> "locationInBackground"
        !PermissionHelper.hasNotificationPermission(context) -> "notification"
        !PermissionHelper.isIgnoringBatteryOptimizations(context) -> "batteryOptimization"
        !PermissionHelper.canDrawOverlays(context) -> "overTheApps"
        else -> {
            startMainActivity(context)
            null
        }
    }
}


private fun startMainActivity(context: Context) {
    with(context) {
        // FLAG_ACTIVITY_CLEAR_TASK together with FLAG_ACTIVITY_NEW_TASK clears the current task,
        // so Back from MainActivity does not return to the wizard.
        startActivity(Intent(this, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }
}
