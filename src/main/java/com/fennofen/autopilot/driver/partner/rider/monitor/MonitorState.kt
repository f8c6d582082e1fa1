/*
 * Two lifecycle events that ServiceMonitor turns into start and stop traces.
 */
package com.fennofen.autopilot.driver.partner.rider.monitor

sealed class MonitorState {
    object ServiceStarted: MonitorState()
    object ServiceStopped: MonitorState()
}
