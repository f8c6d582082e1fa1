/*
 * Checks that DrawStyleSpan copies a Compose DrawStyle onto an Android TextPaint: a Stroke sets
 * stroke style, width, cap, join and a path effect, and Fill turns the same paint back to fill.
 */
package ui.text.spans

import android.graphics.Paint
import android.text.TextPaint
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DrawStyleSpanTest {
    @Test
    fun spanSetsStrokeOrFill() {
        val paint = TextPaint()
        val dash = PathEffect.dashPathEffect(floatArrayOf(4f, 2f))
        DrawStyleSpan(Stroke(width = 3f, miter = 5f, cap = StrokeCap.Round, join = StrokeJoin.Bevel, pathEffect = dash))
            .updateDrawState(paint)
        assertEquals(Paint.Style.STROKE, paint.style)
        assertEquals(3f, paint.strokeWidth, 0f)
        assertEquals(Paint.Cap.ROUND, paint.strokeCap)
        assertEquals(Paint.Join.BEVEL, paint.strokeJoin)
        assertNotNull(paint.pathEffect)

        // Reusing the stroked paint shows that Fill sets the style itself instead of relying on a
        // new paint's default FILL.
        DrawStyleSpan(Fill).updateDrawState(paint)
        assertEquals(Paint.Style.FILL, paint.style)
    }
}
