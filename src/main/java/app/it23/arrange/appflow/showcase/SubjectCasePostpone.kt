/*
 * Runs the postpone step of the subject walkthrough: in the given list fragment it picks the first
 * on-screen task card whose task is not yet postponed and points a circular tap-target prompt at
 * that card's head, coloured with the subject's accent. If no such card is laid out, only an error
 * toast is shown. Otherwise an anonymous observer on the page fragment's lifecycle shows the
 * prompt on ON_RESUME and dismisses it on ON_STOP. It then unregisters itself once the prompt
 * finishes or is dismissed.
 */
package app.it23.arrange.appflow.showcase

import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.it23.arrange.appflow.SubjectNextListFragment
import app.it23.arrange.appflow.SubjectPageFragment
import app.it23.progressapp.R
import app.model.color.MaterialColor
import uk.co.samuelwall.materialtaptargetprompt.ActivityResourceFinder
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.CirclePromptBackground
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.CirclePromptFocal

class SubjectCasePostpone(val fragment: SubjectPageFragment) {

    /**
     * Falls back to DEFAULT_PRIMARY when the subject value is still null.
     */
    private val accent: MaterialColor =
        fragment.viewModel.subject.value?.colorStyle ?: MaterialColor.DEFAULT_PRIMARY

    /**
     * Resolved once at construction, so requireContext needs the fragment attached by then, and a
     * later change of the subject's colour is not picked up.
     */
    @ColorInt
    private val color: Int = fragment.requireContext().getColor(MaterialColor.toColorRes(accent))

    fun doShowCase(list: SubjectNextListFragment) {
        val context = list.requireContext()

        val recyclerView = list.viewBinding.root

        // First visible task that has not been postponed yet
        var viewHolder: SubjectNextListFragment.ItemAdapter.TaskViewHolder? = null
        // Only children currently laid out are scanned, so a matching task scrolled off screen is
        // not found; a card with no bound item or task is skipped.
        for (x in 0 until recyclerView.childCount) {
            val vh = recyclerView.getChildViewHolder(recyclerView.getChildAt(x))
            if (viewHolder == null && vh is SubjectNextListFragment.ItemAdapter.TaskViewHolder) {
                val item = vh.boundItem
                if (item != null) {
                    val summary = item.task
                    if (summary != null && !summary.postpone) {
                        viewHolder = vh
                        break
                    }
                }
            }
        }

        if (viewHolder == null) {
            Toast.makeText(context, R.string.show_case_toast_error, Toast.LENGTH_SHORT).show()
            return
        }

        var prompt: MaterialTapTargetPrompt? = null
        // Registered on the page fragment's lifecycle rather than the list's; a lifecycle replays
        // events up to its current state on addObserver, so an already resumed page shows the
        // prompt at once.
        fragment.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                when (event) {
                    Lifecycle.Event.ON_RESUME -> {
                        val activity = list.requireActivity()
                        val options: MaterialTapTargetPrompt.Builder = MaterialTapTargetPrompt.Builder(ActivityResourceFinder(activity), 0)
                        // The null case returned above, and the captured var keeps the holder
                        // chosen during the scan, even if that view has since been rebound.
                        options.setTarget(viewHolder!!.cardPresenter.binding.head)
                        options.setPrimaryText(context.getString(R.string.show_case_postpone_title))
                        options.setSecondaryText(context.getString(R.string.show_case_postpone_info))
                        options.setPromptBackground(CirclePromptBackground())
                        options.setBackgroundColour(color)
                        options.setPromptFocal(CirclePromptFocal())
                        options.setFocalColour(0)
                        options.setAutoDismiss(true)
                        options.setAutoFinish(true)
                        options.setCaptureTouchEventOnFocal(false)
                        options.setCaptureTouchEventOutsidePrompt(true)
                        options.setPromptStateChangeListener { _, state ->
                            // Once the prompt has gone away, stop observing the fragment
                            if (state == MaterialTapTargetPrompt.STATE_FINISHED || state == MaterialTapTargetPrompt.STATE_DISMISSED) {
                                prompt = null
                                // this is the anonymous observer, not SubjectCasePostpone, because
                                // the lambda does not rebind this.
                                fragment.lifecycle.removeObserver(this)
                            }
                        }
                        prompt = options.show()
                    }
                    Lifecycle.Event.ON_STOP -> {
                        prompt?.dismiss()
                    }
                    else -> {}
                }
            }
        })
    }

    companion object
}
