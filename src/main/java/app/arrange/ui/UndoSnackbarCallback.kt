package app.arrange.ui

import app.it23.arrange.view.SimulationManager
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar

/**
 * Cancels the simulation when the undo action is taken, otherwise finishes it
 */
internal class UndoSnackbarCallback(private val simulation: SimulationManager.Simulation?) :
    BaseTransientBottomBar.BaseCallback<Snackbar>() {
    override fun onShown( transientBottomBar: Snackbar?) {/* noop */}
    /**
     * Any dismissal other than the undo action, such as a timeout, swipe or replacement, commits
     * the deletion.
     */
    override fun onDismissed( transientBottomBar: Snackbar?,  event: Int) {
        if (event == DISMISS_EVENT_ACTION) {
            simulation?.cancel()
        } else {
            simulation?.finish()
        }
    }
}
