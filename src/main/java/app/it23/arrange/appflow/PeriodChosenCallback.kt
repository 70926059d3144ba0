package app.it23.arrange.appflow

import androidx.lifecycle.viewModelScope
import app.it23.arrange.definitions.DayPeriod
import app.it23.arrange.utility.PeriodDialog
import app.arrange.viewmodel.SubjectUpdate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A routine that runs when the user selects a new period.
 * @param page a respective page that views the subject
 */
class PeriodChosenCallback(
    private val page: SubjectPageFragment,
) : PeriodDialog.PeriodCallback {
    override fun onPeriodChosen(period: DayPeriod?) {
        // If no subject is loaded yet, the chosen period is dropped.
        val original = page.subjectViewModel.itsLiveData.value ?: return
        page.subjectViewModel.apply {
            itsLiveData.value?.let {
                // Runs on the IO dispatcher in the view model's scope. Name and style come from
                // the original, so only the period changes.
                viewModelScope.launch(Dispatchers.IO) {
                    val updated = SubjectUpdate(this@apply, it, original.name, original.colorStyle, period)
                    updated.run()
                }
            }
        }
    }
}
