/*
 * Edits a task opened from the explore screen. The done action is removed and delete is hidden.
 * When the view is destroyed, the task is saved and the explore screen's view model applies its
 * filter again. Create it with newInstance, which stores the arguments and sets the calling
 * ExploreFragment as the target fragment that this teardown step depends on.
 */
package app.it23.arrange.assistviews

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.arrange.viewmodel.ExploreViewModel
import app.it23.arrange.ExploreFragment
import app.it23.arrange.TaskFragment
import app.it23.progressapp.R

@Suppress("unused")
class TaskFragmentInExplore : TaskFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = requireBinding()
        binding.toolbar.menu.run {
            removeItem(R.id.action_done)
            // Delete stays in the menu but is invisible; if the item is missing, this step is
            // ignored.
            findItem(R.id.action_delete)?.isVisible = false
        }

        viewLifecycleOwner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                when (event) {
                    Lifecycle.Event.ON_DESTROY -> {
                        saveTask()
                        // newInstance sets the explore that opened this editor as its target.
                        val viewModel = (targetFragment as ExploreFragment).viewModel
                        // Cancel pending work, then re-post a copy of the current condition.
                        viewModel.activeFlow?.cancel()
                        viewModel.activeFlow = null
                        // When there is no current condition, a default ExploreCondition is
                        // applied instead.
                        viewModel.applyFilterCondition(
                            viewModel.conditionLiveData.value?.copy() ?: ExploreViewModel.ExploreCondition()
                        )
                    }
                    else -> {}
                }
            }
        })
    }

    override fun onTaskReady() {

    }

    override fun onDoneTask() {

    }

    override fun onDeleteTask() {

    }

    companion object {
        fun newInstance(caller: ExploreFragment, taskId: Long, userIdentity: String): TaskFragment {
            return TaskFragmentInExplore().apply {
                arguments = TaskFragment.createArguments(taskId, userIdentity)
                // Uses request code 0. If the target is missing or is not an ExploreFragment, the
                // cast at destruction throws.
                setTargetFragment(caller, 0)
            }
        }
    }
}
