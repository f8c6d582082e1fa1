/*
 * Holds driver option lookups: string-to-string maps for transmission, car, trip, journey-mode and
 * gender values, plus an onboarding fee amount.
 */
package com.fennofen.autopilot.driver.partner.rider.dataStore.dataType

import java.util.HashMap

data class DriverConfig(
    val transmissionTypes : HashMap<String, String>,
    val carTypes : HashMap<String, String>,
    val tripTypes : HashMap<String, String>,
    val journeyModes : HashMap<String, String>,
    val genders : HashMap<String, String>,
    val onboardingFees : Double,
)
