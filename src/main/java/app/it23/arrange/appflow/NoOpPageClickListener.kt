package app.it23.arrange.appflow

import android.view.View

/**
 * A no-op click listener used by [SubjectPageFragment].
 */
object NoOpPageClickListener : View.OnClickListener {
    /**
     * Accepts a null view and ignores every click.
     */
    override fun onClick(v: View?) {}
}
