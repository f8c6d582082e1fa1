// Stand-in for the Smartlook session-recording SDK (not served): it records the project key, the
// user and that it started; nothing is recorded or sent.
package com.smartlook.android.core.api

class Smartlook private constructor() {
    class Preferences {
        var projectKey: String? = null
    }

    class User {
        var identifier: String? = null
    }

    val preferences = Preferences()
    val user = User()

    var isStarted = false
        private set

    fun start() {
        isStarted = true
    }

    companion object {
        val instance = Smartlook()
    }
}
