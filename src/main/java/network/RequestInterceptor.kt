package network

import com.fennofen.autopilot.driver.partner.rider.MainApplication
import com.fennofen.autopilot.driver.partner.rider.dataStore.AppDataStore
import com.fennofen.autopilot.driver.partner.rider.dataStore.dataType.UserToken
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import okhttp3.Interceptor
import okhttp3.Response

/**
 * RequestInterceptor for adding access token to the request headers
 * **/
class RequestInterceptor : Interceptor {

    // Retrieve the user token from the data store. It is read for each request, so a token that
    // was stored or refreshed after this interceptor was built is the one sent.
    private fun readToken(): UserToken? {
        return runBlocking {
            val dataStore = AppDataStore(MainApplication.context)
            withContext(Dispatchers.IO) {
                val json = dataStore.readData("Token")
                try {
                    json?.let {
                        val gson = Gson()
                        gson.fromJson(it, UserToken::class.java)
                    }
                } catch (e: JsonSyntaxException) {
                    // A stored value that is not JSON holds no token
                    null
                }
            }
        }
    }

    // Intercept the request and add the authorization header
    override fun intercept(chain: Interceptor.Chain): Response {
        val token = readToken()
        // header() replaces any Authorization value already on the request.
        val newRequest = chain.request().newBuilder()
            .header("Authorization", "Bearer ${token?.accessToken}")
            .build()
        return chain.proceed(newRequest)
    }
}
