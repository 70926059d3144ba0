package app.billing

import com.google.android.play.core.splitinstall.SplitInstallManager
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * A [OnCompleteListener] that unregisters a [SplitInstallStateUpdatedListener]
 * from the [SplitInstallManager] once the task has completed.
 *
 * @param splitManager The split manager that was used to add the listener.
 * @param listener The listener to unregister.
 */
class TaskCompleteListener constructor(
    private val splitManager: SplitInstallManager,
    private val listener: SplitInstallStateUpdatedListener
) : OnCompleteListener<Int> {
    /**
     * Runs whether the task succeeded or failed, so the state listener is always removed once the
     * install request ends.
     */
    override fun onComplete(task: Task<Int>) {
        splitManager.unregisterListener(listener)
    }
}
