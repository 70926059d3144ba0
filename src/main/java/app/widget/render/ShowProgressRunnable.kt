/*
 * Hides the progress bar and the first button and shows the third button; PlanBillingListener
 * posts this on the UI thread when a widget purchase is found.
 */
package app.widget.render

import android.view.View
import app.it23.arrange.widgets.PlanWidgetCreatorActivity

/**
 * UI スレッドでセットアップボタン表示へ切り替える Runnable。
 */
class ShowProgressRunnable(private val activity: PlanWidgetCreatorActivity) : Runnable {

    /**
     * プログレスとアンロックボタンを隠し、セットアップボタンを表示する。
     */
    override fun run() {
        activity.binding.progressBar.visibility = View.GONE
        activity.binding.firstButton.visibility = View.GONE
        activity.binding.thirdButton.visibility = View.VISIBLE
    }
}
