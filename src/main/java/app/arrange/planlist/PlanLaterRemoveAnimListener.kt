/*
 * Connects one list item's removal animation to its `ItemAnimatorHost`. The start is reported to
 * the host. At the end, the listener is detached and the view's alpha and `translationX` are reset
 * for reuse. The host then clears and finishes the holder, drops it from `removeAnimations` and
 * runs `dispatchFinishedWhenDone`.
 */
package app.arrange.planlist

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewPropertyAnimator
import androidx.recyclerview.widget.RecyclerView
import app.it23.progressapp.planview.ItemAnimatorHost
import app.it23.arrange.appflow.PlanLaterListFragment

class PlanLaterRemoveAnimListener(private val fragment: ItemAnimatorHost,
                                  private val viewHolder: RecyclerView.ViewHolder,
                                  private val animator: ViewPropertyAnimator,
                                  private val itemView: View) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        fragment.dispatchAnimationStarted(viewHolder)
    }

    override fun onAnimationEnd(animation: Animator) {
        // reset state
        animator.setListener(null)
        itemView.alpha = 1.0F
        itemView.translationX = 0.0F
        (fragment as ItemAnimatorHost).clearView(viewHolder)
        fragment.dispatchAnimationFinished(viewHolder)
        // remove item and dispatch pending changes
        fragment.removeAnimations.remove(viewHolder)
        fragment.dispatchFinishedWhenDone()
    }
}
