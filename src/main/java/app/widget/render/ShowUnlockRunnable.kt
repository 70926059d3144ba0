package app.widget.render

import android.view.View
import app.it23.arrange.widgets.PlanWidgetCreatorActivity

/**
 * UI スレッドでアンロックボタン表示へ切り替える Runnable。
 */
class ShowUnlockRunnable(private val activity: PlanWidgetCreatorActivity) : Runnable {

    /**
     * アンロック UI を表示する。
     */
    override fun run() {
        // This must run on the UI thread. It shows the unlock button and hides the setup button.
        activity.binding.let {
            it.actionSetup.visibility = View.GONE
            it.actionUnlock.visibility = View.VISIBLE
            it.actionSetup.visibility = View.GONE
        }
    }
}
