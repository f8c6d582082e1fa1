// Stand-in for React Native's bridge maps (React Native's native libraries run only on Android
// devices and no JavaScript engine runs on this JVM): maps between native code and JavaScript,
// backed by a plain map.
package com.facebook.react.bridge

interface ReadableMap {
    /** The string under the key, or null when it is missing or null. */
    fun getString(name: String): String?

    /** JavaScript's nulls stay in the map, as in the library's Java map that callers read as Any. */
    fun toHashMap(): HashMap<String, Any>
}

/**
 * Only string and double puts exist here; the library's map also puts ints, booleans, maps and
 * arrays.
 */
interface WritableMap : ReadableMap {
    fun putString(key: String, value: String?)

    fun putDouble(key: String, value: Double)

    fun copy(): WritableMap
}

open class WritableNativeMap : WritableMap {
    internal val values = LinkedHashMap<String, Any?>()

    override fun getString(name: String): String? = values[name] as String?

    @Suppress("UNCHECKED_CAST")
    override fun toHashMap(): HashMap<String, Any> = HashMap(values) as HashMap<String, Any>

    override fun putString(key: String, value: String?) {
        values[key] = value
    }

    override fun putDouble(key: String, value: Double) {
        values[key] = value
    }

    override fun copy(): WritableMap = WritableNativeMap().also { it.values.putAll(values) }

    override fun toString() = values.toString()
}

object Arguments {
    @JvmStatic
    fun createMap(): WritableMap = WritableNativeMap()

    /** A map as JavaScript would pass it in: every number arrives as a Double. */
    @JvmStatic
    fun makeNativeMap(map: Map<String, Any?>): WritableNativeMap = WritableNativeMap().also {
        // Nested maps and lists are kept as they are, where the library turns them into native
        // maps and arrays.
        for ((key, value) in map) it.values[key] = if (value is Number) value.toDouble() else value
    }
}
