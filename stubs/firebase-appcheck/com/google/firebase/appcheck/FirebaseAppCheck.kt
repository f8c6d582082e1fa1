// Stand-in for Firebase App Check (not served): an attestation service needs Google's servers, so
// this one only records the provider factory installed for the default Firebase app.
package com.google.firebase.appcheck

import com.google.firebase.FirebaseApp

/** Makes the provider that attests the app to App Check. */
interface AppCheckProviderFactory

class FirebaseAppCheck private constructor(val firebaseApp: FirebaseApp) {
    /**
     * Exposes the installed factory, which the SDK's FirebaseAppCheck does not; nothing here asks
     * the factory for a provider or token.
     */
    var installedProviderFactory: AppCheckProviderFactory? = null
        private set

    fun installAppCheckProviderFactory(factory: AppCheckProviderFactory) {
        installedProviderFactory = factory
    }

    companion object {
        private var instance: FirebaseAppCheck? = null

        /** The default app's App Check; like FirebaseApp.getInstance(), it throws before Firebase starts. */
        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseAppCheck {
            val app = FirebaseApp.getInstance()
            return instance?.takeIf { it.firebaseApp === app } ?: FirebaseAppCheck(app).also { instance = it }
        }
    }
}
