/*
 * Tests NetworkClient against a MockWebServer under Robolectric. Each test points
 * BuildConfig.API_BASE_URL at the server, seeds a stored token pair, and turns the client's OkHttp
 * callback into a blocking Response with send. The cases cover the JSON POST and its bearer
 * header, the multipart image upload, a 401 answered by one token refresh and retry, and a failed
 * refresh that stops DriverService and clears the token.
 */
package network

import androidx.test.core.app.ApplicationProvider
import com.fennofen.autopilot.driver.partner.rider.BuildConfig
import com.fennofen.autopilot.driver.partner.rider.MainApplication
import com.fennofen.autopilot.driver.partner.rider.dataStore.AppDataStore
import com.fennofen.autopilot.driver.partner.rider.service.DriverService
import java.io.File
import java.io.IOException
import java.util.concurrent.*
import kotlinx.coroutines.runBlocking
import okhttp3.*
import okhttp3.mockwebserver.*
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NetworkClientTest {
    private val app = ApplicationProvider.getApplicationContext<MainApplication>()
    private val server = MockWebServer()
    /**
     * Ordinary calls go to /x; the refresh call is told apart by its /auth/token/refresh path.
     */
    private val url get() = server.url("/x").toString()
    /**
     * Returns the raw stored Token value, a JSON string holding accessToken and refreshToken, or
     * null once it has been deleted.
     */
    private fun token() = runBlocking { AppDataStore(app).readData("Token") }

    /**
     * Completes a future from whichever callback fires and waits at most 10 seconds, so a client
     * that never calls back fails with TimeoutException instead of hanging; an onFailure surfaces
     * from get as an ExecutionException.
     */
    private fun send(start: (Callback) -> Unit): Response = CompletableFuture<Response>().also { result ->
        start(object : Callback {
            override fun onFailure(call: Call, e: IOException) { result.completeExceptionally(e) }
            override fun onResponse(call: Call, response: Response) { result.complete(response) }
        })
    }.get(10, TimeUnit.SECONDS)

    @Before
    fun setUp() {
        // Set before any call so that the refresh request also reaches this server.
        BuildConfig.API_BASE_URL = server.url("/").toString()
        // Seeds access token a1 and refresh token r1, which the tests below expect in the
        // Authorization header and in the refresh body.
        runBlocking { AppDataStore(app).saveData("Token", """{"accessToken":"a1","refreshToken":"r1"}""") }
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun postJsonPostsJsonWithStoredBearerToken() {
        // A MockResponse with nothing set answers 200 with an empty body.
        server.enqueue(MockResponse())
        assertEquals(200, send { NetworkClient.postJson(url, mapOf("tripId" to "t9"), it) }.code)
        val request = server.takeRequest()
        assertEquals("POST Bearer a1", "${request.method} ${request.getHeader("Authorization")}")
        assertTrue(request.getHeader("Content-Type")!!.startsWith("application/json"))
        assertEquals("t9", JSONObject(request.body.readUtf8()).getString("tripId"))
        // A stored value that is no JSON token is sent as no token.
        runBlocking { AppDataStore(app).saveData("Token", "a1") }
        server.enqueue(MockResponse())
        assertEquals(200, send { NetworkClient.postJson(url, mapOf(), it) }.code)
        // The header is built from a null token, so it reads literally "Bearer null".
        assertEquals("Bearer null", server.takeRequest().getHeader("Authorization"))
    }

    @Test
    fun uploadImageSendsJpegPartAndFieldsWithValues() {
        // Four bytes of text give the Content-Length: 4 expected in the part header below.
        val file = File(app.filesDir, "b.jpg").apply { writeText("jpeg") }
        server.enqueue(MockResponse())
        // The field with a null value, none, must be left out of the form, while id is sent as its
        // own part.
        send { NetworkClient.uploadImage(url, "file", file.path, mapOf("id" to "7", "none" to null), it) }
        val request = server.takeRequest()
        val body = request.body.readUtf8()
        assertTrue(request.getHeader("Content-Type")!!.startsWith("multipart/form-data"))
        // The image part carries the form name file, the file's own name and image/jpeg, with the
        // CRLF separators multipart bodies use.
        assertTrue(body.contains("name=\"file\"; filename=\"b.jpg\"\r\nContent-Type: image/jpeg\r\nContent-Length: 4\r\n\r\njpeg\r\n"))
        assertTrue(body.contains("name=\"id\"\r\nContent-Length: 1\r\n\r\n7\r\n"))
        assertFalse(body.contains("\"none\""))
    }

    // The retry carries the new token; its own 401 is handed back without a second refresh.
    @Test
    fun unauthorizedRefreshesOnceStoresTokenAndRetries() {
        // Three answers in order: 401 to the first call, the refresh body with new tokens a2 and
        // r2, then 401 to the retry.
        server.enqueue(MockResponse().setResponseCode(401))
        server.enqueue(MockResponse().setBody("""{"accessToken":"a2","refreshToken":"r2"}"""))
        server.enqueue(MockResponse().setResponseCode(401))
        assertEquals(401, send { NetworkClient.postJson(url, mapOf(), it) }.code)
        server.takeRequest()
        val refresh = server.takeRequest()
        assertEquals("POST /auth/token/refresh", "${refresh.method} ${refresh.path}")
        // The refresh request carries the stored refresh token r1 from setUp.
        assertEquals("r1", JSONObject(refresh.body.readUtf8()).getString("refreshToken"))
        assertEquals("Bearer a2", server.takeRequest().getHeader("Authorization"))
        assertEquals(3, server.requestCount)
        // The new pair may be saved after the callback returns, so this polls until the stored
        // JSON holds a2.
        awaitTrue { token()?.contains("\"a2\"") == true }
    }

    @Test
    fun failedRefreshStopsDriverServiceDeletesTokenAndGives401() {
        server.enqueue(MockResponse().setResponseCode(401))
        // A 400 to the refresh counts as a failed refresh; the caller still receives the original
        // 401.
        server.enqueue(MockResponse().setResponseCode(400))
        assertEquals(401, send { NetworkClient.postJson(url, mapOf(), it) }.code)
        // Only two requests: no retry follows a failed refresh.
        assertEquals(2, server.requestCount)
        // Robolectric records stopService calls on the application, so the next stopped service
        // must be DriverService.
        assertEquals(DriverService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        awaitTrue { token() == null }
    }
}
