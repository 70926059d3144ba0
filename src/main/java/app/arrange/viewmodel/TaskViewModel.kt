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
import j.a.b0
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent.inject

class TaskViewModel : ViewModel() {
    /**
     * Koin resolves this lazily on first access.
     */
    private val repository by inject<UserRepository>(UserRepository::class.java)
    private var selectedTask: Task? = null
    private lateinit var taskLiveData: LiveData<TaskSummary>
    private lateinit var myUserRepo: ArrangeRepository
    val taskResult = MutableLiveData<Task>()

    /**
     * Each non-null summary loads the full task by id, keeps it in selectedTask and posts it to
     * taskResult; null emissions are ignored.
     */
    private val taskObserver = Observer<TaskSummary> { selected ->
        selected?.apply {
            viewModelScope.launch(b0.b) {
                selectedTask = myUserRepo.getTask(id)
                taskResult.value = selectedTask
            }
        }
    }

    override fun onCleared() {
        taskLiveData.removeObserver(taskObserver)
    }

    fun getRepository(): UserRepository = repository

    /**
     * Exact identity match; the first matching user wins, or null when none matches.
     */
    fun findUser(userIdentity: String): User? = repository.listUsers().firstOrNull { it.identity == userIdentity }
}
