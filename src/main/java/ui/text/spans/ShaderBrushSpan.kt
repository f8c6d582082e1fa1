package ui.text.spans

import android.graphics.Shader
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance

import androidx.compose.ui.geometry.Size

import androidx.compose.ui.graphics.ShaderBrush

import kotlin.math.roundToInt

internal class ShaderBrushSpan(
    private val shaderBrush: ShaderBrush,
    private val alpha: Float
) : CharacterStyle(), UpdateAppearance {
    private var lastSize: Long = Size.Unspecified.packedValue
    private var cachedShader: Pair<Size, Shader>? = null

    fun setSize(size: Long) {
        lastSize = size
    }

    override fun updateDrawState(tp: TextPaint) {
        // The alpha is a 0..1 fraction; the paint takes 0..255.
        if (!alpha.isNaN()) tp.alpha = (alpha.coerceIn(0f, 1f) * 255).roundToInt()
        // Until setSize gives a size other than Size.Unspecified, only alpha is applied and the paint's
        // shader is left untouched.
        if (lastSize == Size.Unspecified.packedValue) return
        // Reuse the cached shader only if it was created for the current size
        val shader = cachedShader
            ?.let { (size, shader) ->
                shader.takeIf { size.packedValue == lastSize }
            } ?: shaderBrush.createShader(Size(lastSize))
        tp.shader = shader
        // The pair is rewritten on every draw, so it always holds the last applied size.
        cachedShader = Size(lastSize) to shader
    }
}
