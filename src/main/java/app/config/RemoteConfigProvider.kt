/*
 * Supplies a remote config and a local config, either of which may be null.
 */
package app.config

import local.LocalConfig
import io.embrace.android.embracesdk.internal.config.remote.RemoteConfig

public interface RemoteConfigProvider {
    public fun getRemoteConfig(): RemoteConfig?
    public fun getLocalConfig(): LocalConfig?
}
