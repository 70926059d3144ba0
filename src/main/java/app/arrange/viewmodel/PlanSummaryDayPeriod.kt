/*
 * Finds the subject that owns a summarized plan and posts that subject's period, passed through
 * ensureContains with today's date, to the period LiveData. Only the family lookup runs while
 * holding the repository lock; the period work and posting happen after it.
 */
package app.arrange.viewmodel

import app.arrange.dao.PlanSummary
import app.it23.arrange.definitions.Subject
import java.time.LocalDate

internal class PlanSummaryDayPeriod(
    private val watchers: PlanViewModelWatchers,
    private val summary: PlanSummary,
) : Runnable {
    override fun run() {
        val repo = watchers.viewModel.requireUserRepo()
        var subject: Subject? = null
        synchronized(repo) {
            val userState = checkNotNull(repo.getProfile())
            val dao = userState.database.familyDao()
            // the first family entry links the plan to its parent subject
            val families = dao.findByChild("plan", summary.id)
            if (families.isNotEmpty()) {
                subject = repo.getSubject(families[0].parentId)
            }
        }
        // A plan with no family entry, or a subject with no period, posts nothing.
        val period = subject?.period?.ensureContains(LocalDate.now())
        if (period != null) watchers.viewModel.periodLiveData.postValue(period)
    }
}
