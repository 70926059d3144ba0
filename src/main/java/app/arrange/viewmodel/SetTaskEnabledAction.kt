/*
 * Applied to a task, sets isPostpone to the flag given at construction.
 */
package app.arrange.viewmodel

import app.it23.arrange.definitions.Task

class SetTaskEnabledAction(private val enabled: Boolean) : (Task) -> Unit {

    override fun invoke(task: Task) {
        task.isPostpone = enabled
    }

}
