package app.location

import android.Manifest
import android.content.Intent
import android.os.Build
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
import app.log.Traces
import app.theme.cardBackgroundColor
import app.theme.defaultModifier
import app.theme.itemSpacerModifier
import app.theme.sectionSpacerModifier
import app.theme.stepTextStyle
import com.fennofen.autopilot.driver.partner.rider.R

/**
 * Same flow as the location screen, but for the notification permission. The caller's
 * navigateToNext runs after a grant, or below Android 13 on return from the notification settings.
 */
@Composable
fun NotificationPermission(
	navigateToNext: () -> Unit,
) {
	// The result callbacks are the only path forward from this screen. Pressing the button alone
	// never navigates.
	val launcher = rememberLauncherForActivityResult(
		contract = ActivityResultContracts.RequestPermission(), onResult = { granted ->
			if (granted) {
				// A denial leaves the user on this screen with the button still active, so the
				// request can be made again.
				navigateToNext()
			}
		})
	// On return from the settings the wizard checks again and stays here while they are still off
	val context = LocalContext.current
	val settingsLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
		navigateToNext()
	}
	// The key never changes, so the breadcrumb is logged once per entry into composition rather
	// than on each recomposition.
	LaunchedEffect(Unit) {
		Traces.addBreadcrumb("Screen: NotificationPermission")
	}
	Column(
		modifier = Modifier
			.fillMaxSize()
			.padding(start = 20.dp, top = 10.dp, end = 20.dp, bottom = 10.dp)
	) {
		Text(
			stringResource(id = R.string.step3),
			modifier = Modifier.fillMaxWidth(),
			style = stepTextStyle
		)
		Spacer(itemSpacerModifier)
		Image(
			bitmap = ImageBitmap.imageResource(id = R.drawable.location_permission_img),
			contentDescription = "",
			modifier = Modifier.aspectRatio(4f / 3f)
		)
		Spacer(sectionSpacerModifier)
		Column(
			modifier = defaultModifier.fillMaxHeight(),
			verticalArrangement = Arrangement.Center
		) {
			Card(
				modifier = defaultModifier,
				colors = CardDefaults.cardColors(containerColor = cardBackgroundColor),
				elevation = CardDefaults.cardElevation(defaultElevation = 10.dp),
				content = NotificationPermissionSingletons.content
			)
			PrimaryButton(stringResource(R.string.allow)) {
				// The notification permission only exists from Android 13 on; before that,
				// notifications are turned on in the app's notification settings
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
				} else {
					settingsLauncher.launch(Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
						.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName))
				}
			}
		}
	}
}
