/*
 * Pairs a required image path with optional timesheet, trip, tag and scenario strings.
 */
package com.fennofen.autopilot.driver.partner.rider.dataStore.dataType

data class UniformData(
    val imagePath : String,
    val timesheetId : String?,
    val tripId : String?,
    val tag : String?,
    val scenario : String?
)
