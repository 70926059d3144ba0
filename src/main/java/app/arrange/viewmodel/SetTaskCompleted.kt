/*
 * Sets a task's closed flag to the value fixed at construction.
 */
package app.arrange.viewmodel

import app.it23.arrange.definitions.Task

internal class SetTaskCompleted(private val completed: Boolean) : Function1<Task, Unit> {
    override fun invoke(task: Task) { task.isClosed = completed }
}
