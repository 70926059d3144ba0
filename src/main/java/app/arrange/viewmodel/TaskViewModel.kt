/*
 * Holds the task selected on screen. An observer attached to a task summary LiveData loads the
 * full task on the IO dispatcher and publishes it through taskResult and selectedTask. myUserRepo
 * must be set before any summary arrives, and onCleared detaches the observer from taskData.
 */
package app.arrange.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.arrange.storage.ArrangeRepository
import app.arrange.storage.UserRepository
import app.arrange.dao.TaskSummary
import app.it23.arrange.definitions.Task
import app.it23.arrange.definitions.User
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.java.KoinJavaComponent.inject

class TaskViewModel : ViewModel() {
    val userManager by inject<UserRepository>(UserRepository::class.java)
    var selectedTask: Task? = null
    var taskData: LiveData<TaskSummary>? = null
    var myUserRepo: ArrangeRepository? = null
    val taskResult = MutableLiveData<Task>()
    private var loadJob: Job? = null

    val taskObserver = Observer<TaskSummary> { selected ->
        selected?.apply {
            // Cancelling the earlier load stops a slower, older fetch from overwriting a newer
            // selection.
            loadJob?.cancel()
            loadJob = viewModelScope.launch {
                val task = withContext(Dispatchers.IO) { myUserRepo!!.getTask(id) }
                selectedTask = task
                taskResult.value = task
            }
        }
    }

    override fun onCleared() {
        taskData?.removeObserver(taskObserver)
    }

    fun getRepository(): UserRepository = userManager

    /**
     * Returns the first user whose identity matches, or null when none does.
     */
    fun findUser(userIdentity: String): User? = userManager.listUsers().firstOrNull { it.identity == userIdentity }
}
