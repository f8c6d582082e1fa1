/*
 * Walks the setup wizard through its five steps: fine location, background location,
 * notifications, battery-optimisation exemption and drawing over other apps. A permission step
 * moves on once the shadow grants the permission and Allow is pressed. A settings step opens a
 * settings screen for a result, which is returned as cancelled; the wizard then re-checks the
 * actual state and moves on only if it changed. When every step is already met at launch,
 * MainActivity starts and no Allow button is shown.
 */
package com.fennofen.autopilot.driver.partner.rider.activity

import android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.os.Build
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.os.PowerManager
import android.provider.Settings
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.fennofen.autopilot.driver.partner.rider.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class ConfigurationWizardActivityTest {
    /**
     * An empty rule, since ActivityScenario launches the activity; the rule only finds nodes and
     * drives the Compose clock.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Both texts are matched as substrings of the longer denial messages.
     */
    private val retry = "Provide background location permission"
    private val settings = "in your device settings"

    private fun launch() = ActivityScenario.launch(ConfigurationWizardActivity::class.java)
    private fun shows(id: Int) = compose.onNodeWithText(app.getString(id)).assertExists()
    private fun allow() = compose.onNodeWithText(app.getString(R.string.allow)).performClick()
    /**
     * The next started activity must be MainActivity; if none was started, the !! fails the test.
     */
    private fun startedMain() = assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

    // Allow on a settings step opens that settings screen; on return the wizard re-checks.
    private fun allowInSettings(wizard: ActivityScenario<ConfigurationWizardActivity>, action: String) {
        allow()
        wizard.onActivity {
            // The settings screen must have been opened for a result with the expected action.
            val sent = shadowOf(it).nextStartedActivityForResult.intent
            assertEquals(action, sent.action)
            // A cancelled result is enough, because what counts is the state checked when the
            // wizard comes back.
            shadowOf(it).receiveResult(sent, Activity.RESULT_CANCELED, null)
        }
        compose.waitForIdle()
    }

    @Test
    fun opensOnFirstMissingStepAndMovesOnOnceGranted() {
        val wizard = launch()
        shows(R.string.step1)
        shows(R.string.location_title)
        // Each grant is made before Allow, so pressing it finds the step met and moves on.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        allow()
        shows(R.string.step2)
        shows(R.string.loc_background_title)
        shadowOf(app).grantPermissions(ACCESS_BACKGROUND_LOCATION)
        allow()
        shows(R.string.step3)
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
        allow()
        shows(R.string.step4)
        allowInSettings(wizard, Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
        shows(R.string.step4) // still not exempt: the screen stays
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        allowInSettings(wizard, Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
        shows(R.string.step5)
        ShadowSettings.setCanDrawOverlays(true)
        allowInSettings(wizard, Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
        startedMain()
    }

    @Test
    fun belowAndroid13NotificationsAreTurnedOnInTheirSettings() {
        // Both location permissions are granted, so the wizard opens straight on step 3.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_BACKGROUND_LOCATION)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        notifications.setNotificationsEnabled(false)
        // At SDK level 32, below the level that brought POST_NOTIFICATIONS, the notification step
        // sends the user to the app's notification settings instead of asking.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 32)
        try {
            val wizard = launch()
            shows(R.string.step3)
            allowInSettings(wizard, Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            shows(R.string.step3) // still off: the screen stays
            notifications.setNotificationsEnabled(true)
            allowInSettings(wizard, Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            shows(R.string.step4)
        } finally {
            // Put back in finally so later tests in the same process see 35 again.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
    }

    @Test
    fun withEverythingGrantedOpensMainActivity() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_BACKGROUND_LOCATION, POST_NOTIFICATIONS)
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        ShadowSettings.setCanDrawOverlays(true)
        launch()
        startedMain()
        compose.onNodeWithText(app.getString(R.string.allow)).assertDoesNotExist()
    }

    @Test
    fun deniedBackgroundLocationAsksAgainThenPointsToSettings() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        val wizard = launch()
        shows(R.string.step2)
        // Each denial presses Allow, checks that only background location was asked for, and
        // answers with a denial.
        fun deny() {
            allow()
            wizard.onActivity {
                val asked = shadowOf(it).lastRequestedPermission
                assertEquals(listOf(ACCESS_BACKGROUND_LOCATION), asked.requestedPermissions.toList())
                it.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PERMISSION_DENIED))
            }
            compose.waitForIdle()
        }
        repeat(3) { // each of the first three denials asks again; its message then goes
            deny()
            compose.onNodeWithText(retry, substring = true).assertExists()
            compose.mainClock.advanceTimeBy(6_000)
        }
        deny()
        // The fourth denial shows the settings message instead of asking again, and the wizard
        // stays on step 2.
        compose.onNodeWithText(settings, substring = true).assertExists()
        shows(R.string.step2)
    }
}
