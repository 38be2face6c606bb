/*
 * Before the image view draws its picture, onDraw clips the canvas to a rounded rectangle the size
 * of the view, so the corners of the image are cut off.
 */
package com.ralmemex.dep.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view that clips its picture to a rectangle with rounded corners.
 */
class RoundRectCornerImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * In pixels, not dp, so the corners look smaller on denser screens.
     */
    private val radius = 18.0f
    private val path = Path()
    private val rect = RectF()

    override fun onDraw(canvas: Canvas) {
        // The rectangle and path are rebuilt on every draw so they follow size changes, while
        // reusing the same objects avoids allocating during drawing.
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        path.reset()
        path.addRoundRect(rect, radius, radius, Path.Direction.CW)
        canvas.clipPath(path)
        super.onDraw(canvas)
    }
}
