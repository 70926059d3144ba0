/*
 * Fetches the subject for a summary and sets it on the subject LiveData; when the repository has
 * none, the missing id is logged to Crashlytics instead.
 */
package app.arrange.viewmodel

import app.arrange.dao.SubjectSummary

internal class SubjectSummaryReload(
    private val watchers: SubjectWatchers,
    private val summary: SubjectSummary,
) : Runnable {
    override fun run() {
        val repo = watchers.viewModel.getUserRepo()
        val subject = repo.getSubject(summary.id)
        if (subject == null) {
            val message = StringBuilder("reload subject not found: ID: ").append(summary.id).toString()
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(message)
        }
        else watchers.viewModel.subjectLiveData.value = subject
    }
}
