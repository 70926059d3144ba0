/*
 * Shared click listener that does nothing, for when a listener is required.
 */
package app.arrange.ui

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    // noop
    override fun onClick(v: View?) {}
}
