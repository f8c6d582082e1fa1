/*
 * Shows a screen that asks the user for background location permission and moves on once it is
 * granted. Tapping the button launches a system permission request, and its result comes back to a
 * callback built with rememberLauncherForActivityResult. A grant calls navigateToNext. A denial
 * shows a snackbar, and the message depends on how many denials the attempts counter has seen. The
 * Scaffold's SnackbarHost displays those messages above a scrollable column holding a title, an
 * illustration, an information card and the button.
 */
package app.location

import android.Manifest
import android.annotation.SuppressLint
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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
import app.theme.titleTextStyle
import com.fennofen.autopilot.driver.partner.rider.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * ACCESS_BACKGROUND_LOCATION is a constant from a newer API level that gets inlined, so the lint
 * check for inlined API use is suppressed here.
 */
@SuppressLint("InlinedApi")
@Composable
fun LocationInBackground(navigateToNext: () -> Unit) {
    // Counts denials and is kept across recompositions by remember; the callback both reads it and
    // increments it.
    var attempts by remember { mutableStateOf(0) }
    val snackbarHostState = remember { SnackbarHostState() }
    // The permission result always arrives in this callback, never at the button, so every outcome
    // of a request is handled here.
    val permissionLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                // Navigation happens only after the system reports a grant, whether the dialog was
                // shown or the permission was already held.
                navigateToNext()
            } else {
                // Permission denied
                if (attempts > 2) {
                    // showSnackbar is a suspend function, so it cannot run directly in the
                    // non-suspending result callback and is launched on the main dispatcher.
                    CoroutineScope(Dispatchers.Main).launch {
                        snackbarHostState.showSnackbar("Please provide location All the time permission in your device settings to enable background location access.")
                    }
                } else {
                    // The counter starts at 0, so denials one to three take this branch and raise
                    // it to 3, and each shows the short request message. From the fourth denial
                    // on, attempts > 2 holds and the message pointing to device settings is shown
                    // instead.
                    attempts += 1
                    CoroutineScope(Dispatchers.Main).launch {
                        snackbarHostState.showSnackbar("Provide background location permission to enable continuous location tracking.")
                    }
                }
            }
        }
    // The Unit key makes the breadcrumb get recorded once each time the screen enters composition,
    // not on every recomposition.
    LaunchedEffect(Unit ){
        Traces.addBreadcrumb("Screen: LocationInBackground")
    }
    // The Scaffold owns the SnackbarHost bound to snackbarHostState, so messages shown from the
    // permission callback appear here with 16 dp padding.
    Scaffold(
        snackbarHost                                            = {
            SnackbarHost(
                hostState                                       = snackbarHostState,
                modifier                                        = Modifier.padding(16.dp),
            ) { data ->
                Snackbar(snackbarData = data)
            }
        },
    ) { innerPadding ->
        Column(
            modifier                                            = Modifier
                .verticalScroll(rememberScrollState())
                .fillMaxSize()
                .padding(start = 20.dp, top = 10.dp, end = 20.dp, bottom = 10.dp),
        ) {
            Text(
                text                                            = stringResource(R.string.step2),
                modifier                                        = Modifier.fillMaxWidth(),
                style                                           = titleTextStyle,
            )
            Spacer(modifier = itemSpacerModifier)
            Image(
                bitmap                                          = ImageBitmap.imageResource(R.drawable.location_background),
                contentDescription                              = "",
                modifier                                        = Modifier.aspectRatio(4f / 3f),
            )
            Spacer(modifier = itemSpacerModifier)
            // Spaces the information card and the Allow button 20 dp apart.
            Column(
                modifier                                        = defaultModifier.fillMaxHeight(),
                verticalArrangement                             = Arrangement.spacedBy(20.dp),
            ) {
                Card(
                    modifier                                    = defaultModifier,
                    colors                                      = CardDefaults.cardColors(containerColor = cardBackgroundColor),
                    elevation                                   = CardDefaults.cardElevation(defaultElevation = 10.dp),
                    content                                     = LocationInBackgroundComposables.getCardContent(),
                )
                // Each tap starts a new request, and its outcome goes to the callback above.
                PrimaryButton(stringResource(R.string.allow)) {
                    permissionLauncher.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                }
            }
        }
    }
}
