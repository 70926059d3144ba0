package app.arrange.ui.showcase

import android.content.Context
import android.widget.Toast
import app.it23.arrange.appflow.CreateArrangeDialog
import app.it23.arrange.appflow.showcase.CreatePlanCaseDoShowCase1
import app.it23.progressapp.R
import kotlin.jvm.internal.Ref

internal class CreateDialogWaiter(
    val holder: SubjectAccentHelper,
    requestTime: Long,
    val startTime: Long,
    val context: Context,
    finishTime: Long
) : Runnable {
    /**
     * Reschedules itself every 500 ms on the content view until a CreateArrangeDialog is found; once
     * startTime is over 3000 ms old, the toast and return end the loop.
     */
    override fun run() {
        holder.fragment.parentFragmentManager.fragments.forEach {
            if (it is CreateArrangeDialog) {
                val dialogContext = holder.fragment.requireContext()
                // Each listener gets a fresh empty Ref and the fragment's context.
                it.lifecycle.addObserver(
                    CreatePlanCaseDoShowCase1(holder, it, Ref.ObjectRef(), dialogContext)
                )
                return
            }
        }

        // give up after three seconds
        if (System.currentTimeMillis() - startTime > 3000) {
            Toast.makeText(context, R.string.show_case_toast_error, Toast.LENGTH_SHORT).show()
            return
        }

        holder.fragment.binding.root.postDelayed(this, 500)
    }
}
