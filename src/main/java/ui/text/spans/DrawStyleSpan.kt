package ui.text.spans

import android.graphics.Paint
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance

import n1.n2_2
import n1.o2_2
import n1.p0_2

import p1.f_2
import p1.i_2
import p1.j_2

class DrawStyleSpan(
    private val drawStyle: f_2
) : CharacterStyle(), UpdateAppearance {

    /**
     * A null paint is ignored. Only i_2 and j_2 change the paint; any other style leaves it as it
     * is.
     */
    override fun updateDrawState(textPaint: TextPaint?) {
        textPaint?.run {
            when (drawStyle) {
                i_2 -> {
                    style = Paint.Style.FILL
                }

                is j_2 -> {
                    style = Paint.Style.STROKE
                    strokeWidth = drawStyle.e()
                    strokeMiter = drawStyle.c()
                    strokeJoin = drawStyle.b().toStrokeJoin()
                    strokeCap = drawStyle.a().toStrokeCap()
                    // When d() is null, pathEffect is set to null, which clears any effect the
                    // paint already had.
                    pathEffect = drawStyle.d()?.run(p0_2::a)
                }

                else -> {}
            }
        }
    }

    /**
     * Unmatched values fall back to BUTT.
     */
    private fun Int.toStrokeCap(): Paint.Cap = when (this) {
        n2_2.b.a() -> Paint.Cap.BUTT
        n2_2.b.b() -> Paint.Cap.ROUND
        n2_2.b.c() -> Paint.Cap.SQUARE
        else -> Paint.Cap.BUTT
    }

    /**
     * Unmatched values fall back to MITER.
     */
    private fun Int.toStrokeJoin(): Paint.Join = when (this) {
        o2_2.b.b() -> Paint.Join.MITER
        o2_2.b.c() -> Paint.Join.ROUND
        o2_2.b.a() -> Paint.Join.BEVEL
        else -> Paint.Join.MITER
    }
}
