/*
 * Deferred action that aligns the floating button to the given creator page, then clears the
 * manager's pendingAlign.
 */
package app.arrange.planlist

import app.it23.arrange.appflow.FabManager

internal class FabHideRunnable(private val manager: FabManager,
                               private val entry: FabManager.CreatorPage
): Runnable {
    override fun run() {
        manager.apply {
            alignToItem(entry)
            FabManager.alignFab(this, entry)

            pendingAlign = null
        }
    }
}
