// Stand-in for React Native's Promise (React Native's native libraries run only on Android devices
// and no JavaScript engine runs on this JVM): PromiseImpl is the JavaScript promise a test hands to
// a module and reads back.
package com.facebook.react.bridge

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Only resolve and reject(Throwable) exist; the library's Promise also rejects with a code and
 * message.
 */
interface Promise {
    fun resolve(value: Any?)

    fun reject(throwable: Throwable)
}

/** Settles once, as a JavaScript promise does; later calls are ignored. */
class PromiseImpl : Promise {
    private val settled = CountDownLatch(1)

    @Volatile
    var value: Any? = null
        private set

    @Volatile
    var error: Throwable? = null
        private set

    val isSettled: Boolean
        get() = settled.count == 0L

    @Synchronized
    override fun resolve(value: Any?) {
        if (isSettled) return
        this.value = value
        settled.countDown()
    }

    @Synchronized
    override fun reject(throwable: Throwable) {
        if (isSettled) return
        error = throwable
        settled.countDown()
    }

    /** Waits for a promise settled on another thread; true once settled. */
    fun await(timeoutMillis: Long = 5000): Boolean = settled.await(timeoutMillis, TimeUnit.MILLISECONDS)
}
