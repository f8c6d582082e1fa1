/*
 * ConnectException subclass that keeps the underlying throwable as its cause.
 */
package app.net.error

import java.net.ConnectException

class WrappedConnectException(message: String, override val cause: Throwable?) : ConnectException(message)
