/*
 * Declares one accessor per module, so callers reach the navigation, config, session, UI and
 * storage modules through one component.
 */
package app.modules

import config.ConfigModule
import sessions.SessionModule
import sessions.StorageModule
import ui.NavigationModule
import ui.UiModule

interface CoreComponent {
    fun getNavigationModule(): NavigationModule
    fun getConfigModule(): ConfigModule
    fun getSessionModule(): SessionModule
    fun getUiModule(): UiModule
    fun getStorageModule(): StorageModule
}
