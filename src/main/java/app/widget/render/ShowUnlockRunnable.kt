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
        // This must run on the UI thread. It ends the loading state, shows the unlock button and
        // hides the setup button.
        activity.binding.let {
            it.progressBar.visibility = View.GONE
            it.firstButton.visibility = View.VISIBLE
            it.thirdButton.visibility = View.GONE
        }
    }
}
