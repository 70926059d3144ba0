/*
 * A click listener that does nothing, for places that require one.
 */
package app.it23.arrange.appflow

import android.view.View

object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View) = Unit
}
