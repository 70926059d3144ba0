/*
 * Receives create events from the dialog that the floating button opens, and turns them into new
 * tasks for the list page that owns the button.
 */
package app.it23.arrange.appflow

import app.arrange.dao.TaskSummary
import app.arrange.planlist.TaskTypeController
import app.model.color.MaterialColor

class FabDialogCallback(
    private val dialog: PlanPageFragment.MyCreateArrangeDialog,
    private val host: FabClickListener,
    private val target: FabManager.CreatorPage,
    private val index: Int
) : TaskTypeController.PlanCreateCallback {

    /**
     * The dialog is dismissed first. A next-list page inserts directly at index, and a later-list
     * page inserts at an offset. Any other page creates nothing.
     */
    override fun onCreateConfirmed(
        content: String,
        color: MaterialColor
    ) {
        dialog.dismiss()
        if (target is PlanPageFragment.MyNextListFragment) {
            host.hostPage.planViewModel.createTask(content, color, false, index)
        } else if (target is PlanPageFragment.MyLaterListFragment) {
            // Later-list tasks are offset from the first later task's place in plan.items. With
            // that task at 5 and index 2 the new task goes to 7. An empty list or an unknown id
            // puts it at 0.
            val firstTask = target.adapter.items.find { it is Pair<*, *> }?.let { (it as Pair<*, *>).first as TaskSummary }
            val pageModel = host.hostPage.planViewModel
            // The plan is read only when there is a first task to look up in it.
            val plan = if (firstTask != null) pageModel.itsLiveData.value else null
            val position = if (firstTask != null && plan != null) {
                plan.items.indexOf(firstTask.id)
            } else {
                -1
            }
            val orderIndex = if (position == -1) 0 else index + position
            host.hostPage.planViewModel.createTask(content, color, true, orderIndex)
        }
    }

    /**
     * Each color change in the dialog recolors the page and the FAB state right away. The null is
     * passed to FabManager unchanged.
     */
    override fun onStyleChanged(color: MaterialColor) {
        target.bind(color, true)
        host.hostPage.fabManager.updateState(color, null)
    }

    /**
     * This callback only handles creation, so an edit event throws.
     */
    override fun onEditConfirmed(content: String, color: MaterialColor) {
        throw UnsupportedOperationException()
    }
}
