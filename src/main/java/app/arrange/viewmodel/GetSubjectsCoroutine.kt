/*
 * Suspends to fetch subject summaries through the view model's user repository, which must be
 * non-null.
 */
package app.arrange.viewmodel

import app.arrange.dao.SubjectSummary

suspend fun getSubjectsCoroutine(viewModel: ExploreViewModel): List<SubjectSummary> {
    return viewModel.getUserRepo()!!.getUserSubjects()
}
