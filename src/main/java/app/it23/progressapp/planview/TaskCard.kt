/*
 * Binds one TaskSummary into the full task card and, in its companion, builds the info chips that
 * this card and CompactTaskCard both show under the content. buildInfoSpans turns the reminder
 * time, the time usage and the done time, in that order, into spannable strings with tinted icons,
 * and bind joins them into the hint view. bind also chooses between a done marker, a loaded image
 * or no icon, sets the checkbox, and switches strike-through on the content. Views are reused
 * across calls, so each branch resets the flags the other branches may have set.
 */
package app.it23.progressapp.planview

import android.animation.LayoutTransition
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.format.DateUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import app.it23.progressapp.R
import app.arrange.dao.TaskSummary
import app.model.color.MaterialColor
import app.it23.arrange.view.CenteredImageSpan
import app.it23.arrange.view.HighlightSpan
import app.ui.binding.TaskNextItemBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DateFormat
import kotlin.math.max

class TaskCard(val binding: TaskNextItemBinding) {
    companion object {
        /**
         * Returns chips in a fixed order: reminder, time usage, done time. A task with no
         * reminder, no positive timeUsage and no done time gives an empty list, which both bind
         * methods turn into a hidden hint.
         */
        fun buildInfoSpans(
            context: Context,
            task: TaskSummary,
            style: MaterialColor,
            tint: ColorStateList
        ): MutableList<CharSequence> {
            // The third color of the style's triple fills the reminder chip's highlight
            // background.
            val deepColor = context.getColor(MaterialColor.getColorTriple(style).third)

            val list = mutableListOf<CharSequence>()
            task.reminderTime?.let {
                // alarm
                if (list.size >= 3) {
                    val colorHighlight = SpannableString("   ")
                    context.getDrawable(R.drawable.ic_alarm_white_24dp)?.let {
                        it.setTintList(tint)
                        it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight)
                        colorHighlight.setSpan(
                            CenteredImageSpan(it), 1, 2,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    val cornerRadius = context.resources.getDimension(R.dimen.app_card_corner_radius)
                    colorHighlight.setSpan(
                        HighlightSpan(colorHighlight.toString(), deepColor, cornerRadius),
                        0, colorHighlight.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    list.add(colorHighlight)
                } else {
                    // Reminder chip text is two spaces, the formatted time, then one space; index
                    // 1 is later covered by the alarm icon, leaving one space of padding before
                    // it. formatSameDayTime shows only the time when the reminder is today and
                    // only the date otherwise.
                    val str =
                        StringBuilder("  ") // start with 2 spaces
                            .append(
                                DateUtils.formatSameDayTime(
                                    it.time,
                                    System.currentTimeMillis(),
                                    DateFormat.SHORT,
                                    DateFormat.SHORT
                                )
                            )
                            .append(" ") // end with 1 space
                            .toString()
                    val colorHighlight = SpannableString(str)
                    // The whole chip is drawn in white so it reads on the deep-colored highlight;
                    // the hint color passed as tint only colors the icon.
                    colorHighlight.setSpan(
                        ForegroundColorSpan(Color.WHITE), 0, colorHighlight.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    context.getDrawable(R.drawable.ic_alarm_white_24dp)?.let {
                        it.setTintList(tint)
                        // An ImageSpan draws its drawable within the drawable's bounds, so they
                        // are set to the intrinsic size; if getDrawable yields null the chip keeps
                        // a plain space there.
                        it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight)
                        colorHighlight.setSpan(
                            CenteredImageSpan(it), 1, 2,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    // The HighlightSpan gets the chip's full text, deepColor and the fixed value
                    // 8f, and covers every character of the chip.
                    colorHighlight.setSpan(
                        HighlightSpan(colorHighlight.toString(), deepColor, 8f),
                        0, colorHighlight.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    list.add(colorHighlight)
                }
            }
            if (task.timeUsage > 0) {
                if (list.size >= 3) {
                    val colorHighlight = SpannableString("   ")
                    context.getDrawable(R.drawable.ic_time_usage_18dp)?.let {
                        it.setTintList(tint)
                        it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight)
                        colorHighlight.setSpan(
                            CenteredImageSpan(it), 1, 2,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    list.add(colorHighlight)
                } else {
                    // Milliseconds to hours, rounded half-up to one decimal, with trailing zeros
                    // dropped: 5400000 gives 1.5, 7200000 gives 2.0 and then 2, 900000 gives 0.25
                    // and then 0.3.
                    val time = BigDecimal.valueOf(task.timeUsage.toDouble() / 3600000)
                        .setScale(1, RoundingMode.HALF_UP)
                        .stripTrailingZeros()
                        .toPlainString()
                    // The leading space is the slot the time-usage icon replaces at index 0; the
                    // duration_hour string is formatted with the hour text as its argument.
                    val str = StringBuilder(" ")
                        .append(context.getString(R.string.duration_hour, time))
                        .append(" ")
                        .toString()
                    // This chip gets no color or highlight span, so it draws in the hint view's
                    // own text color.
                    val colorHighlight = SpannableString(str)
                    context.getDrawable(R.drawable.ic_time_usage_18dp)?.let {
                        it.setTintList(tint)
                        it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight)
                        colorHighlight.setSpan(
                            CenteredImageSpan(it), 0, 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    list.add(colorHighlight)
                }
            }
            task.doneTime?.let {
                if (list.size >= 3) {
                    // do nothing
                } else {
                    // Done chip layout: the first space becomes the event icon, the second one
                    // separates it from the time, and formatSameDayTime again shows the time for
                    // today and the date for other days.
                    val str =
                        StringBuilder("  ") // start with 2 spaces
                            .append(
                                DateUtils.formatSameDayTime(
                                    it.time,
                                    System.currentTimeMillis(),
                                    DateFormat.SHORT,
                                    DateFormat.SHORT
                                )
                            )
                            .append(" ") // end with 1 space
                            .toString()
                    val colorHighlight = SpannableString(str)
                    context.getDrawable(R.drawable.ic_event_available_18dp)?.let {
                        it.setTintList(tint)
                        it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight)
                        colorHighlight.setSpan(
                            CenteredImageSpan(it), 0, 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    list.add(colorHighlight)
                }
            }
            return list
        }
    }

    /**
     * Captured before any bind, so the collapsed line count always starts from the layout's value
     * and never from one bind has already reduced.
     */
    private val maxLinesCollapsed = binding.content.maxLines

    init {
        // Only CHANGING is added, so children of infoLayout also keep LayoutTransition's default
        // appear and disappear animations.
        binding.infoLayout.layoutTransition = LayoutTransition().apply {
            enableTransitionType(LayoutTransition.CHANGING)
        }

        binding.headLayout.layoutTransition = LayoutTransition().apply {
            enableTransitionType(LayoutTransition.CHANGING)
            // headLayout animates its own size changes, while its children switch between shown
            // and hidden without fading.
            disableTransitionType(LayoutTransition.APPEARING)
            disableTransitionType(LayoutTransition.DISAPPEARING)
        }
    }

    internal fun bind(task: TaskSummary?, styleParent: MaterialColor, s: String? = null) {
        val context: Context = binding.root.context
        // A null task returns before anything is changed, so the views keep their previous
        // binding.
        task ?: return
        val style = task.colorStyle ?: styleParent

        // One color serves both the header background and the checkbox tint, taken from the task's
        // own style or, if it has none, the parent's.
        val tintColor = context.getColor(MaterialColor.getColorTriple(style).third)
        binding.headLayout.setBackgroundColor(tintColor)

        // A done task shows the close marker even when it also has an image, because doneTime is
        // checked first.
        if (task.doneTime != null) {
            binding.highlight.visibility = View.VISIBLE
            binding.icon.visibility = View.VISIBLE
            with(binding.icon) {
                // Clearing cancels any Glide load still pending from an earlier bind of this view,
                // which could otherwise replace the close icon when it finished.
                Glide.with(this).clear(this)
                setImageResource(R.drawable.ic_close_todo_24dp)
                // The marker is tinted with the secondary icon color; the image branch sets
                // imageTintList back to null so a photo is not drawn with this tint.
                imageTintList = ColorStateList.valueOf(context.getColor(R.color.icon_tint_secondary))
                scaleType = ImageView.ScaleType.CENTER_INSIDE
            }
        } else {
            val imageUri = task.imageUri
            if (imageUri != null) {
                binding.highlight.visibility = View.VISIBLE
                binding.icon.visibility = View.VISIBLE

                with(binding.icon) {
                    // clearOnDetach lets Glide clear the request when the view detaches, and
                    // waitForLayout waits for layout before sizing the load.
                    Glide.with(this)
                        .load(imageUri.uri)
                        .addListener(ImageLoadListener())
                        .into(this)
                        .clearOnDetach()
                        .waitForLayout()
                    imageTintList = null
                    scaleType = ImageView.ScaleType.CENTER_CROP
                }
            } else {
                // With neither a done time nor an image, both the icon and its highlight are
                // hidden.
                binding.icon.visibility = View.GONE
                binding.highlight.visibility = View.GONE
                binding.icon.alpha = 1f
            }
        }

        binding.value.text = s
        // A null value hides the value line; any string, even an empty one, shows it.
        if (s == null) {
            binding.value.visibility = View.GONE
        } else {
            binding.value.visibility = View.VISIBLE
        }

        val infoSpans = buildInfoSpans(
            context, task, style,
            ColorStateList.valueOf(binding.hint.currentTextColor)
        )
        if (infoSpans.isEmpty()) {
            binding.hint.visibility = View.GONE
            binding.hint.text = ""
        } else {
            binding.hint.visibility = View.VISIBLE
            // Every chip, the last one included, is followed by two spaces.
            binding.hint.text = infoSpans.fold("" as CharSequence) { acc, obj ->
                TextUtils.concat(acc, obj, "  ") // two space
            }
        }

        val isDone = task.doneTime != null
        // The checkbox shows only the done state and is tinted with the same color as the header.
        binding.checkbox.isChecked = isDone
        binding.checkbox.buttonTintList = ColorStateList.valueOf(tintColor)

        with(binding.content) {
            if (isDone) {
                // setLines(1) fixes the content to a single line, so a done task shows only its
                // first line, struck through and disabled.
                setLines(1)
                paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                isEnabled = false
            } else {
                // Collapsed
                maxLines = if (binding.hint.visibility == View.GONE && binding.value.visibility == View.GONE) {
                    maxLinesCollapsed
                } else {
                    max(1, maxLinesCollapsed - 1)
                }
                // The strike-through bit is masked off, keeping the other paint flags, so a view
                // reused from a done task loses the line.
                paintFlags = paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                isEnabled = true
            }
            text = task.content
        }
    }

    class ImageLoadListener : RequestListener<Drawable> {

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            if (resource is BitmapDrawable) {
                val bitmap = resource.bitmap
                // debug text, built but not logged
                val message =
                    "load a bitmap $bitmap w: ${bitmap.width} h: ${bitmap.height} size: ${bitmap.width * bitmap.height} count: ${bitmap.allocationByteCount}"
            }
            // Returning false lets Glide go on to set the drawable on the target.
            return false
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            // false keeps Glide's own failure handling for the target.
            return false
        }
    }
}
