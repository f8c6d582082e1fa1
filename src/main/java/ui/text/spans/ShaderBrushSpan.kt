package ui.text.spans

import android.graphics.Shader
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance

import m1.l_2

import n1.j2_2

import p2.h_2

internal class ShaderBrushSpan(
    private val shaderBrush: j2_2,
    private val alpha: Float
) : CharacterStyle(), UpdateAppearance {
    private var lastSize: Long = l_2.b.a()
    private var cachedShader: Pair<l_2, Shader>? = null

    fun setSize(size: Long) {
        lastSize = size
    }

    override fun updateDrawState(tp: TextPaint) {
        h_2.a(tp, alpha)
        // Until setSize gives a size other than l_2.b.a(), only alpha is applied and the paint's
        // shader is left untouched.
        if (lastSize == l_2.b.a()) return
        // Reuse the cached shader only if it was created for the current size
        val shader = cachedShader
            ?.let { (size, shader) ->
                shader.takeIf { l_2.f(size.m(), lastSize) }
            } ?: shaderBrush.b(lastSize)
        tp.shader = shader
        // The pair is rewritten on every draw, so it always holds the last applied size.
        cachedShader = l_2.c(lastSize) to shader
    }
}
