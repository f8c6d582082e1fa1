/*
 * Chooses the first screen by awaiting AppUtil.isLoggedIn() in the lifecycle scope, then opens
 * ConfigurationWizardActivity when true or MainActivity otherwise.
 */
package com.fennofen.autopilot.driver.partner.rider.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.helper.AppUtil
import kotlinx.coroutines.launch

class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        lifecycleScope.launch {
            val isLoggedIn = AppUtil.isLoggedIn()
            // The two flags together replace the whole task with the chosen screen, so Back cannot
            // return to this one.
            startActivity(Intent(this@SplashActivity, if (isLoggedIn) ConfigurationWizardActivity::class.java else MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }
    }
}
