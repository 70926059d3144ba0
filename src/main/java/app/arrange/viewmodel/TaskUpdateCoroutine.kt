/*
 * Saves the task through the view model's repository; throws if that repository is null.
 */
package app.arrange.viewmodel

import app.it23.arrange.definitions.Task

suspend fun TaskUpdateCoroutine(viewModel: TaskViewModel, task: Task) {
    viewModel.myUserRepo!!.saveTask(task)
}
