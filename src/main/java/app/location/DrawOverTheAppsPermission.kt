/*
 * Shows the step screen that asks for the display-over-other-apps permission and moves on once it
 * is granted. A text, an image and a card explain the step, and an Allow button opens the system
 * overlay settings through an activity-result launcher. When that settings activity returns, the
 * launcher callback checks Settings.canDrawOverlays and calls navigateToNext only if it now
 * reports true. Otherwise the screen stays put and the user can tap Allow again. A breadcrumb is
 * logged when the screen enters composition.
 */
package app.location

import android.content.Intent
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.components.PrimaryButton
import app.log.Traces
import app.theme.bodyTextStyle
import app.theme.buttonColor
import app.theme.defaultModifier
import app.theme.itemSpacerModifier
import app.theme.sectionSpacerModifier
import com.fennofen.autopilot.driver.partner.rider.R

/**
 * Display over other apps permission screen.
 *
 * @param navigateToNext Callback to navigate after permission is granted
 */
@Composable
fun DrawOverTheAppsPermission(navigateToNext: () -> Unit) {
    // The result callback passes this context to Settings.canDrawOverlays.
    val ctx = LocalContext.current
    // Re-checks the overlay permission when returning from the settings screen.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) {
        // The ActivityResult itself is ignored and only the live permission state decides, so a
        // cancelled or denied trip to settings leaves this screen in place.
        if (Settings.canDrawOverlays(ctx)) {
            navigateToNext()
        }
    }

    // Keyed on Unit, so the breadcrumb is sent once each time the screen enters composition, not
    // on every recomposition.
    LaunchedEffect(Unit) {
        Traces.addBreadcrumb("Screen: DrawOverTheAppsPermission")
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = 20.dp, top = 10.dp, end = 20.dp, bottom = 10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(id = R.string.step5),
            modifier = Modifier.fillMaxWidth(),
            style = bodyTextStyle,
        )

        Spacer(modifier = itemSpacerModifier)

        // Height follows width through the ratio: for example, 360dp wide gives 270dp tall.
        Image(
            bitmap = ImageBitmap.imageResource(id = R.drawable.location_permission_img),
            contentDescription = "",
            modifier = Modifier.aspectRatio(1.3333334f)
        )

        Spacer(modifier = sectionSpacerModifier)

        // Fills the height left under the image, and SpaceBetween then pins the card to its top
        // and the Allow button to its bottom.
        Column(
            modifier = defaultModifier.fillMaxHeight(),
            verticalArrangement = Arrangement.SpaceBetween,
        ) {
            Card(
                modifier = defaultModifier,
                colors = CardDefaults.cardColors(containerColor = buttonColor),
                elevation = CardDefaults.cardElevation(defaultElevation = 10.dp),
                content = DrawOverTheAppsComposables.getContent(),
            )

            // Tapping Allow opens settings even when the permission is already granted, and
            // navigation waits for the return from that activity.
            PrimaryButton(
                text = stringResource(id = R.string.allow),
                onClick = {
                    val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                    launcher.launch(intent)
                }
            )
        }
    }
}
