package app.configwizard

import androidx.compose.runtime.Composable

object ConfigWizardSingletons {
    // Composable content that shows the configuration wizard.
    val wizardContent: @Composable () -> Unit = {
        ConfigWizardContent()
    }
}
