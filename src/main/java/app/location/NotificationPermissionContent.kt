/*
 * Lays out the body of the notification permission card as a column holding a title and an
 * explanation from string resources. NotificationPermissionSingletons wraps it in a ColumnScope
 * lambda so a Card can use it as content, mirroring the location card.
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
import app.theme.sectionSpacerModifier
import app.theme.titleTextStyle
import com.fennofen.autopilot.driver.partner.rider.R

/**
 * Notification permission content card.
 *
 * Displays the notification permission explanation.
 */
@Composable
internal fun NotificationPermissionContent() {
    // Content is aligned top-start, and padding and size come from the shared cardContentModifier.
    Column(
        modifier = cardContentModifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The title alone carries defaultModifier, and its style is titleTextStyle, unlike the
        // body text.
        Text(
            text = stringResource(id = R.string.notification_title),
            modifier = defaultModifier,
            style = titleTextStyle,
        )

        // This card uses sectionSpacerModifier, while the location card uses itemSpacerModifier.
        Spacer(modifier = sectionSpacerModifier)

        // With no modifier, the message takes the column's width and wraps inside it.
        Text(
            text = stringResource(id = R.string.notification_msg),
            style = bodyTextStyle,
        )
    }
}
