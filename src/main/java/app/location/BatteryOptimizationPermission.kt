/*
 * Shows a step screen that asks the user to exempt the app from battery optimization, and moves on
 * only once the system reports that the exemption is in place. Tapping the allow button sends a
 * system settings request through an activity-result launcher. When that activity returns, the
 * callback asks PermissionHelper for the current exemption state and calls navigateToNext only if
 * it holds. A breadcrumb is recorded when the screen first enters composition. The explanatory
 * card body comes from BatteryOptimizationComposables.
 */
package app.location

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.components.PrimaryButton
import app.helper.PermissionHelper
import app.log.Traces
import app.theme.cardBackgroundColor
import app.theme.defaultModifier
import app.theme.stepTextStyle
import app.theme.itemSpacerModifier
import app.theme.sectionSpacerModifier
import com.fennofen.autopilot.driver.partner.rider.R

/**
 * Composable function to handle battery optimization permission.
 *
 * @param navigateToNext Callback to navigate to the next screen.
 */
@SuppressLint("BatteryLife", "InlinedApi")
@Composable
fun BatteryOptimizationPermission(navigateToNext: () -> Unit) {
    val context = LocalContext.current
    // Launcher for the settings activity to request battery optimization exemption
    val settingsActivityLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) {
        // The result code from the settings activity is ignored and the exemption is queried
        // directly. If the user declines or dismisses the dialog, nothing happens and they stay on
        // this screen to tap allow again.
        if (PermissionHelper.isIgnoringBatteryOptimizations(context)) {
            navigateToNext()
        }
    }
    // Keyed on Unit, this effect runs once each time the screen enters composition and not on
    // every recomposition, so the breadcrumb is not repeated.
    LaunchedEffect(Unit) {
        Traces.addBreadcrumb("Screen: BatteryOptimizationPermission")
    }

    // Layout for the battery optimization permission request
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = 20.dp, end = 20.dp, top = 10.dp, bottom = 10.dp)
    ) {
        // Title text for the permission request
        Text(
            text = stringResource(id = R.string.step4),
            modifier = Modifier
                .fillMaxWidth(),
            style = stepTextStyle
        )

        Spacer(modifier = sectionSpacerModifier)

        // The 4:3 aspect ratio takes the image's height from the width it is given. For example,
        // 320 dp of width gives 240 dp of height.
        Image(
            bitmap = ImageBitmap.imageResource(id = R.drawable.location_permission_img),
            contentDescription = "",
            modifier = Modifier.aspectRatio(1.3333334f)
        )

        Spacer(modifier = itemSpacerModifier)

        // fillMaxHeight makes this column take the height left below the image. SpaceBetween then
        // keeps the card at the top of that space and the button at the bottom.
        Column(
            modifier = defaultModifier.fillMaxHeight(),
            verticalArrangement = Arrangement.SpaceBetween
        ) {
            // Card with the battery optimization explanation
            Card(
                modifier = defaultModifier,
                colors = CardDefaults.cardColors(containerColor = cardBackgroundColor),
                elevation = CardDefaults.cardElevation(defaultElevation = 10.dp),
                content = BatteryOptimizationComposables.getContent()
            )

            // Allow button to request battery optimization exemption
            PrimaryButton(stringResource(id = R.string.allow), {
                val intent = Intent()
                intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                // The data URI names this app's own package, so the system dialog asks about this
                // app only. The BatteryLife lint warning about this settings action is suppressed
                // on the function.
                intent.data = Uri.parse("package:" + context.packageName)
                // Launching through the remembered launcher rather than calling startActivity is
                // what makes the result callback above run when the settings screen closes.
                settingsActivityLauncher.launch(intent)
            })
        }
    }
}
