/*
 * SocketTimeoutException subclass that keeps the underlying throwable as its cause.
 */
package app.net.error

import java.net.SocketTimeoutException

class WrappedSocketTimeoutException(message: String, override val cause: Throwable?) :
    SocketTimeoutException(message)
