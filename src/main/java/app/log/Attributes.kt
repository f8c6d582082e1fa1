package app.log

/**
 * A key and value pair passed to a named span in Traces.
 */
data class Attributes(
    /**
     * The Key for an attribute
     */
    val key: String,
    /**
     * The Value for an attribute
     */
    val value: String
)
