/*
 * Function object that marks a task closed by setting isClosed to true when applied.
 */
package app.arrange.viewmodel

import app.it23.arrange.definitions.Task

object CompleteTaskAction : (Task) -> Unit {

    override fun invoke(task: Task) {
        task.isClosed = true
    }

}
