package app.modules

import versioning.VersionChecker

/**
 * A ConfigurableModule over the core module and version checker it was made with.
 */
class ConfigurableModuleImpl(
    val coreModule: CoreModule,
    val versionChecker: VersionChecker,
) : ConfigurableModule
