package app.it23.arrange.view

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.SpannableStringBuilder
import android.text.style.DynamicDrawableSpan
import android.text.style.LineBackgroundSpan

class HighlightSpan(val target:String, color:Int, val radius:Float) : LineBackgroundSpan {
    val paint:Paint
    val rect:RectF=RectF()

    init {
        this.paint = Paint().apply {
            this.color =color
            isAntiAlias = true
        }

        // A negative corner radius is rejected.
        if (radius < 0) throw IllegalArgumentException()
    }

    override fun drawBackground(
        can: Canvas,
        paint: Paint,
        left: Int,
        right: Int,
        top: Int,
        baseline: Int,
        bottom: Int,
        text: CharSequence,
        start: Int,
        end: Int,
        lnum: Int
    ) {
        // Only the first occurrence of target within the line is highlighted, and a line without it draws nothing.
        val ix0 = text.indexOf(target, start)
        if(ix0==-1 || ix0+target.length > end) return
        val ix1 = ix0+target.length

        // Offsets are measured from the start of the line with the line's paint, and left is not
        // added.
        val beginPos = paint.measureText(text,start,ix0)

        var x1 = paint.measureText(text,ix0, ix1)

        val ssb = SpannableStringBuilder(text,ix0,ix1)
        // Widths of image spans inside the match are added on top of the measured character width.
        for (span in ssb.getSpans<DynamicDrawableSpan>(
            0,
            ssb.length,
            DynamicDrawableSpan::class.java
        )) {
            val drawable = span.drawable

            x1 += drawable.bounds.width()
        }

        rect.set(beginPos, top.toFloat(), beginPos + x1, bottom.toFloat())

        can.drawRoundRect(rect,radius,radius,this.paint)
    }
}
