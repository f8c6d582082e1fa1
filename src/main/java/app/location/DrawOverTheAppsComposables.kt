package app.location

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.theme.bodyTextStyle
import app.theme.cardContentModifier
import app.theme.defaultModifier
import app.theme.itemSpacerModifier
import app.theme.titleTextStyle
import com.fennofen.autopilot.driver.partner.rider.R

/**
 * Object containing composable elements for the draw over the apps card.
 */
object DrawOverTheAppsComposables {
    /**
     * Composable content of the draw over the apps card.
     */
    private val content: @Composable ColumnScope.() -> Unit = {
        Column(modifier = cardContentModifier) {
            // The inner Column groups title and message under cardContentModifier, apart from the
            // Card's own column scope.
            Text(
                text = stringResource(id = R.string.draw_over_app_title),
                modifier = defaultModifier,
                style = titleTextStyle
            )

            Spacer(modifier = itemSpacerModifier)

            Text(
                text = stringResource(id = R.string.draw_over_app_msg),
                style = bodyTextStyle
            )
        }
    }

    /**
     * Returns the composable function for the content of the draw over the apps card.
     */
    fun getContent(): @Composable (ColumnScope.() -> Unit) {
        // Returns one shared lambda. Text is looked up through stringResource on each composition,
        // so a locale change shows up.
        return content
    }
}
