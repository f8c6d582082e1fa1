/*
 * Keeps two tags on each view. One is a Boolean that marks the view as a pooling container and
 * that ancestor checks read. The other is a ListenerHolder of release listeners, created the first
 * time any function here asks for it. Adding and removing listeners act on that one holder.
 * releaseDescendants tells the holders of the view and of every view under it, while
 * releaseChildren tells only the holders of its direct children. Both tag keys are app resource
 * ids from PoolingContainerTags.
 */
package app.poolingcontainer

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup

import androidx.core.view.allViews
import androidx.core.view.ancestors
import androidx.core.view.children

/**
 * Separate tag key from poolingContainerTagKey, so one view can hold both its flag and its
 * listener holder.
 */
private val listenerHolderTagKey: Int = PoolingContainerTags.listenerHolderTag

/**
 * Returns true if this view is marked as a pooling container.
 */
fun View.isPoolingContainer() = getTag(poolingContainerTagKey) as? Boolean ?: false

/**
 * Returns true if any ancestor of this view is marked as a pooling container.
 */
fun View.isWithinPoolingContainer(): Boolean {
    // Ancestors are ViewParents, and only View instances can carry the tag, so other parent types
    // are skipped.
    return ancestors.any { it is View && it.isPoolingContainer() }
}

/**
 * Adds a [ReleaseListener] to this view.
 *
 * When [releaseDescendants] is called, the listener callback will be triggered
 * on this view and all its descendants.
 *
 * If this view already has associated listeners, the added [listener] will be appended to it.
 */
@SuppressLint("ExecutorRegistration")
fun View.addPoolingContainerListener(listener: ReleaseListener) {
    // The holder is made and stored on the first add, so later adds append to the same list.
    listenerHolder().addListener(listener)
}

/**
 * Dispatches all [ReleaseListener]s added to this view and its descendants with
 * [addPoolingContainerListener].
 */
fun View.releaseDescendants() {
    allViews.forEach {
        // allViews includes this view itself, and any view without a holder gets an empty one
        // stored in its tag.
        it.listenerHolder().notifyReleased()
    }
}

/**
 * Dispatches all [ReleaseListener]s of this view's children with
 * [addPoolingContainerListener].
 */
fun ViewGroup.releaseChildren() {
    // Only direct children are visited here, not grandchildren.
    children.forEach {
        it.listenerHolder().notifyReleased()
    }
}

/**
 * Removes a [ReleaseListener] from this view that was added with [addPoolingContainerListener].
 */
@SuppressLint("ExecutorRegistration")
fun View.removePoolingContainerListener(listener: ReleaseListener) {
    // Removes only the first matching entry; a listener that was never added is ignored.
    listenerHolder().removeListener(listener)
}

// Returns the listener holder stored in this view's tag, creating and storing one if absent.
private fun View.listenerHolder(): ListenerHolder {
    // Anything other than a ListenerHolder stored under this key makes the cast throw
    // ClassCastException.
    var existing = getTag(listenerHolderTagKey) as ListenerHolder?
    if (existing == null) {
        existing = ListenerHolder()
        setTag(listenerHolderTagKey, existing)
    }
    return existing
}

/**
 * Marks this View as a pooling container.
 */
fun View.setPoolingContainer(enable: Boolean) {
    // Passing false stores false instead of clearing the tag; isPoolingContainer treats both as
    // not a container.
    setTag(poolingContainerTagKey, enable)
}

/**
 * Top-level properties are initialised when the file's code first loads, before any function above
 * runs, so declaring this key last still works.
 */
private val poolingContainerTagKey = PoolingContainerTags.poolingContainerTag
