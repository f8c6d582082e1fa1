/*
 * Implements CoreComponent by exposing its six constructor arguments as they are and by building
 * each of five modules on the first call to its getter; every later call returns that same
 * instance.
 */
package app.modules

import config.ConfigModule
import sessions.SessionModule
import sessions.StorageModule
import settings.ConfigService
import ui.NavigationModule
import ui.UiModule
import versioning.VersionChecker

/**
 * Holds the modules it was built from and makes each of its own modules once, on first use.
 */
class CoreComponentImpl(
    val initModule: InitModule,
    val openTelemetryModule: OpenTelemetryModule,
    val configService: ConfigService,
    val workerThreadModule: WorkerModule,
    val versionChecker: VersionChecker,
    val featureModule: FeatureModule,
) : CoreComponent {
    /**
     * by lazy defaults to synchronized initialisation, so concurrent first calls still create only
     * one module.
     */
    private val navigation by lazy { NavigationModule() }
    private val config by lazy { ConfigModule() }
    private val session by lazy { SessionModule() }
    private val ui by lazy { UiModule() }
    private val storage by lazy { StorageModule() }

    override fun getNavigationModule(): NavigationModule = navigation
    override fun getConfigModule(): ConfigModule = config
    override fun getSessionModule(): SessionModule = session
    override fun getUiModule(): UiModule = ui
    override fun getStorageModule(): StorageModule = storage
}
