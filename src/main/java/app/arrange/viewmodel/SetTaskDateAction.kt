/*
 * Applied to a task, stores the date given at construction as its doneTime.
 */
package app.arrange.viewmodel

import app.it23.arrange.definitions.Task
import java.util.Date

class SetTaskDateAction(private val date: Date) : (Task) -> Unit {

    override fun invoke(task: Task) {
        task.doneTime = date
    }

}
