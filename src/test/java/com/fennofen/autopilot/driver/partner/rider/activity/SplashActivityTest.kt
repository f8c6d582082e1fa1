/*
 * Checks where the splash screen sends the user: with nothing stored it starts MainActivity, and
 * once a token is saved in AppDataStore it starts ConfigurationWizardActivity. Each launch builds
 * a fresh SplashActivity, waits for the activity it starts, and checks both the target and the
 * task-clearing flags.
 */
package com.fennofen.autopilot.driver.partner.rider.activity

import android.app.Application
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.fennofen.autopilot.driver.partner.rider.dataStore.AppDataStore
import kotlinx.coroutines.runBlocking
import network.awaitTrue
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @Test
    fun opensMainWhenLoggedOutAndTheWizardWhenATokenIsStored() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Launches a new splash and returns the class it started. awaitTrue polls because the
        // start may come after setup returns. Taking nextStartedActivity removes that start, so
        // the second call sees only its own launch.
        fun next(): String {
            Robolectric.buildActivity(SplashActivity::class.java).setup()
            awaitTrue { shadowOf(app).peekNextStartedActivity() != null }
            val started = shadowOf(app).nextStartedActivity
            // the task is cleared, so going back does not land on the Splash
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, started.flags)
            return started.component!!.className
        }
        assertEquals(MainActivity::class.java.name, next())
        // Saving a token is the only change between the two launches, so it alone decides the
        // second target.
        runBlocking { AppDataStore(app).saveData("Token", """{"accessToken":"a","refreshToken":"r"}""") }
        assertEquals(ConfigurationWizardActivity::class.java.name, next())
    }
}
