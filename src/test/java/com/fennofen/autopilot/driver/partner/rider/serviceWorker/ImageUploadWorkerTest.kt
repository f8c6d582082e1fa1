/*
 * Runs ImageUploadWorker once over a pending-upload list stored under OnlineData. Driver and trip
 * uploads go to one MockWebServer, whose dispatcher fails only trip t2. The test then checks which
 * entries are kept, which local files are deleted and which requests reached the server.
 */
package com.fennofen.autopilot.driver.partner.rider.serviceWorker

import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker.Result
import androidx.work.testing.TestListenableWorkerBuilder
import com.fennofen.autopilot.driver.partner.rider.BuildConfig
import com.fennofen.autopilot.driver.partner.rider.MainApplication
import com.fennofen.autopilot.driver.partner.rider.dataStore.AppDataStore
import com.fennofen.autopilot.driver.partner.rider.dataStore.dataType.UniformData
import com.google.gson.Gson
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import network.awaitTrue
import okhttp3.mockwebserver.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImageUploadWorkerTest {

    @Test
    fun uploadsFirstThreeEntriesAndKeepsOnlyFailedOnes() {
        val app = ApplicationProvider.getApplicationContext<MainApplication>()
        val server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                MockResponse().setResponseCode(if ("/t2/" in request.path!!) 500 else 200)
        }
        BuildConfig.DRIVER_API_URL = server.url("/d/").toString()
        BuildConfig.TRIP_API_URL = server.url("/t/").toString()
        // Files a, b and d, each holding its own name.
        val (sent, failed, later) = listOf("a", "b", "d").map { File(app.filesDir, it).apply { writeText(it) } }
        val store = AppDataStore(app)
        runBlocking {
            // Of the four entries, only the first three are taken in this run: sent goes to the
            // driver endpoint, failed to the trip endpoint, and the entry for the missing file
            // gone is dropped.
            store.saveData("OnlineData", Gson().toJson(listOf(
                UniformData(Uri.fromFile(sent).toString(), "ts1", null, null, null), // as the gallery and camera give it
                UniformData(failed.path, "", "t2", "DROP", "END"), // empty timesheet id: a trip image
                UniformData(File(app.filesDir, "gone").path, "", "t3", "x", "y"),
                UniformData(later.path, null, "t4", null, null)
            )))
        }

        // The worker reports success even though the t2 upload failed, and the failed entry is
        // kept for a later run.
        assertEquals(Result.success(), runBlocking { TestListenableWorkerBuilder<ImageUploadWorker>(app).build().doWork() })
        fun left() = runBlocking { store.getObject<List<UniformData>>("OnlineData") }!!.map { it.tripId }
        // Left are t2, whose upload failed, and t4, past the first three; the uploaded file is
        // deleted.
        awaitTrue { left() == listOf("t2", "t4") && !sent.exists() }
        Thread.sleep(300) // the failed upload's answer arrives too
        assertEquals(listOf("t2", "t4"), left())
        assertTrue(failed.exists())

        // Reads requests until none arrives within 100 ms, keyed by path.
        val requests = generateSequence { server.takeRequest(100, TimeUnit.MILLISECONDS) }.associateBy { it.path!! }
        val driver = requests.getValue("/d/api/v1/driver/verify-image").body.readUtf8()
        // In a multipart body each field value follows a blank line and ends with CRLF, so this
        // finds each value as a whole field.
        assertTrue(listOf("DRIVER_ONLINE_IMAGE_TAG", "TSHIRT", "ts1").all { "\r\n\r\n$it\r\n" in driver })
        // The entry's tag and scenario become query parameters of the trip upload.
        assertTrue("/t/api/v1/driver/trip/t2/upload-image?tag=DROP&scenario=END" in requests)
        // No request for t4 was sent in this run.
        assertFalse(requests.keys.any { "t4" in it })
        server.shutdown()
    }
}
