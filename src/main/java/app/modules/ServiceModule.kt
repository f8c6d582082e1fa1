/*
 * Declares accessors for event and session services; the session tracker getter may return null.
 */
package app.modules

import events.EventQueue
import events.EventSink
import tracking.SessionStore
import tracking.SessionTracker

interface ServiceModule {
    fun getEventQueue(): EventQueue
    fun getEventSink(): EventSink
    fun getSessionStore(): SessionStore
    /**
     * Callers must handle a null tracker.
     */
    fun getSessionTracker(): SessionTracker?
}
