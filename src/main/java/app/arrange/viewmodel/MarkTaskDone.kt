/*
 * Stamps a task's done time with the current moment.
 */
package app.arrange.viewmodel

import app.it23.arrange.definitions.Task
import java.util.Date

internal object MarkTaskDone : Function1<Task, Unit> {
    override fun invoke(task: Task) { task.doneTime = Date() }
}
