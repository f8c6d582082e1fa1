// Stand-in for the Embrace Android SDK's remote configuration (not served). app.config only
// names the type.
package io.embrace.android.embracesdk.internal.config.remote

class RemoteConfig
