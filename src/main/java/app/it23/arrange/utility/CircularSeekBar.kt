/*
 * Draws a grey track circle, a progress arc over it and a pointer dot at the arc's end, all worked
 * out in onDraw from progress and max. A touch is turned into an angle clockwise from the top, and
 * the angle into a progress value; the listener hears of it only when the value changes. Setting
 * progress in code clamps the value and redraws, but does not notify the listener.
 */
package app.it23.arrange.utility

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * A seek bar bent into a circle: progress runs clockwise from twelve o'clock up to android:max
 * (100 when unset), and dragging the pointer around the circle changes it.
 */
class CircularSeekBar(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    interface OnSeekBarChangeListener {
        fun onProgressChanged(seekBar: CircularSeekBar?, progress: Int, fromUser: Boolean)
        fun onStartTrackingTouch(seekBar: CircularSeekBar?)
        fun onStopTrackingTouch(seekBar: CircularSeekBar?)
    }

    /**
     * android:max is read from the view's XML attributes, and the TypedArray is recycled once the
     * value is read.
     */
    private val max = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.max)).let {
        val value = it.getInt(0, 100)
        it.recycle()
        value
    }
    private var listener: OnSeekBarChangeListener? = null
    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 6 * resources.displayMetrics.density
        color = Color.LTGRAY
    }
    /**
     * The copy keeps the stroke style and width of circlePaint; only the colour differs.
     */
    private val progressPaint = Paint(circlePaint).apply { color = Color.DKGRAY }
    private val pointerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.DKGRAY }

    var progress = 0
        set(value) {
            // With max 100, setting 150 stores 100 and setting -5 stores 0.
            field = value.coerceIn(0, max)
            invalidate()
        }

    fun setPointerColor(color: Int) {
        pointerPaint.color = color
        invalidate()
    }

    fun setCircleProgressColor(color: Int) {
        progressPaint.color = color
        invalidate()
    }

    fun setOnSeekBarChangeListener(listener: OnSeekBarChangeListener?) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        // The inset keeps the stroke and the pointer inside the view. In a 200 by 300 px view with
        // a 12 px stroke, the radius is 88.
        val radius = min(width, height) / 2f - circlePaint.strokeWidth
        val cx = width / 2f
        val cy = height / 2f
        // With progress 25 and max 100, the sweep is 90 degrees.
        val sweep = 360f * progress / max
        canvas.drawCircle(cx, cy, radius, circlePaint)
        // The arc starts at -90 degrees, the top, and the canvas draws positive sweeps clockwise.
        canvas.drawArc(cx - radius, cy - radius, cx + radius, cy + radius, -90f, sweep, false, progressPaint)
        // With a sweep of 90, the angle is 0 radians and the pointer sits at (cx + radius, cy),
        // three o'clock. Its radius equals the stroke width.
        val angle = Math.toRadians((sweep - 90f).toDouble())
        canvas.drawCircle(cx + radius * cos(angle).toFloat(), cy + radius * sin(angle).toFloat(), circlePaint.strokeWidth, pointerPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            // ACTION_DOWN does not return here, so the touch-down point already sets the progress
            // below.
            MotionEvent.ACTION_DOWN -> listener?.onStartTrackingTouch(this)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Lifting or cancelling ends tracking without changing the progress.
                listener?.onStopTrackingTouch(this)
                return true
            }
        }
        // The touch's angle clockwise from twelve o'clock gives the progress.
        val degrees = (Math.toDegrees(atan2((event.x - width / 2f).toDouble(), (height / 2f - event.y).toDouble())) + 360) % 360
        // A touch at 90 degrees gives 25 with max 100. At 359 degrees the value rounds to 100, and
        // % max turns it into 0, so a touch never yields max itself.
        val value = (degrees / 360 * max).roundToInt() % max
        // The listener is told only of real changes, and always with fromUser set to true.
        if (value != progress) {
            progress = value
            listener?.onProgressChanged(this, progress, true)
        }
        return true
    }
}
