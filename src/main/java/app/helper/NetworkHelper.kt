/*
 * Checks connectivity in two stages. First, the active network must have Wi-Fi or cellular
 * transport. Then a HEAD request to the configured probe URL must answer 204. The callback runs at
 * once on the caller's thread when no such transport exists; otherwise it runs later from a
 * GlobalScope coroutine on a background thread.
 */
package app.helper

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

import com.fennofen.autopilot.driver.partner.rider.BuildConfig

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

object NetworkHelper {

    private suspend fun isInternetWorking(): Boolean = withContext(Dispatchers.IO) {
        try {
            val url = URL(BuildConfig.CONNECTIVITY_PROBE_URL)
            val conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "HEAD"
            conn.connectTimeout = 5000
            conn.readTimeout = 15000
            conn.connect()
            // Only 204 counts as online, so any other status, including 200, yields false.
            conn.responseCode == HttpURLConnection.HTTP_NO_CONTENT
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }

    fun isNetworkAvailable(context: Context, callback: (Boolean) -> Unit) {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetwork
        val capabilities = cm.getNetworkCapabilities(network)

        val hasTransport = capabilities?.run {
            hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
        } ?: false

        if (hasTransport) {
            GlobalScope.launch {
                val isOnline = isInternetWorking()
                callback(isOnline)
            }
        } else {
            callback(false)
        }
    }

}
