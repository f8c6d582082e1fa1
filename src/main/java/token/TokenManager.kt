package token

import network.ResponseInterceptor

/**
 * Access token for callers outside the HTTP client, such as the Realm login.
 */
object TokenManager {

    // Refreshes with the stored refresh token and hands back the new access token, or null when
    // the refresh fails (the driver is then signed out).
    fun currentToken(): String? = ResponseInterceptor.refreshTokenSynchronously()
}
