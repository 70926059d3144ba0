/*
 * Suspends to fetch plan summaries through the view model's user repository, which must be
 * non-null.
 */
package app.arrange.viewmodel

import app.arrange.dao.PlanSummary

suspend fun getPlansCoroutine(viewModel: ExploreViewModel): List<PlanSummary> {
    return viewModel.getUserRepo()!!.getPlans()
}
