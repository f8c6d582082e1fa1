/*
 * Wraps NotificationPermissionContent in one shared ColumnScope lambda, the shape a Card's content
 * parameter expects.
 */
package app.location

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

object NotificationPermissionSingletons {
    val content: @Composable (ColumnScope.() -> Unit) = {
        NotificationPermissionContent()
    }
}
