package app.billing

import androidx.appcompat.app.AlertDialog
import app.it23.arrange.billing.SubjectCreatorActivity
import app.it23.progressapp.R

class ExceptionDialogListener(
    val activity: SubjectCreatorActivity,
    val taskSource: l.c.a.e.a.f.b_2,
    val task: l.c.a.e.a.f.e
) : l.c.a.e.a.g.b_2 {
    override fun b(exception: Exception) {
        taskSource.c(task)
        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.billing_title_error_message)
            .setMessage(exception.localizedMessage ?: "")
            .setCancelable(true)
            .create()
        dialog.setCanceledOnTouchOutside(true)
        // Cancelling, touching outside or dismissing all reach ErrorDismissListener.
        dialog.setOnDismissListener(ErrorDismissListener(activity))
        dialog.show()
    }
}
