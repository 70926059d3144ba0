/*
 * Handles a pick in the period dialog by closing it and then asking the parent
 * SubjectPageFragment's view model to reload tasks for a date range chosen by the picked index.
 */
package app.arrange.planlist

import android.content.DialogInterface
import app.it23.arrange.appflow.SubjectPageFragment
import app.it23.arrange.definitions.DayPeriod

internal class PeriodDialogClickListener(
    val dialogRef: SubjectPageFragment.MyPeriodDialog,

    val nextChoice: Int,
    val period: DayPeriod,
    val currentChoice: Int
) : DialogInterface.OnClickListener {
    override fun onClick(
        dialog: DialogInterface,
        which: Int
    ) {
        // Dismissal comes first and happens for every index, even one that matches neither choice.
        dialogRef.dismiss()

        if (which == nextChoice) {
            // The range used is the period that contains period.previousBeginDate, not the
            // dialog's own period.
            val next = period.moveToContain(
                period.previousBeginDate
            )

            (dialogRef.parentFragment as SubjectPageFragment)
                .viewModel.resetTasks(
                    next.beginDate,
                    next.endDate
                )
        } else if (which == currentChoice) {
            (dialogRef.parentFragment as SubjectPageFragment)
                .viewModel.resetTasks(
                    period.beginDate,
                    period.endDate
                )
        }
    }
}
