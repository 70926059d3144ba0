/*
 * Creates a later-list task for each confirmation from the template dialog, placing the copies
 * right after the source task.
 */
package app.it23.arrange.appflow

import app.it23.arrange.assistviews.TaskTemplateDialog
import app.arrange.dao.TaskSummary
import app.model.color.MaterialColor
import app.arrange.viewmodel.PlanViewModel

class LaterTaskCallback(
    private val task: TaskSummary,
    private val weight: Double?,
    private val index: Int,
    private val vm: PlanViewModel
) : TaskTemplateDialog.ConfirmListener {
    private var count = 0
    override fun onConfirm(
        content: String, style: MaterialColor
    ) {
        // Incrementing first puts the first copy at index + 1 and the second at index + 2.
        count++
        vm.createTask(content, style, true, index + count, weight)
    }

}
