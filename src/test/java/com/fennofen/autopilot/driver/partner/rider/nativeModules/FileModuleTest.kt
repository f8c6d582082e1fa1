/*
 * Exercises FileModule through the React context the app builds, making each promise-based call
 * blocking with settled before reading its value or error. One test drives downloadFile against a
 * MockWebServer that answers its queued responses in order, checking that a stored file is reused
 * and that failed or cut-off downloads leave nothing in filesDir. The other feeds content URIs
 * through Robolectric's content resolver into saveFileToInternalStorage and checks where the copy
 * lands.
 */
package com.fennofen.autopilot.driver.partner.rider.nativeModules

import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.PromiseImpl
import java.io.File
import network.awaitTrue
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FileModuleTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val module = (app as ReactApplication).reactNativeHost.reactInstanceManager
        .run { createReactContextInBackground(); currentReactContext!! }.getNativeModule(FileModule::class.java)!!

    /**
     * Hands a fresh PromiseImpl to the call and blocks in awaitTrue until it is settled, so the
     * caller can read value or error straight away.
     */
    private fun settled(call: (Promise) -> Unit) = PromiseImpl().also { call(it); awaitTrue { it.isSettled } }

    @Test
    fun downloadsOnceThenReturnsStoredFileAndRejectsAFailedDownload() {
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody("pdf-1"))
        server.enqueue(MockResponse().setResponseCode(404))
        val url = server.url("/doc.pdf").toString()
        val path = settled { module.downloadFile(url, "doc.pdf", it) }.value as String
        assertEquals("pdf-1", File(path).readText())
        // Stored already: the same file, without asking the server again.
        assertEquals(path, settled { module.downloadFile(url, "doc.pdf", it) }.value)
        // One request in all: the second call for the same name was answered from disk, so the 404
        // is still queued for the next name.
        assertEquals(1, server.requestCount)
        // A new name needs the server, which now answers 404, so the promise rejects.
        assertNotNull(settled { module.downloadFile(url, "other.pdf", it) }.error)
        assertFalse(File(app.filesDir, "other.pdf").exists())
        // A download cut off part way leaves no file to be taken for the whole one.
        server.enqueue(MockResponse().setBody("pdf-2".repeat(2000)).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY))
        assertNotNull(settled { module.downloadFile(url, "cut.pdf", it) }.error)
        assertFalse(File(app.filesDir, "cut.pdf").exists())
        server.shutdown()
    }

    @Test
    fun savesPickedFileIntoFilesDirAndRefusesNamesLeavingIt() {
        val picked = Uri.parse("content://docs/files/licence.pdf")
        val escaping = Uri.parse("content://docs/files/..%2Fescaped.pdf") // its name is "../escaped.pdf"
        // Each URI gets its own stream holding the bytes "scan", which the module reads through
        // the app's content resolver.
        listOf(picked, escaping).forEach { shadowOf(app.contentResolver).registerInputStream(it, "scan".byteInputStream()) }
        val path = settled { module.saveFileToInternalStorage(picked.toString(), it) }.value as String
        // Canonical paths are compared, so the returned path matches filesDir however it is spelt.
        assertEquals(File(app.filesDir, "licence.pdf").canonicalPath, File(path).canonicalPath)
        assertEquals("scan", File(path).readText())
        assertEquals(true, settled { module.isFileExist("licence.pdf", it) }.value)
        // The escaping name settles without a path.
        assertNull(settled { module.saveFileToInternalStorage(escaping.toString(), it) }.value)
        // Nothing was written beside filesDir, where "../" would have put it.
        assertFalse(File(app.filesDir.parentFile, "escaped.pdf").exists())
    }
}
