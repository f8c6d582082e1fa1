/*
 * Top-level values shared by the wizard's composables, so one edit here restyles every screen.
 * Modifiers are immutable chains: a caller that appends to defaultModifier gets a new modifier,
 * and the shared one is left unchanged. The spacer modifiers fix only a height and leave the width
 * unset.
 */
package app.theme

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The one look of the permission wizard: its text styles, modifiers and colours.
 */

// The "Step n" line at the top of each screen.
val stepTextStyle = TextStyle(fontSize = 22.sp, fontWeight = FontWeight.Bold, color = Color(0xFF1B1B1F))

// A card's title.
val titleTextStyle = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.SemiBold, color = Color(0xFF1B1B1F))

// A card's message.
val bodyTextStyle = TextStyle(fontSize = 15.sp, color = Color(0xFF44474F))

val cardBackgroundColor = Color(0xFFF3F5FA)

/**
 * The container colour that PrimaryButton hands to ButtonDefaults.buttonColors.
 */
val buttonColor = Color(0xFF1A56DB)

// Full width, for titles, cards and the column that holds them.
val defaultModifier = Modifier.fillMaxWidth()

// Inside a card, around its title and message.
val cardContentModifier = Modifier.fillMaxWidth().padding(16.dp)

// Between two items, such as a title and its message.
val itemSpacerModifier = Modifier.height(10.dp)

// Between two sections of a screen, and between a card's title and message where more room is wanted.
val sectionSpacerModifier = Modifier.height(20.dp)
