/*
 * Draws a horizontal bar split into two text views, whose layout weights show where a progress
 * value lies between min and max. The left view carries the fill colour as a rounded
 * GradientDrawable and ends at the fill edge; the right view takes the rest of the width. Styled
 * attributes set the size, colours, radius, range and starting progress in init, which then calls
 * setRange and setProgress. The public background, padding and transition setters are overridden
 * to do nothing, so the look comes only from those attributes.
 */
package app.it23.arrange.utility

import android.animation.LayoutTransition
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import app.it23.arrange.view.LeftEllipsisUpdater
import app.it23.arrange.view.RightEllipsisUpdater
import app.it23.progressapp.R

internal class MyProgressBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs, 0, 0) {

    /**
     * Two spaces keep each text apart from the fill boundary.
     */
    internal val separator = "\u0020\u0020"

    private var min = 0f
    private var max = 0f
    private var textSize = 0
    private var progressColor = 0
    private var cornerRadius = 0f
    private var backgroundColor: Int? = null
    
    /**
     * CHANGING animates the weight changes made by setProgress.
     */
    private val transition = LayoutTransition().also {
        it.enableTransitionType(LayoutTransition.CHANGING)
    }

    internal lateinit var labelView: TextView
    internal lateinit var valueView: TextView

    /**
     * The label sits inside the fill and is right-aligned against its edge by default; a null
     * gravity keeps the current one. The ellipsis updater gets the raw text without the separator
     * and runs later from the view's message queue.
     */
    fun setLabel(text: String?, gravity: Int? = Gravity.CENTER_VERTICAL or Gravity.END) {
        labelView.text = text?.let {
            StringBuilder().append(it).append(separator).toString()
        }
        gravity?.let {
            labelView.gravity = it
        }
        labelView.invalidate()
        labelView.post(LeftEllipsisUpdater(this, text))
    }

    /**
     * The value sits in the unfilled part and is left-aligned against the fill edge by default; a
     * null gravity keeps the current one.
     */
    fun setValue(text: String?, gravity: Int? = Gravity.CENTER_VERTICAL or Gravity.START) {
        valueView.text = text?.let {
            StringBuilder().append(separator).append(it).toString()
        }
        gravity?.let {
            valueView.gravity = it
        }
        valueView.invalidate()
        valueView.post(RightEllipsisUpdater(this, text))
    }

    fun setRange(min: Float, max: Float) {
        // Negative bounds and min greater than max are rejected, but equal bounds pass. Weights
        // are not recomputed here, so call setProgress afterwards.
        if (min < 0 || max < 0 || min > max) {
            throw IllegalArgumentException()
        }
        this.min = min
        this.max = max
    }

    fun setHeight(pixels: Int) {
        // This needs layout params from a parent; assigning them back makes the view lay out again
        // at the new height.
        layoutParams.height = pixels
        layoutParams = layoutParams
    }

    /**
     * Clamps progress into the range and turns it into two weights that sum to the range. Example:
     * min 2, max 12, progress 5 gives weights 3 and 7, so the fill takes 30 percent; progress 20
     * gives 10 and 0, and progress 0 gives 0 and 10.
     */
    fun setProgress(progress: Float) {
        val range = max - min
        val offset = progress - min
        val left: Float
        val right: Float
        if (offset < 0) {
            left = 0f
            right = range
        } else if (offset > range) {
            left = range
            right = 0f
        } else {
            left = offset
            right = range - offset
        }
        (labelView.layoutParams as LinearLayout.LayoutParams).weight = left
        // Assigning the same params back triggers the layout pass that applies the new weight.
        labelView.layoutParams = labelView.layoutParams
        (valueView.layoutParams as LinearLayout.LayoutParams).weight = right
        valueView.layoutParams = valueView.layoutParams
    }

    fun setProgressColor(fillColor: Int) {
        // The cast holds because init gives the label a GradientDrawable background.
        progressColor = fillColor
        (labelView.background as GradientDrawable).setColor(fillColor)
    }

    /**
     * These overrides swallow outside calls; init goes through super to set its own transition,
     * padding and background.
     */
    override fun setLayoutTransition(transition: LayoutTransition?) {}

    override fun setBackgroundResource(resid: Int) {}

    override fun setBackground(background: Drawable?) {}

    override fun setBackgroundColor(color: Int) {}

    override fun setBackgroundTintList(tint: ColorStateList?) {}

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {}

    override fun setPaddingRelative(start: Int, top: Int, end: Int, bottom: Int) {}

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.NumberProgressBar)
        // The fallback of 14 is in pixels, because getDimensionPixelSize returns pixels.
        textSize = array.getDimensionPixelSize(R.styleable.NumberProgressBar_progress_text_size, 14)
        // Attribute at index 6 is read but its value is not used.
        array.getDimensionPixelSize(6, 4)
        progressColor = array.getColor(R.styleable.NumberProgressBar_progress_color, 0)
        cornerRadius = array.getDimension(R.styleable.NumberProgressBar_corner_radius, 0f)
        val max = array.getFloat(R.styleable.NumberProgressBar_max, 1f)
        val min = array.getFloat(R.styleable.NumberProgressBar_min, 0f)
        val progress = array.getFloat(R.styleable.NumberProgressBar_progress, 0f)
        backgroundColor = if (array.hasValue(R.styleable.NumberProgressBar_progress_background_color)) {
            array.getColor(R.styleable.NumberProgressBar_progress_background_color, 0)
        } else {
            null
        }
        array.recycle()

        setOrientation(LinearLayout.HORIZONTAL)
        super.setPadding(0, 0, 0, 0)
        super.setLayoutTransition(transition)

        // A background is drawn only when the attribute is present, with the same corner radius as
        // the fill.
        backgroundColor?.let {
            super.setBackground(GradientDrawable().also {
                it.setColor(backgroundColor!!)
                it.shape = GradientDrawable.RECTANGLE
                it.cornerRadius = this.cornerRadius
            })
        }

        labelView = TextView(context).also {
            it.gravity = Gravity.CENTER_VERTICAL or Gravity.END
            it.background = GradientDrawable().also { drawable ->
                drawable.setColor(progressColor)
                drawable.shape = GradientDrawable.RECTANGLE
                drawable.cornerRadius = this@MyProgressBar.cornerRadius
            }
            it.setLines(1)
            it.setMaxLines(1)
            it.ellipsize = TextUtils.TruncateAt.END
            it.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
            // Zero width lets the weights alone split the bar's width between the two views.
            this@MyProgressBar.addView(it, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT))
        }

        valueView = TextView(context).also {
            it.setLines(1)
            it.setMaxLines(1)
            it.ellipsize = TextUtils.TruncateAt.END
            it.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
            this@MyProgressBar.addView(it, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT))
        }

        // Unless set, attributes give a range of 0 to 1 and progress 0, so a default bar starts
        // empty; an invalid range throws here, during inflation.
        setRange(min, max)
        setProgress(progress)
    }
}
