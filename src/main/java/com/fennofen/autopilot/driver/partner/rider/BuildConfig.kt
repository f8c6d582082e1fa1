/*
 * Each address is read once, when the object first loads, so a system property set after that has
 * no effect; from then on only assigning the field changes it. As @JvmField vars they are plain
 * static fields, and every later read sees the assigned value.
 */
package com.fennofen.autopilot.driver.partner.rider

/**
 * Build constants. The service addresses default to the placeholders the code names; a test sets
 * the field, a run passes a system property of the same name (-DAPI_BASE_URL=http://localhost:8080/).
 */
object BuildConfig {
    const val APPLICATION_ID = "com.fennofen.autopilot.driver.partner.rider"

    // Token refresh and summon-proceed
    @JvmField var API_BASE_URL: String = System.getProperty("API_BASE_URL", "https://api.example/")

    // Trip accept/reject from the trip-request card
    @JvmField var TRIP_CARD_API_URL: String = System.getProperty("TRIP_CARD_API_URL", "https://api.service.example/")

    // Driver image verification upload
    @JvmField var DRIVER_API_URL: String = System.getProperty("DRIVER_API_URL", "https://driver-api.example/")

    // Trip image upload
    @JvmField var TRIP_API_URL: String = System.getProperty("TRIP_API_URL", "https://trip-api.example/")

    // Answers 204 when the internet is reachable
    @JvmField var CONNECTIVITY_PROBE_URL: String =
        System.getProperty("CONNECTIVITY_PROBE_URL", "https://clients3.google.com/generate_204")
}
