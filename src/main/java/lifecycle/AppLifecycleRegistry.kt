/*
 * Exposes one LifecycleRegistry both as this owner's lifecycle and through registry(); it starts
 * at INITIALIZED, and observers see each state the owner moves it to.
 */
package lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

/**
 * A LifecycleOwner for a component that is not one itself (the driver service); its owner moves the
 * state through registry().
 */
class AppLifecycleRegistry : LifecycleOwner {
    private val lifecycleRegistry = LifecycleRegistry(this)

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    fun registry(): LifecycleRegistry = lifecycleRegistry
}
