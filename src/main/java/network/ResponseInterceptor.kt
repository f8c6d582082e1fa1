/*
 * Retries a request once with a new access token when the server answers 401. intercept passes the
 * request down the chain, and on a 401 calls refreshTokenSynchronously. That method reads the
 * stored token, posts its refresh token to the refresh endpoint, and returns the new access token.
 * The new token is saved under the same "Token" key that RequestInterceptor reads, but the save is
 * not awaited.
 */
package network

import com.fennofen.autopilot.driver.partner.rider.BuildConfig
import com.fennofen.autopilot.driver.partner.rider.MainApplication
import com.fennofen.autopilot.driver.partner.rider.dataStore.AppDataStore
import com.fennofen.autopilot.driver.partner.rider.dataStore.dataType.UserToken
import app.helper.AppUtil
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

/**
 * ResponseInterceptor for handling token refresh
 * **/
class ResponseInterceptor : Interceptor {

    companion object {
        private val refreshTokenUrl = "auth/token/refresh"
        private val jsonMediaType = "application/json; charset=utf-8".toMediaType()

        /**
         * Blocks the calling thread for both the store read and the network call. It returns the
         * new access token, or null after stopping the driver service when the server rejects the
         * refresh.
         */
        fun refreshTokenSynchronously(): String? {
            val dataStore = AppDataStore(MainApplication.context)
            val token: UserToken? = runBlocking {
                withContext(Dispatchers.IO) {
                    val jsonToken = dataStore.readData("Token")
                    try {
                        jsonToken?.let {
                            val gson = Gson()
                            gson.fromJson(it, UserToken::class.java)
                        }
                    } catch (e: JsonSyntaxException) {
                        // A stored value that is not JSON holds no token
                        null
                    }
                }
            }
            // With no stored token, the string template turns the null into the text "null", and
            // that text is sent as the refresh token.
            val jsonToken = mapOf("refreshToken" to "${token?.refreshToken}")
            val mapJsonObject = JSONObject(jsonToken)
            val jsonString = mapJsonObject.toString()
            val jsonRequest = jsonString.toRequestBody(jsonMediaType)
            val request = Request.Builder()
                .url(BuildConfig.API_BASE_URL + refreshTokenUrl)
                .post(jsonRequest)
                .build()

            // A separate client is used, so the refresh call carries no interceptors. A 401 from
            // the refresh endpoint lands in the else branch instead of coming back into this
            // interceptor.
            OkHttpClient().newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    val responseBody = response.body?.string()
                    val tokenResponse = Gson().fromJson(responseBody, UserToken::class.java)
                    // Store the new token in the background
                    CoroutineScope(Dispatchers.IO).launch {
                        withContext(Dispatchers.IO) {
                            try {
                                tokenResponse?.let {
                                    val tokenJson = Gson().toJson(tokenResponse, UserToken::class.java)
                                    dataStore.saveData("Token", tokenJson)
                                }
                            } catch (e: JsonSyntaxException) {

                            }
                        }
                    }
                    return tokenResponse.accessToken
                } else {
                    // Handle refresh token failure
                    AppUtil.stopDriverService()
                    return null
                }
            }
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        var response = chain.proceed(originalRequest)

        // Only a 401 triggers a refresh. The retried response is returned as it is, so a request
        // is retried at most once.
        if (response.code == 401) {
            // Request a new access token; when that fails the 401 goes back with its body unread
            val newAccessToken = refreshTokenSynchronously() ?: return response.newBuilder().build()

            // Close the response body to avoid resource leak
            response.body?.close()

            // Replaces the bearer header that RequestInterceptor set with the new token.
            val newRequest = originalRequest.newBuilder()
                .header("Authorization", "Bearer $newAccessToken")
                .build()

            // Proceeding from here runs only the interceptors after this one. RequestInterceptor
            // was added first, so it does not run again and overwrite the new header.
            response = chain.proceed(newRequest)
        }
        return response
    }
}
