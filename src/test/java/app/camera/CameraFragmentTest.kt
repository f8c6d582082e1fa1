/*
 * Drives CameraFragment the way JavaScript would, through AppModule.openCameraFragment. It checks
 * which of three controls show for two option sets, then fakes a gallery pick with a FileProvider
 * uri. The pick must close the fragment and emit exactly one CameraImageURI event, whose uri
 * points at a copy with the source's name placed directly in cacheDir.
 */
package app.camera

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import com.fennofen.autopilot.driver.partner.rider.MainApplication
import com.fennofen.autopilot.driver.partner.rider.R
import com.fennofen.autopilot.driver.partner.rider.activity.MainActivity
import com.fennofen.autopilot.driver.partner.rider.activity.forgetFileProviderRoots
import com.fennofen.autopilot.driver.partner.rider.activity.png
import com.fennofen.autopilot.driver.partner.rider.nativeModules.AppModule
import java.io.File
import network.awaitTrue
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CameraFragmentTest {

    @Test
    fun openedFromJavaScriptItShowsItsOptionsAndReturnsAPickedImage() {
        val app = ApplicationProvider.getApplicationContext<MainApplication>()
        forgetFileProviderRoots()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val ctx = app.reactNativeHost.reactInstanceManager.currentReactContext!!
        val module = ctx.getNativeModule(AppModule::class.java)!!
        fun open(gallery: Boolean, stencil: Boolean): List<Boolean> {
            module.openCameraFragment(gallery, stencil)
            // Runs the work that openCameraFragment queued on the main looper, so the fragment is
            // attached before it is looked up.
            shadowOf(Looper.getMainLooper()).idle()
            // single() also checks that opening again leaves only one CameraFragment, not two.
            val view = (activity.supportFragmentManager.fragments.single() as CameraFragment).requireView()
            return listOf(R.id.pick_image_button, R.id.stencil_image, R.id.capture_button).map { view.findViewById<View>(it).isShown }
        }
        // With gallery and stencil off only the capture button shows; with both on, all three do.
        assertEquals(listOf(false, false, true), open(false, false))
        assertEquals(listOf(true, true, true), open(true, true))

        // The source sits in cacheDir/in, so the expected cacheDir/gallery.png is a different file
        // from the one picked.
        val src = File(app.cacheDir, "in/gallery.png").apply { parentFile!!.mkdirs(); outputStream().use(::png) }
        activity.findViewById<View>(R.id.pick_image_button).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult.intent
        // The result answers the exact intent the click started, with a content uri from the app's
        // provider authority.
        shadowOf(activity).receiveResult(pick, RESULT_OK, Intent().setData(FileProvider.getUriForFile(app, "${app.packageName}.provider", src)))
        awaitTrue { activity.supportFragmentManager.fragments.isEmpty() }
        assertEquals(listOf("CameraImageURI" to Uri.fromFile(File(app.cacheDir, "gallery.png")).toString()),
            ctx.emittedEvents.filter { it.first == "CameraImageURI" })
    }
}
