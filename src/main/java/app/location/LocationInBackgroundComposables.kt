/*
 * Holds two composable lambdas for the background-location step. One draws a Material 3 snackbar
 * with 8 dp of padding. The other is a card body whose title and message are separated by a
 * section spacer. Each lambda is stored once in a private property and returned by a getter, so
 * every caller gets the same instance.
 */
package app.location

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.theme.bodyTextStyle
import app.theme.cardContentModifier
import app.theme.defaultModifier
import app.theme.sectionSpacerModifier
import app.theme.titleTextStyle
import com.fennofen.autopilot.driver.partner.rider.R

/**
 * Object containing composable functions and elements related to location in background.
 */
object LocationInBackgroundComposables {

    /**
     * Composable snackbar content in the location in background scenario.
     */
    private val snackbarContent: @Composable (SnackbarData) -> Unit = { snackbarData ->
        Snackbar(snackbarData = snackbarData, modifier = Modifier.padding(8.dp))
    }

    /**
     * Returns the stored lambda, which draws whatever SnackbarData it is given as a standard
     * Snackbar inside 8 dp of padding.
     */
    fun getSnackbarContent(): @Composable (SnackbarData) -> Unit {
        return snackbarContent
    }

    /**
     * Composable content of the card in the location in background scenario.
     */
    private val cardContent: @Composable ColumnScope.() -> Unit = {
        Column(modifier = cardContentModifier) {
            Text(
                text = stringResource(id = R.string.loc_background_title),
                modifier = defaultModifier,
                style = titleTextStyle
            )

            // This uses the larger section spacer between title and message, where the battery and
            // draw-over cards use the item spacer.
            Spacer(modifier = sectionSpacerModifier)

            Text(
                text = stringResource(id = R.string.location_background),
                style = bodyTextStyle
            )
        }
    }

    /**
     * The ColumnScope receiver lets this lambda be passed as a Card's content, in the same way the
     * battery screen passes its own card body.
     */
    fun getCardContent(): @Composable ColumnScope.() -> Unit {
        return cardContent
    }
}
