/*
 * Builds the reorder help for one list of a plan page. It finds the list's fragment among the
 * page's children and collects the drag handles of its cards that are laid out and shown. It makes
 * one prompt builder for each handle and queues them. Every prompt listener and the lifecycle
 * observer get the same queue and the same reference to the prompt on screen, so they all work on
 * one shared state. show() takes the first builder off the queue and shows it. When no handle is
 * found it only shows an error toast and registers no observer.
 */
package app.it23.arrange.appflow.showcase

import android.view.View
import android.widget.Toast
import androidx.lifecycle.LifecycleEventObserver
import app.arrange.ui.showcase.PlanAccentCache
import app.it23.arrange.appflow.FabManager
import app.it23.arrange.appflow.PlanLaterListFragment
import app.it23.arrange.appflow.PlanNextListFragment
import app.it23.arrange.appflow.PlanPageFragment
import app.it23.progressapp.R
import java.util.LinkedList
import kotlin.jvm.internal.Ref
import unnamed.PromptQueueDrainer
import unnamed.PromptQueueListener
import uk.co.samuelwall.materialtaptargetprompt.ActivityResourceFinder
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.CirclePromptBackground
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.CirclePromptFocal

/**
 * Help on a plan page (menu action_help_reorder): one prompt on the drag handle of each task card
 * on screen in the shown list, one after another. The prompts still queued are dropped when the
 * page stops.
 */
class PlanCaseReorder(val fragment: PlanPageFragment) {
    /**
     * Read once, when the object is made; every prompt of both lists uses this colour.
     */
    val color = PlanAccentCache(fragment).accentColor

    fun showByListNext() {
        // Null while the next page's fragment does not exist yet. dragHandles then returns an
        // empty list, which ends in the error toast.
        val list = fragment.childFragmentManager.fragments.find { it is PlanNextListFragment } as PlanNextListFragment?
        val queue = LinkedList<MaterialTapTargetPrompt.Builder>()
        // Holds the prompt currently on screen. It starts empty and is first filled by show().
        val prompt = Ref.ObjectRef<MaterialTapTargetPrompt?>()
        for (drag in dragHandles(list)) {
            // Builders are queued in the recycler's child order, each given the same queue and
            // prompt reference.
            queue.add(builder(drag).setPromptStateChangeListener(PromptQueueListener(0, drag, queue, prompt, this, list, fragment.requireContext())))
        }
        show(queue, prompt, PlanCaseReorderNextObserver(queue, prompt))
    }

    fun showByListLater() {
        // The later list's counterpart of showByListNext, with its own list class, prompt listener
        // and observer.
        val list = fragment.childFragmentManager.fragments.find { it is PlanLaterListFragment } as PlanLaterListFragment?
        val queue = LinkedList<MaterialTapTargetPrompt.Builder>()
        val prompt = Ref.ObjectRef<MaterialTapTargetPrompt?>()
        for (drag in dragHandles(list)) {
            queue.add(builder(drag).setPromptStateChangeListener(PromptQueueDrainer(1, drag, queue, prompt, this, list, fragment.requireContext())))
        }
        show(queue, prompt, PlanCaseReorderLaterObserver(queue, prompt))
    }

    // The visible drag handles of the task cards the list shows now.
    private fun dragHandles(list: FabManager.CreatorPage?): List<View> {
        // childCount counts only the views the RecyclerView has laid out, so cards scrolled out of
        // view get no prompt.
        val recycler = list?.recycler ?: return emptyList()
        // Children without an R.id.drag view are skipped, and so are handles whose isShown is
        // false.
        return (0 until recycler.childCount).mapNotNull { recycler.getChildAt(it).findViewById<View>(R.id.drag)?.takeIf { drag -> drag.isShown } }
    }

    /**
     * Each prompt dismisses and finishes by itself, and touches outside the prompt are captured.
     */
    private fun builder(target: View) = MaterialTapTargetPrompt.Builder(ActivityResourceFinder(fragment.requireActivity()), 0)
        .setTarget(target)
        .setPrimaryText(fragment.getString(R.string.show_case_reorder_title))
        .setSecondaryText(fragment.getString(R.string.show_case_reorder_info))
        .setPromptBackground(CirclePromptBackground())
        .setBackgroundColour(color)
        .setPromptFocal(CirclePromptFocal())
        .setFocalColour(0)
        .setAutoDismiss(true)
        .setAutoFinish(true)
        .setCaptureTouchEventOnFocal(false)
        .setCaptureTouchEventOutsidePrompt(true)

    private fun show(queue: LinkedList<MaterialTapTargetPrompt.Builder>, prompt: Ref.ObjectRef<MaterialTapTargetPrompt?>, observer: LifecycleEventObserver) {
        // poll removes the first builder, so the queue keeps only the prompts still to come.
        val first = queue.poll()
        if (first == null) {
            Toast.makeText(fragment.requireContext(), R.string.show_case_toast_error, Toast.LENGTH_SHORT).show()
            return
        }
        // The observer is added only when a prompt is actually shown.
        fragment.lifecycle.addObserver(observer)
        prompt.element = first.show()
    }
}
