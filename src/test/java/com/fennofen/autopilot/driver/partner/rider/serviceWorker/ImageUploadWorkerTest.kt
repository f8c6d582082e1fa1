package com.fennofen.autopilot.driver.partner.rider.serviceWorker

import android.app.Application
import androidx.work.ListenableWorker.Result
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.test.core.app.ApplicationProvider
import com.fennofen.autopilot.driver.partner.rider.BuildConfig
import com.fennofen.autopilot.driver.partner.rider.dataStore.AppDataStore
import com.fennofen.autopilot.driver.partner.rider.dataStore.dataType.UniformData
import com.google.gson.Gson
import java.io.File
import kotlinx.coroutines.runBlocking
import network.awaitTrue
import okhttp3.mockwebserver.*
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImageUploadWorkerTest {

    @Test
    fun uploadsFirstThreeEntriesAndKeepsOnlyFailedOnes() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                MockResponse().setResponseCode(if (request.path!!.contains("/t2/")) 500 else 200)
        }
        BuildConfig.DRIVER_API_URL = server.url("/d/").toString()
        BuildConfig.TRIP_API_URL = server.url("/t/").toString()
        fun image(name: String) = File(app.filesDir, name).apply { writeText(name) }
        val driverImage = image("a.jpg")
        val failed = image("b.jpg")
        val store = AppDataStore(app)
        val entries = listOf(
            UniformData(driverImage.path, "ts1", null, null, null),
            UniformData(failed.path, "", "t2", "DROP", "END"), // empty timesheet id: a trip image
            UniformData(File(app.filesDir, "gone.jpg").path, null, "t3", "x", "y"),
            UniformData(image("d.jpg").path, null, "t4", null, null)
        )
        runBlocking { store.saveData("OnlineData", Gson().toJson(entries)) }

        val worker = TestListenableWorkerBuilder<ImageUploadWorker>(app).build()
        assertEquals(Result.success(), runBlocking { worker.doWork() })

        fun left() = runBlocking { store.getObject<List<UniformData>>("OnlineData") }!!.map { it.tripId }
        awaitTrue { left() == listOf("t2", "t4") && !driverImage.exists() }
        Thread.sleep(300) // lets the failed upload's answer arrive too
        assertEquals(listOf("t2", "t4"), left())
        assertTrue(failed.exists())

        val requests = generateSequence { server.takeRequest(100, java.util.concurrent.TimeUnit.MILLISECONDS) }
            .associateBy { it.path!! }
        val driver = requests.getValue("/d/api/v1/driver/verify-image").body.readUtf8()
        listOf("tag" to "DRIVER_ONLINE_IMAGE_TAG", "imageType" to "TSHIRT", "id" to "ts1").forEach { (k, v) ->
            assertTrue(k, Regex("name=\"$k\"\r\n[^\r]*\r\n\r\n$v\r\n").containsMatchIn(driver))
        }
        assertTrue(requests.containsKey("/t/api/v1/driver/trip/t2/upload-image?tag=DROP&scenario=END"))
        assertFalse(requests.keys.any { "t4" in it })
        server.shutdown()
    }
}
