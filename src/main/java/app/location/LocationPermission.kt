/*
 * Shows the first setup step, which asks for precise location access, and calls the caller's
 * navigateToNext only after that access is granted. The screen stacks a step title, an
 * illustration, and a card with a button. Pressing the button starts the system permission
 * request, and its result callback is the only way forward.
 */
package app.location

import android.Manifest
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
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.components.PrimaryButton
import app.log.Traces
import app.theme.cardBackgroundColor
import app.theme.defaultModifier
import app.theme.itemSpacerModifier
import app.theme.stepTextStyle
import com.fennofen.autopilot.driver.partner.rider.R

@Composable
fun LocationPermission(
	navigateToNext: () -> Unit,
) {

	// The launcher has to be registered during composition, not inside the click handler. A denial
	// returns false and leaves the user here to press the button again.
	val launcher = rememberLauncherForActivityResult(
		contract = ActivityResultContracts.RequestPermission(), onResult = { granted ->
			if (granted) {
				navigateToNext()
			}
		})
	// Keyed on Unit, so the breadcrumb is logged once each time the screen enters composition, not
	// on every recomposition.
	LaunchedEffect(Unit) {
		Traces.addBreadcrumb("Screen: LocationPermission")
	}

	Column(
		modifier = Modifier
			.fillMaxSize()
			.fillMaxHeight()
			.padding(start = 20.dp, top = 10.dp, end = 20.dp, bottom = 10.dp)
	) {
		Text(stringResource(R.string.step1), modifier = Modifier.fillMaxWidth(), style = stepTextStyle)
		Spacer(itemSpacerModifier)
		Image(
			bitmap = ImageBitmap.imageResource(id = R.drawable.location_permission_img),
			contentDescription = "",
			modifier = Modifier.aspectRatio(4f / 3f)
		)
		Spacer(itemSpacerModifier)
		// Fills the height left below the image and centres the card and button vertically in it.
		Column(
			modifier = defaultModifier.fillMaxHeight(),
			verticalArrangement = Arrangement.Center
		) {
			Card(
				modifier = defaultModifier,
				colors = CardDefaults.cardColors(containerColor = cardBackgroundColor),
				elevation = CardDefaults.cardElevation(defaultElevation = 10.dp),
				content = LocationPermissionSingletons.content
			)
			PrimaryButton(stringResource(R.string.allow)) {
				launcher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
			}
		}
	}

}
