/*
 * Image span that centers its drawable vertically on the text's font. getSize widens the line's
 * ascent and descent so the drawable fits around the font's middle, and draw shifts the canvas so
 * the drawable's middle sits on that point.
 */
package app.it23.arrange.view

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

class CenteredImageSpan(drawable: Drawable) : ImageSpan(drawable) {
    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        val drawable = drawable

        canvas.save()

        val fontMetricsInt: Paint.FontMetricsInt = paint.getFontMetricsInt()
        // y is the baseline. With ascent -20 and descent 6, this gives y + 6 - 13 = y - 7, the
        // middle of the glyph box.
        val centerY = y + fontMetricsInt.descent - (fontMetricsInt.descent - fontMetricsInt.ascent) / 2
        val transY = centerY - (drawable.bounds.bottom - drawable.bounds.top) / 2

        canvas.translate(x, transY.toFloat())
        drawable.draw(canvas)
        canvas.restore()

    }

    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fontMetricsInt: Paint.FontMetricsInt?
    ): Int {
        val drawable = drawable
        val rect = drawable.bounds
        if (fontMetricsInt != null) {
            val fmPaint: Paint.FontMetricsInt = paint.getFontMetricsInt()
            val fontHeight = fmPaint.descent - fmPaint.ascent
            val centerY = fmPaint.ascent + fontHeight / 2

            val drawableHeight = rect.bottom - rect.top
            // The metrics are set evenly about the font center, so a drawable taller than the font
            // makes the line taller.
            fontMetricsInt.ascent = centerY - drawableHeight / 2
            fontMetricsInt.top = fontMetricsInt.ascent
            fontMetricsInt.descent = centerY + drawableHeight / 2
            fontMetricsInt.bottom = fontMetricsInt.descent
        }
        // The width is the drawable's right bound, which matches its width only when the bounds
        // start at 0.
        return rect.right
    }
}
