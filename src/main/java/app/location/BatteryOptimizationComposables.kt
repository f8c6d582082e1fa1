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
 * Object containing composable elements for the battery optimization card.
 */
object BatteryOptimizationComposables {
    /**
     * Composable content of the battery optimization card.
     */
    private val content: @Composable ColumnScope.() -> Unit = {
        Column(modifier = cardContentModifier) {
            // Wrapped in its own Column so cardContentModifier applies to the title and message
            // together.
            Text(
                text = stringResource(id = R.string.battery_opti_title),
                modifier = defaultModifier,
                style = titleTextStyle
            )

            Spacer(modifier = itemSpacerModifier)

            Text(
                text = stringResource(id = R.string.battery_opti_msg),
                style = bodyTextStyle
            )
        }
    }

    /**
     * Returns the composable function for the content of the battery optimization card.
     */
    fun getContent(): @Composable (ColumnScope.() -> Unit) {
        // The lambda is created once with the object, so every call returns the same instance.
        // Strings are still resolved at composition and follow the current configuration.
        return content
    }
}
