// Stand-in for Atlas Device Sync's exceptions (io.realm.kotlin.mongodb.exceptions).
package io.realm.kotlin.mongodb.exceptions

open class AppException internal constructor(message: String) : RuntimeException(message)

/** Sign-in refused. */
open class AuthException internal constructor(message: String) : AppException(message)

/** The App's server could not be reached. */
class ConnectionException internal constructor(message: String) : AppException(message)

class SyncException internal constructor(message: String) : AppException(message)
