/*
 * Paints its text with a horizontal two-colour linear gradient across the view's width by
 * installing a shader on the text paint.
 */
package com.obrino.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Shader
import android.text.TextPaint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class GradientTextView(context: Context?, attrs: AttributeSet?) : AppCompatTextView(context!!, attrs) {

    private var paint: TextPaint? = null
    private var gradient: LinearGradient? = null

    /**
     * Rebuilds the shader for the current width, e.g. at 200 px the first colour sits at x = 0 and
     * the second at x = 200; CLAMP repeats the end colours outside that span.
     */
    private fun applyGradient() {
        val colors = intArrayOf(0xFF0085FF.toInt(), 0xFFD737FF.toInt())
        val positions = null // Gradient positions, set to null for default distribution
        gradient = LinearGradient(0f, 0f, width.toFloat(), 0f, colors, positions, Shader.TileMode.CLAMP)
        paint = getPaint()
        paint?.shader = gradient
    }

    override fun onDraw(canvas: Canvas) {
        // Covers a draw that arrives with no shader yet; afterwards onSizeChanged keeps the shader
        // in step with the width.
        if (gradient == null || paint == null) {
            applyGradient()
        }
        super.onDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        applyGradient()
    }
}
