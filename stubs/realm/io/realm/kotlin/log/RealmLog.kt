// Stand-in for Realm Kotlin's log settings (io.realm.kotlin.log). Nothing here logs; the level is
// kept for whoever reads it.
package io.realm.kotlin.log

enum class LogLevel { ALL, TRACE, DEBUG, INFO, WARN, ERROR, WTF, NONE }

object RealmLog {
    var level: LogLevel = LogLevel.WARN
}
