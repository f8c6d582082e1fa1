// Stand-in for Firebase App Check's Play Integrity provider (not served): Play Integrity attests
// only on a device with Google Play, so this factory just names the provider.
package com.google.firebase.appcheck.playintegrity

import com.google.firebase.appcheck.AppCheckProviderFactory

/**
 * Has no create method, which the SDK's factory uses to make providers.
 */
class PlayIntegrityAppCheckProviderFactory private constructor() : AppCheckProviderFactory {
    companion object {
        private val INSTANCE = PlayIntegrityAppCheckProviderFactory()

        @JvmStatic
        fun getInstance(): PlayIntegrityAppCheckProviderFactory = INSTANCE
    }
}
