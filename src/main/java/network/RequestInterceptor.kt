package network

import com.fennofen.autopilot.driver.partner.rider.MainApplication
import com.fennofen.autopilot.driver.partner.rider.dataStore.AppDataStore
import com.fennofen.autopilot.driver.partner.rider.dataStore.dataType.UserToken
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Interceptor
import okhttp3.Response

/**
 * RequestInterceptor for adding access token to the request headers
 * **/
class RequestInterceptor : Interceptor {

    /**
     * Until that read completes, the header carries the literal text "Bearer null".
     */
    private var token: UserToken? = null

    // Retrieve the user token from the data store
    init {
        // The token is read once, asynchronously, when this interceptor is built; later writes to
        // the store are not seen by this instance.
        val mainScope = CoroutineScope(Dispatchers.Main)
        mainScope.launch {
            val dataStore = AppDataStore(MainApplication.context)
            token = withContext(Dispatchers.IO) {
                val json = dataStore.readData("Token")
                try {
                    json?.let {
                        val gson = Gson()
                        gson.fromJson(it, UserToken::class.java)
                    }
                } catch (e: JsonSyntaxException) {
                    json as UserToken
                }
            }
        }
    }

    // Intercept the request and add the authorization header
    override fun intercept(chain: Interceptor.Chain): Response {
        // header() replaces any Authorization value already on the request.
        val newRequest = chain.request().newBuilder()
            .header("Authorization", "Bearer ${token?.accessToken}")
            .build()
        return chain.proceed(newRequest)
    }
}
