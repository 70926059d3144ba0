package app.it23.arrange.appflow

import androidx.recyclerview.widget.RecyclerView
import app.model.color.MaterialColor
import app.it23.arrange.definitions.SubjectItem
import app.arrange.planlist.TaskTypeController

/**
 * An object that observes responses from [SubjectPageFragment.MyCreateArrangeDialog].
 * @param dialog the dialog where this object is registered to
 * @param listener where the [dialog] is created from
 * @param creatorPage the source from where the dialog is summoned
 * @param index the position where the arrange work will be located at
 */
class ArrangeActionCallback(
    private val dialog: SubjectPageFragment.MyCreateArrangeDialog,
    private val listener: CreateButtonClickListener,
    private val creatorPage: FabManager.CreatorPage,
    private val index: Int,
): TaskTypeController.ArrangeActionListener {

    /**
     * Looks up the first subject item shown by [fragment] in the items of the current subject.
     * @return the index of that item in the subject, or [RecyclerView.NO_POSITION] if there is no
     * item found.
     */
    private fun findItemIndex(fragment: SubjectPageFragment.MyLaterListFragment) =
            (fragment.myAdapter.items.find { it is SubjectItem } as SubjectItem?)?.let { item ->
                listener.page.subjectViewModel.itsLiveData.value?.items?.indexOf(item)
            } ?: RecyclerView.NO_POSITION

    /**
     * Keeps the creator page and the FAB in the chosen color while the dialog stays open.
     */
    override fun onStyleChanged(color: MaterialColor) {
        creatorPage.bind(color, true)
        listener.page.requireFabManager().updateState(color, null)
    }

    override fun onAddPlan(content: String, color: MaterialColor) {
        // Called before the plan is created.
        dialog.dismiss()

        // Only the two list fragments are handled. Any other creator page creates nothing.
        when (creatorPage) {
            is SubjectPageFragment.MyNextListFragment -> {
                listener.page.subjectViewModel.createPlan(content, color, true, index)
            }
            is SubjectPageFragment.MyLaterListFragment -> {
                // On the later list, positions are relative to the first subject item the fragment
                // shows. With no such item, insertion falls back to 0.
                val itemIndex = findItemIndex(creatorPage)
                // If the first shown item is at subject index 4 and index is 2, the plan goes to
                // 6.
                listener.page.subjectViewModel.createPlan(content, color, false, if (itemIndex == RecyclerView.NO_POSITION) 0 else itemIndex + index)
            }
        }
    }

    override fun onAddTask(content: String, color: MaterialColor) {
        dialog.dismiss()

        when (creatorPage) {
            is SubjectPageFragment.MyNextListFragment -> {
                // The flag is false for a task on the next list and true on the later list, the
                // reverse of createPlan.
                listener.page.subjectViewModel.createTask(content, color, false, index)
            }
            is SubjectPageFragment.MyLaterListFragment -> {
                // Same offset rule as onCreatePlan.
                val itemIndex = findItemIndex(creatorPage)
                listener.page.subjectViewModel.createTask(content, color, true, if (itemIndex == RecyclerView.NO_POSITION) 0 else itemIndex + index)
            }
        }
    }
}
