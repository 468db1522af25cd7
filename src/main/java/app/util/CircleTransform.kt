/*
 * Picasso transformation that crops the bitmap to a centred square, then paints that square
 * through a clamped shader as a circle onto a new bitmap of the same size; key gives Picasso a
 * cache key separate from untransformed images.
 */
package app.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import com.squareup.picasso.Transformation

/**
 * Crops a picture to the largest centred circle.
 */
class CircleTransform(private val context: Context) : Transformation {

    override fun transform(source: Bitmap): Bitmap {
        val size = minOf(source.width, source.height)
        // The longer side is split evenly, e.g. 300x200 gives size 200, x 50, y 0.
        val x = (source.width - size) / 2
        val y = (source.height - size) / 2
        val squared = Bitmap.createBitmap(source, x, y, size, size)
        // createBitmap can return the source itself when the square already covers it, and
        // recycling it then would free the bitmap used below.
        if (squared != source) source.recycle()
        // A bitmap can report no config; ARGB_8888 has alpha, so the corners outside the circle
        // stay transparent.
        val config = squared.config ?: Bitmap.Config.ARGB_8888
        val result = Bitmap.createBitmap(size, size, config)
        val paint = Paint().apply {
            shader = BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            isAntiAlias = true
        }
        val radius = size / 2f
        Canvas(result).drawCircle(radius, radius, radius, paint)
        squared.recycle()
        return result
    }

    override fun key(): String = "circle"
}
