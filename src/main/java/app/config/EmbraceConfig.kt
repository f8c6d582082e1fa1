package app.config

import java.io.Closeable
import behavior.AnrConfig
import behavior.AnalyticsConfig
import behavior.AppConfig
import behavior.BehaviorConfig
import behavior.DataCaptureConfig
import behavior.LogConfig
import behavior.NetworkConfig
import behavior.PrivacyConfig
import behavior.SessionConfig
import behavior.SignalConfig
import behavior.SpanConfig
import behavior.StartupConfig
import behavior.TraceConfig
import storage.StorageConfig

/**
 * Defines the SDK configuration settings.
 */
public interface EmbraceConfig : Closeable {

    /**
     * Establishes whether the SDK is enabled or not.
     */
    public fun isEnabled(): Boolean

    /**
     * Adds a listener that observes changes in the config.
     */
    public fun addConfigListener(configListener: () -> Unit)

    /**
     * Indicates whether the SDK is enabled remotely or not.
     */
    public fun isEnabledRemotely(): Boolean

    /**
     * Indicates whether telemetry is enabled.
     */
    public fun isTelemetryEnabled(): Boolean

    /**
     * Each property groups the settings for one area, so a caller depends only on the group it
     * reads. Because the interface extends Closeable, whoever owns an implementation must close it
     * when done.
     */
    public val analyticsConfig: AnalyticsConfig
    public val anrConfig: AnrConfig
    public val appConfig: AppConfig
    public val behaviorConfig: BehaviorConfig
    public val sessionConfig: SessionConfig
    public val logConfig: LogConfig
    public val spanConfig: SpanConfig
    public val dataCaptureConfig: DataCaptureConfig
    public val networkConfig: NetworkConfig
    public val traceConfig: TraceConfig
    public val privacyConfig: PrivacyConfig
    public val signalConfig: SignalConfig
    public val storageConfig: StorageConfig
    public val startupConfig: StartupConfig
}
