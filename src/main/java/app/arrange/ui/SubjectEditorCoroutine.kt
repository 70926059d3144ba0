/*
 * Opens an editor dialog for one subject. invoke reads the subject from the repository, creates a
 * dialog of the given class, fills in the subject's values and registers a listener. Saving writes
 * the edited name, color and period back on the IO dispatcher. Removing starts a delete
 * simulation, which the snack bar callback cancels on undo and finishes otherwise. invoke blocks
 * its caller until the dialog is shown, so calling it from the main thread would deadlock.
 */
package app.arrange.ui

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import app.arrange.dao.SubjectSummary
import app.billing.ScheduleCallback
import app.it23.arrange.MainActivity
import app.it23.arrange.definitions.DayPeriod
import app.it23.progressapp.R
import app.model.color.MaterialColor
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlin.reflect.KClass

class SubjectEditorCoroutine(
    private val scope: CoroutineScope,
    private val activity: MainActivity,
    private val subjectEntry: SubjectSummary,
    private val fragmentClass: KClass<*>
) {
    operator fun invoke() {
        // !! throws if onStart returns null.
        val repository = activity.viewModel.onStart()!!
        val subject = repository.getSubject(subjectEntry.id)
        // A missing subject means no dialog is shown.
        if (subject == null) {
            return
        }
        // the editor dialog is created and shown on the main thread
        runBlocking(Dispatchers.Main) {
            // The class needs a public no-argument constructor and must be both a DialogFragment
            // and a ScheduleCallback, or these casts throw.
            val dialog = fragmentClass.java.newInstance() as DialogFragment
            val callback = dialog as ScheduleCallback
            callback.onEventScheduled(
                id = subject.id,
                name = subject.name,
                color = subject.colorStyle,
                period = subject.period
            )
            callback.setListener(object : ScheduleCallback.Listener {
                override fun onEventChanged(id: Long, name: String, color: MaterialColor, period: DayPeriod?) {
                    dialog.dismiss()
                    // The subject is read again by id and saved only if it still exists.
                    activity.lifecycleScope.launch(Dispatchers.IO) {
                        repository.getSubject(id)?.let {
                            it.name = name
                            it.colorStyle = color
                            it.period = period
                            repository.saveSubject(it)
                        }
                    }
                }

                override fun onEventRemoved(id: Long) {
                    dialog.dismiss()
                    // If creating or adding the simulation throws, simulation is null; the snack
                    // bar still appears, but its callback then does nothing.
                    val simulation = try {
                        activity.viewModel.run {
                            DeleteSimulationSubject(id, subjectManager).also {
                                subjectManager.add(it)
                            }
                        }
                    } catch (e: Exception) { null }
                    // show a snack bar to undo changes
                    val snackbar = Snackbar.make(activity.binding.root, R.string.action_delete, Snackbar.LENGTH_LONG)
                    // The action does nothing itself. Tapping it dismisses the snack bar with
                    // DISMISS_EVENT_ACTION, which UndoSnackbarCallback treats as undo.
                    snackbar.setAction(R.string.action_undo, NoOpClickListener)
                    snackbar.addCallback(UndoSnackbarCallback(simulation))
                    snackbar.show()
                }
            })
            dialog.show(activity.supportFragmentManager, null)
        }
    }
}
