package app.arrange.viewmodel

import app.arrange.dao.TaskSummary

suspend fun getSubjectsCoroutine(viewModel: ExploreViewModel): List<TaskSummary> {
    // Throws NullPointerException when the view model has no user repository.
    return viewModel.getUserRepo()!!.getUserSubjects()
}
