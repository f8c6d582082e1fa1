/*
 * Lays out the body of the location permission card as a column holding a title and an explanation
 * from string resources. LocationPermissionSingletons wraps it in a ColumnScope lambda so that a
 * Card can take it as content.
 */
package app.location

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import app.theme.bodyTextStyle
import app.theme.cardContentModifier
import app.theme.defaultModifier
import app.theme.itemSpacerModifier
import app.theme.titleTextStyle
import com.fennofen.autopilot.driver.partner.rider.R

/**
 * Location permission content card.
 *
 * Displays the location permission explanation.
 */
@Composable
internal fun LocationPermissionContent() {
    // Content sits top-start inside the padding and size set by cardContentModifier.
    Column(
        modifier = cardContentModifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Only the title gets defaultModifier, so it and the message below can size differently.
        Text(
            text = stringResource(id = R.string.location_title),
            modifier = defaultModifier,
            style = titleTextStyle,
        )

        // The location card uses itemSpacerModifier, while the notification card uses sectionSpacerModifier.
        Spacer(modifier = itemSpacerModifier)

        // With no modifier, the message wraps to the column's width.
        Text(
            text = stringResource(id = R.string.location_msg),
            style = bodyTextStyle,
        )
    }
}
