package app.poolingcontainer

internal class ListenerHolder {
    private val listeners = mutableListOf<ReleaseListener>()

    fun addListener(listener: ReleaseListener) {
        // Duplicates are kept, so a listener added twice is notified twice.
        listeners.add(listener)
    }

    fun removeListener(listener: ReleaseListener) {
        listeners.remove(listener)
    }

    // Notifies the listeners from the most recently added to the first.
    fun notifyReleased() {
        for (index in listeners.indices.reversed()) {
            listeners[index].onRelease()
        }
    }
}
