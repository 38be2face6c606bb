/*
 * Reserves a fixed leading margin on every line of the span and paints a round bullet into it
 * beside the span's first line only.
 */
package com.ralmemex.dep.util

import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.Spanned
import android.text.style.LeadingMarginSpan

/**
 * Draws a filled bullet of bulletRadius in color before the first line of the span, followed by
 * gapWidth of space.
 */
class ImprovedBulletSpan(val bulletRadius: Int, val gapWidth: Int, val color: Int) : LeadingMarginSpan {

    override fun getLeadingMargin(first: Boolean): Int {
        // Every line gets the same margin, first or not. For example, radius 6 and gap 10 indent
        // each line by 22 px.
        return 2 * bulletRadius + gapWidth
    }

    override fun drawLeadingMargin(
        canvas: Canvas, paint: Paint, x: Int, dir: Int, top: Int, baseline: Int, bottom: Int,
        text: CharSequence, start: Int, end: Int, first: Boolean, layout: Layout?
    ) {
        // Later lines of the same span keep the indent but get no bullet.
        if ((text as Spanned).getSpanStart(this) == start) {
            val oldStyle = paint.style
            val oldColor = paint.color
            paint.style = Paint.Style.FILL
            paint.color = color
            // The centre sits one radius from x in the direction of text, so the dot falls inside
            // the margin for dir 1 and dir -1. The paint's style and color are restored so the
            // text draws as before.
            canvas.drawCircle(x + dir * bulletRadius.toFloat(), (top + bottom) / 2f, bulletRadius.toFloat(), paint)
            paint.style = oldStyle
            paint.color = oldColor
        }
    }
}
