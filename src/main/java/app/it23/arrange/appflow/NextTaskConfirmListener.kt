package app.it23.arrange.appflow

import app.it23.arrange.assistviews.TaskTemplateDialog
import app.model.color.MaterialColor
import app.it23.arrange.definitions.TaskSubItem
import app.arrange.viewmodel.SubjectViewModel

/**
 * A listener that is set on the [TaskTemplateDialog] for creating tasks after a subject item in
 * a [SubjectNextListFragment].
 *
 * @property index index that indicates where the new task will be created
 * @property viewModel used to add new tasks to the subject
 */
class NextTaskConfirmListener(
    item: TaskSubItem,
    private val index: Int,
    private val viewModel: SubjectViewModel,
) : TaskTemplateDialog.ConfirmListener {
    /**
     * Counts confirmations so that tasks from one dialog are placed one after another, not all at
     * the same position.
     */
    private var count = 0

    override fun onConfirm(content: String, style: MaterialColor) {
        ++count
        // With index 3, three confirmations insert at 4, 5 and 6.
        viewModel.createTask(content, style, false, index + count)
    }
}
