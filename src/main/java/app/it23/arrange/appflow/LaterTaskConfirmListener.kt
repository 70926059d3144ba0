package app.it23.arrange.appflow

import app.it23.arrange.assistviews.TaskTemplateDialog
import app.model.color.MaterialColor
import app.it23.arrange.definitions.TaskSubItem
import app.arrange.viewmodel.SubjectViewModel

/**
 * A listener that is set on the [TaskTemplateDialog] for creating tasks after a subject item in
 * a [SubjectLaterListFragment].
 *
 * @property index index that indicates where the new task will be created
 * @property viewModel used to add new tasks to the subject
 */
class LaterTaskConfirmListener(
    item: TaskSubItem,
    private val index: Int,
    private val viewModel: SubjectViewModel,
) : TaskTemplateDialog.ConfirmListener {
    // counts confirmations so that each new task is placed after the previously created one
    private var count = 0

    /**
     * The count goes up before it is used, so with index 5 the first task goes to 6 and the second
     * to 7.
     */
    override fun onConfirm(content: String, style: MaterialColor) {
        ++count
        // Passes true here, where NextTaskConfirmListener passes false.
        viewModel.createTask(content, style, true, index + count)
    }
}
