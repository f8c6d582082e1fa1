/*
 * Holds a non-null access token and refresh token as a pair.
 */
package com.fennofen.autopilot.driver.partner.rider.dataStore.dataType

data class UserToken(
    val accessToken : String,
    val refreshToken : String
)
