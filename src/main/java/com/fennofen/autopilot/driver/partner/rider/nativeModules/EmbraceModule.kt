/*
 * Exposes tracing and logging to JavaScript as EmbraceModule, and each method passes its arguments
 * straight to Traces. Spans are identified only by name, so JavaScript must reuse the same name,
 * plus the parent name for child spans, to stop, fail or end a span it began. Log properties
 * arrive as a ReadableMap and are converted to a HashMap, or passed as null.
 */
package com.fennofen.autopilot.driver.partner.rider.nativeModules

import app.log.Traces
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap

class EmbraceModule(private val reactContext: ReactContext) : ReactContextBaseJavaModule() {
    override fun getName() = "EmbraceModule"

    @ReactMethod
    fun startSpan(spanName: String) = Traces.startSpanWithAttributes(spanName)

    @ReactMethod
    fun stopSpan(spanName: String) = Traces.stopSpanWithAttributes(spanName)

    @ReactMethod
    fun createSpan(spanName: String) = Traces.createSpan(spanName)

    @ReactMethod
    fun startChildSpan(spanName: String, parentSpanName: String)=
        Traces.startChildSpan(spanName,parentSpanName)


    /**
     * Child spans are stopped through Traces.stopSpan with both the child and parent names.
     */
    @ReactMethod
    fun stopChildSpan(spanName: String, parentSpanName: String) =
                Traces.stopSpan(spanName,parentSpanName)


    @ReactMethod
    fun failSpan(spanName: String) =Traces.failSpan(spanName)

    @ReactMethod
    fun unknownSpan(spanName: String) = Traces.endSpanAsUnknown(spanName)

    @ReactMethod
    fun logBreadcrumb(log: String) = Traces.addBreadcrumb(log)

    @ReactMethod
    fun logInfo(msg:String, prop:ReadableMap?) = Traces.logInfo(msg, prop?.toHashMap())

    @ReactMethod
    fun logError(error:String, prop:ReadableMap?) = Traces.logError(error, prop?.toHashMap())

}
