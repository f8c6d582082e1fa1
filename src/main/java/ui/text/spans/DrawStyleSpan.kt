package ui.text.spans

import android.graphics.Paint
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance

import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.asAndroidPathEffect

import androidx.compose.ui.graphics.drawscope.DrawStyle
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke

class DrawStyleSpan(
    private val drawStyle: DrawStyle
) : CharacterStyle(), UpdateAppearance {

    /**
     * A null paint is ignored. Only Fill and Stroke change the paint; any other style leaves it as it
     * is.
     */
    override fun updateDrawState(textPaint: TextPaint?) {
        textPaint?.run {
            when (drawStyle) {
                Fill -> {
                    style = Paint.Style.FILL
                }

                is Stroke -> {
                    style = Paint.Style.STROKE
                    strokeWidth = drawStyle.width
                    strokeMiter = drawStyle.miter
                    strokeJoin = drawStyle.join.toStrokeJoin()
                    strokeCap = drawStyle.cap.toStrokeCap()
                    // With no path effect on the stroke, pathEffect is set to null, which clears any effect the
                    // paint already had.
                    pathEffect = drawStyle.pathEffect?.run(PathEffect::asAndroidPathEffect)
                }

                else -> {}
            }
        }
    }

    /**
     * Unmatched values fall back to BUTT.
     */
    private fun StrokeCap.toStrokeCap(): Paint.Cap = when (this) {
        StrokeCap.Butt -> Paint.Cap.BUTT
        StrokeCap.Round -> Paint.Cap.ROUND
        StrokeCap.Square -> Paint.Cap.SQUARE
        else -> Paint.Cap.BUTT
    }

    /**
     * Unmatched values fall back to MITER.
     */
    private fun StrokeJoin.toStrokeJoin(): Paint.Join = when (this) {
        StrokeJoin.Miter -> Paint.Join.MITER
        StrokeJoin.Round -> Paint.Join.ROUND
        StrokeJoin.Bevel -> Paint.Join.BEVEL
        else -> Paint.Join.MITER
    }
}
