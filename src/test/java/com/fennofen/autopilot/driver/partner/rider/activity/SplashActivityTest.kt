package com.fennofen.autopilot.driver.partner.rider.activity

import android.app.Application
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
        fun next(): String {
            Robolectric.buildActivity(SplashActivity::class.java).setup()
            awaitTrue { shadowOf(app).peekNextStartedActivity() != null }
            return shadowOf(app).nextStartedActivity.component!!.className
        }
        assertEquals(MainActivity::class.java.name, next())
        runBlocking { AppDataStore(app).saveData("Token", """{"accessToken":"a","refreshToken":"r"}""") }
        assertEquals(ConfigurationWizardActivity::class.java.name, next())
    }
}
