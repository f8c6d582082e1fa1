/*
 * Draws a Material 3 button that spans its parent's width, with 10 dp of vertical padding and its
 * container colour taken from the theme's buttonColor, and shows the given text; a click calls
 * onClick directly, and the button keeps no state of its own.
 */
package app.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.theme.buttonColor

/**
 * The wizard's full-width button, such as Allow.
 */
@Composable
fun PrimaryButton(text: String, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp),
        colors = ButtonDefaults.buttonColors(containerColor = buttonColor)
    ) {
        Text(text = text)
    }
}
