/*
 * Fills a plan card from a plan summary, an optional latest task and an optional current period.
 * The plan part sets the title, the weight line and four bars: elapsed days, days up to the end of
 * the current period, done weight as a percentage, and done plus next weight. The task part shows
 * the content and a checkbox, strikes through and shortens done tasks, and fills a highlight that
 * is either a bare reminder marker or an image loaded with Glide into a text span. Optional parts
 * get their visibility set on both branches, so a reused card is reset on each bind unless
 * planSummary is null.
 */
package app.it23.progressapp.planview

import android.content.res.ColorStateList
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.TextView
import app.arrange.dao.PlanSummary
import app.arrange.dao.TaskSummary
import app.it23.arrange.definitions.DayPeriod
import app.it23.arrange.definitions.ImageUriAttachment
import app.it23.arrange.view.CenteredImageSpan
import app.it23.arrange.view.ViewHelpers
import app.it23.progressapp.R
import app.model.color.MaterialColor
import app.ui.binding.PlanCardBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import kotlin.math.roundToInt

class PlanTaskHolder (val binding: PlanCardBinding)  {

    /**
     * Captures the layout's line limit once, so a pending task can regain it after a done task has
     * cut the same view down to one line.
     */
    private val maxLines = binding.content.maxLines

    /**
     * Bind planSummary and latestTask and current period info to the viewHolder
     */

    fun bind(planSummary: PlanSummary?, latestTask: TaskSummary?, currPeriod: DayPeriod?) {
        val context = binding.root.context

        // A null plan returns before any view is touched, leaving whatever the card showed before.
        planSummary ?: return // null means no plan
        val planColor = context.getColor(MaterialColor.getColorRes(planSummary.colorStyle))
        // Finished parts use the first color of the style's triple, while the labels and the done
        // bar use the style's main color.
        val doneColor = context.getColor(MaterialColor.getColorTriple(planSummary.colorStyle).first)

        // a milestone, if set, replaces the total weight
        val milestone = planSummary.milestone
        // For example, a milestone of 50 with a total weight of 120 makes the label and every
        // weight bar measure against 50.
        val totalWeight = if (milestone != null) milestone
            else planSummary.totalWeight


        with(binding) {
            title.text = planSummary.name

            infoView.text = context.getString(R.string.plan_task_weight_unit_name,
                    ViewHelpers.formatNumber(totalWeight).toString(),
                    planSummary.unit)

            infoView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    if (milestone != null) R.drawable.ic_milestone_24dp else R.drawable.ic_plan_24dp,
                    0, 0, 0)
            infoView.setTextColor(planColor)
            infoView.compoundDrawableTintList = ColorStateList.valueOf(planColor)
        }
        with(binding.dateProgress) {
            setProgressColor(doneColor)
            val timeTodayMills = LocalDate.now()
            val b = planSummary.beginDate
            val e = planSummary.endDate
            if (b != null && e != null) {
                visibility = View.VISIBLE

                // Both ends count as days: a plan whose end is 9 days after its begin gets a range
                // of 10, and a today 3 days after the begin gets a progress of 4; a plan not yet
                // begun gets zero or less.
                val span = ChronoUnit.DAYS.between(b, e).toFloat() + 1
                setRange(0f, span)
                val lasted =  ChronoUnit.DAYS.between(b, timeTodayMills).toFloat() + 1
                setProgress(lasted)
            }
            else
                visibility = View.GONE
        }

        with (binding.periodProgress) {
            /**
             * Progress from the plan's begin date to the end of the current period.
             */
            val b = planSummary.beginDate
            val e = planSummary.endDate
            if (b != null && e != null && currPeriod != null) {
                visibility = View.VISIBLE
                val timeTodayMills = LocalDate.now()
                // This bar stops at the endDate of the period that ensureContains returns for
                // today, not at today itself.
                val curTimeMills = currPeriod.ensureContains(timeTodayMills).endDate

                val span = ChronoUnit.DAYS.between(b, e).toFloat() + 1
                setRange(0f, span)
                val lasted =  ChronoUnit.DAYS.between(b, curTimeMills).toFloat() + 1
                setProgress(lasted)
            }
            else
                visibility = View.GONE
        }

        /**
         * To display done progress and next progress.
         */
        with(binding.doneProgress) {
            setProgressColor(planColor)
            setRange(0f, totalWeight.toFloat())
            setProgress(planSummary.doneWeight.toFloat())

            // For example, 3 done of 8 gives 37.5, which rounds to 38%; a zero total shows 0%
            // instead of rounding an infinite or NaN ratio.
            val percent = if (totalWeight != 0.0)
                (planSummary.doneWeight / totalWeight * 100).roundToInt()
            else
                // weight = 0, percent is not meaningful
                0

            setLabel(null)
            setValue("$percent%")
        }

        // next step
        with(binding.nextProgress) {
            // INVISIBLE rather than GONE keeps the bar's space in the layout when no next weight
            // is planned.
            if(planSummary.nextWeight == 0.0)
                visibility = View.INVISIBLE
            else {
                visibility = View.VISIBLE
                setRange(0f, totalWeight.toFloat())
                // The next bar ends where done plus next weight would reach; for example, 3 done
                // and 2 next fill up to 5 of the total.
                val expect = planSummary.doneWeight + planSummary.nextWeight
                setProgress(expect.toFloat())
            }
        }

        // Clip the progress layout to the outline of its background.
        binding.progressLayout.outlineProvider = ViewOutlineProvider.BACKGROUND
        binding.progressLayout.clipToOutline = true

        /**
         * Show the given task of the plan, if any
         */
        with (binding.taskLayout){
            if (latestTask == null) {
                visibility = View.GONE
                // Hiding the task area and leaving the with block skips all binding of the task
                // and the highlight.
                return@with
            }

            val paintColor = context.getColor(MaterialColor.getColorRes(latestTask.colorStyle))

            visibility = View.VISIBLE

            binding.content.text = latestTask.content


            if (latestTask.doneTime == null){
                with (binding.checkbox) {
                    isChecked = false
                    this.buttonTintList = ColorStateList.valueOf(paintColor)
                }

                with (binding.content) {
                    this.maxLines = this@PlanTaskHolder.maxLines // restore maxLines
                    // Clears only the strike-through bit and keeps the other paint flags.
                    paintFlags = paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                    isEnabled = true
                }
            }
            else {
                // task is done
                with (binding.checkbox) {
                    this@with.isChecked = true
                    this.buttonTintList = ColorStateList.valueOf(paintColor)
                }

                with (binding.content) {
                    // Done tasks collapse to one line; the pending branch restores the captured
                    // limit because the view is reused.
                    maxLines = 1
                    paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    isEnabled = false
                }
            }

            with (binding.highlight) {
                // Cancels any image request from an earlier bind of this view, so a late result
                // cannot land on another task, then resets the highlight to hidden and empty.
                Glide.with(this).clear(this)
                visibility = View.GONE
                text = null
                // such as reminder, image
                if (latestTask.reminderTime != null ) {
                    // A reminder takes precedence: the highlight is shown without text, and no
                    // image is loaded.
                    visibility = View.VISIBLE
                    text = null
                }
                else {
                    val image = latestTask.imageUri
                    if (image is ImageUriAttachment) {
                        // waitForLayout holds delivery until the view has been measured, and
                        // clearOnDetach clears the request when the view leaves the window.
                        val target = object : CustomViewTarget<TextView, Drawable>(this) {
                            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                                if (resource is BitmapDrawable) {
                                    val bmp = resource.bitmap
                                    val message = "load a bitmap $bmp w: ${bmp.width} h: ${bmp.height} size: ${bmp.width * bmp.height} count: ${bmp.allocationByteCount}"
                                }

                                val spannableString = SpannableStringBuilder(" ")

                                // The drawable is sized to the view's measured width and height,
                                // which waitForLayout makes available.
                                resource.setBounds(0, 0, view.measuredWidth, view.measuredHeight)
                                // The single space character is replaced by the image through
                                // CenteredImageSpan.
                                spannableString.setSpan(CenteredImageSpan(resource), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                view.visibility = View.VISIBLE
                                view.text = spannableString
                            }
                            override fun onLoadFailed(errorDrawable: Drawable?) {}
                            override fun onResourceCleared(placeholder: Drawable?) {}
                        }.waitForLayout().clearOnDetach()

                        // AT_LEAST lets Glide decode a smaller bitmap as long as it stays at least
                        // as large as the target view.
                        Glide.with(binding.highlight)
                                .load(image.uri)
                                .downsample(DownsampleStrategy.AT_LEAST)
                                .into(target)
                    }
                }
            }
        }
    }

    companion object
}
