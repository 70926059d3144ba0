package app.it23.arrange.appflow

import android.view.View

/**
 * A no-op click listener for tasks.
 */
object NoOpTaskClickListener : View.OnClickListener {
    /**
     * Ignores every click, and one shared object serves all tasks.
     */
    override fun onClick(v: View) {}
}
