/*
 * A fun interface, so a Kotlin lambda can stand in for one.
 */
package app.poolingcontainer

/**
 * Told when the pooling container that holds its view releases it.
 */
fun interface ReleaseListener {
    fun onRelease()
}
