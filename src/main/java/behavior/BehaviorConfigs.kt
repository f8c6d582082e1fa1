/*
 * Thirteen empty interfaces; an implementer owes no members, and one class may implement several.
 */
package behavior

// The settings groups of an EmbraceConfig, one per area.

interface AnalyticsConfig

interface AnrConfig

interface AppConfig

interface BehaviorConfig

interface DataCaptureConfig

interface LogConfig

interface NetworkConfig

interface PrivacyConfig

interface SessionConfig

interface SignalConfig

interface SpanConfig

interface StartupConfig

interface TraceConfig
