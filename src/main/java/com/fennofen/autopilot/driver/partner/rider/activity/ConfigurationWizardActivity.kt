/*
 * Activity whose only work is to show the configuration wizard's Compose content, which is kept in
 * ConfigWizardSingletons.
 */
package com.fennofen.autopilot.driver.partner.rider.activity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import app.configwizard.ConfigWizardSingletons

class ConfigurationWizardActivity : AppCompatActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
         setContent (content = ConfigWizardSingletons.wizardContent)
    }
}
