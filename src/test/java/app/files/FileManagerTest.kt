package app.files

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.PromiseImpl
import com.fennofen.autopilot.driver.partner.rider.nativeModules.FileModule
import java.io.File
import network.awaitTrue
import okhttp3.mockwebserver.*
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FileManagerTest {

    // JavaScript's FileModule.downloadFile, which hands the file to FileManager.getFile.
    @Test
    fun getFileKeepsExistingDownloadsMissingAndFailsOnNon2xx() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val mgr = (app as ReactApplication).reactNativeHost.reactInstanceManager
        mgr.createReactContextInBackground()
        val module = mgr.currentReactContext!!.getNativeModule(FileModule::class.java)!!
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody("pdf-bytes"))
        server.enqueue(MockResponse().setResponseCode(404))
        fun download(name: String) = PromiseImpl().also { promise ->
            module.downloadFile(server.url("/f/$name").toString(), name, promise)
            awaitTrue { promise.isSettled }
        }

        val old = File(app.filesDir, "old.txt").apply { writeText("kept") }
        assertEquals(old.absolutePath, download("old.txt").value)
        assertEquals(0, server.requestCount)

        val fresh = File(download("new.pdf").value as String)
        assertEquals(File(app.filesDir, "new.pdf"), fresh)
        assertEquals("pdf-bytes", fresh.readText())

        assertNotNull(download("gone.pdf").error)
        assertFalse(File(app.filesDir, "gone.pdf").exists())
        server.shutdown()
    }
}
