/*
 * Builds a CoreComponent by passing its six dependencies by name into CoreComponentImpl and
 * returning the result typed as the interface.
 */
package app.modules

import settings.ConfigService
import versioning.VersionChecker

/**
 * Callers see only the CoreComponent interface, not the implementing class.
 */
fun createComponent(
    initModule: InitModule,
    openTelemetryModule: OpenTelemetryModule,
    configService: ConfigService,
    workerThreadModule: WorkerModule,
    versionChecker: VersionChecker,
    featureModule: FeatureModule,
): CoreComponent =
    CoreComponentImpl(
        initModule = initModule,
        openTelemetryModule = openTelemetryModule,
        configService = configService,
        workerThreadModule = workerThreadModule,
        versionChecker = versionChecker,
        featureModule = featureModule,
    )
