/*
 * Wraps the Embrace SDK for tracing and logging, and every method does nothing unless the SDK
 * instance reports that it has started. Spans live in a concurrent map keyed by name, so callers
 * refer to a span by its string across calls. createSpan stores an unstarted span,
 * startSpanWithAttributes starts it, and a stop, fail, abandon or unknown call ends it and drops
 * the name. Child spans start at once under a parent that must already be stored. Breadcrumbs,
 * logs and the user id are forwarded to the SDK behind the same started check.
 */
package app.log

import io.embrace.android.embracesdk.Embrace
import io.embrace.android.embracesdk.Severity
import io.embrace.android.embracesdk.spans.EmbraceSpan
import io.embrace.android.embracesdk.spans.ErrorCode
import java.util.concurrent.ConcurrentHashMap

object Traces {

    /**
     * A name stays in this map from createSpan or startChildSpan until an ending call removes it,
     * and calls that name an absent span have no effect.
     */
    private val spans = ConcurrentHashMap<String, EmbraceSpan>()

    fun createSpan(spanName: String) {
        if (Embrace.getInstance().isStarted) {
            // A duplicate name keeps the existing span untouched and only records a breadcrumb.
            if (!spans.containsKey(spanName)) {
                spans[spanName] = Embrace.getInstance().createSpan(spanName)
            } else {
                Embrace.getInstance().addBreadcrumb("Span already created $spanName")
            }
        }
    }

    fun startSpanWithAttributes(
        spanName: String,
        attributes: List<Attributes> = listOf()
    ) {
        if (Embrace.getInstance().isStarted) {
            // Each attribute's key and value are added before start. An unknown span name is
            // silently ignored.
            attributes.forEach {
                spans[spanName]?.addAttribute(
                    it.key,
                    it.value
                )
            }
            // Starting works only if createSpan stored a span under this same name first.
            spans[spanName]?.start()
        }
    }

    fun stopSpanWithAttributes(
        spanName: String,
        attributes: List<Attributes> = listOf()
    ) {
        if (Embrace.getInstance().isStarted) {
            attributes.forEach {
                spans[spanName]?.addAttribute(
                    it.key,
                    it.value
                )
            }
            spans[spanName]?.stop()
            // Removing the name after the stop lets a later createSpan reuse it.
            spans.remove(spanName)
        }
    }

    fun startChildSpan(
        spanName: String,
        parentSpanName: String
    ) {
        if (Embrace.getInstance().isStarted) {
            spans[parentSpanName]?.let {
                // If no span is stored under the parent name, no child is started or stored.
                spans[spanName] = Embrace.getInstance().startSpan(spanName, it)
            }
        }
    }

    fun stopSpan(
        spanName: String,
        parentSpanName: String
    ) {
        if (Embrace.getInstance().isStarted) {
            spans[spanName]?.stop()
            spans.remove(spanName)
        }
    }

    fun failSpan(spanName: String) {
        if (Embrace.getInstance().isStarted) {
            // The name is removed after the stop, whether or not a span was stored under it.
            spans[spanName]?.stop(ErrorCode.FAILURE)
            spans.remove(spanName)
        }
    }

    fun abandonAllSpans() {
        if (Embrace.getInstance().isStarted) {
            // Each remaining span is stopped with USER_ABANDON before the map is cleared.
            spans.keys.forEach {
                spans[it]?.stop(ErrorCode.USER_ABANDON)
            }
            spans.clear()
        }
    }

    fun endSpanAsUnknown(spanName: String) {
        if (Embrace.getInstance().isStarted) {
            spans[spanName]?.stop(ErrorCode.UNKNOWN)
            spans.remove(spanName)
        }
    }

    fun addBreadcrumb(message: String) {
        if (Embrace.getInstance().isStarted) {
            Embrace.getInstance().addBreadcrumb(message)
        }
    }

    fun logError(
        message: String,
        properties: Map<String, Any?>?
    ) {
        if (Embrace.getInstance().isStarted) {
            // The properties map is passed to the SDK as given, including when it is null.
            Embrace.getInstance().logMessage(message, Severity.ERROR, properties)
        }
    }

    fun logInfo(
        message: String,
        properties: Map<String, Any?>?
    ) {
        if (Embrace.getInstance().isStarted) {
            Embrace.getInstance().logMessage(message, Severity.INFO, properties)
        }
    }

    fun setUserId(userId: String?) {
        if (Embrace.getInstance().isStarted) {
            Embrace.getInstance().setUserIdentifier(userId)
        }
    }

    // Several spans at once, each created and started under its own name.
    fun startTraces(vararg spanNames: String) = spanNames.forEach {
        // If "a" is already stored, createSpan keeps that span and this call starts the existing
        // one.
        createSpan(it)
        startSpanWithAttributes(it)
    }

    /**
     * Each name is stopped with no extra attributes and then removed from the map.
     */
    fun stopTraces(vararg spanNames: String) = spanNames.forEach { stopSpanWithAttributes(it) }

    // An exception is logged as an error with its class and message.
    fun record(e: Throwable) = logError(e.toString(), null)
}
