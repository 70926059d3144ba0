/*
 * Reloads the summarized plan from the user repository and posts it to the plan LiveData, posting
 * nothing when it is missing.
 */
package app.arrange.viewmodel

import app.arrange.dao.PlanSummary

internal class PlanSummaryReload(
    private val watchers: PlanViewModelWatchers,
    private val summary: PlanSummary,
) : Runnable {
    override fun run() {
        val plan = watchers.viewModel.requireUserRepo().getPlan(summary.id)
        if (plan != null) watchers.viewModel.planLiveData.postValue(plan)
    }
}
