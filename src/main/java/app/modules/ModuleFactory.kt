package app.modules

import versioning.VersionChecker

// ============================================================================
// Factory Entry Point
// ============================================================================
fun createModuleFactory(
    coreModule: CoreModule,
    versionChecker: VersionChecker,
): ConfigurableModule =
    ConfigurableModuleImpl(
        coreModule = coreModule,
        versionChecker = versionChecker,
    )
