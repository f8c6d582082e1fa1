/*
 * Checks that the battery-optimisation check asks PowerManager about this app's own package: an
 * exemption granted to another package name does not count, while one for app.packageName does.
 */
package app.helper

import android.os.PowerManager
import androidx.test.core.app.ApplicationProvider
import android.app.Application
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionHelperTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun batteryOptimisationCheckAsksAboutThisApp() {
        val pm = shadowOf(app.getSystemService(PowerManager::class.java))
        pm.setIgnoringBatteryOptimizations("com.example.driver.rider", true)
        assertFalse(PermissionHelper.isIgnoringBatteryOptimizations(app))
        pm.setIgnoringBatteryOptimizations(app.packageName, true)
        assertTrue(PermissionHelper.isIgnoringBatteryOptimizations(app))
    }
}
