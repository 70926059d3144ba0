/*
 * Drives ItemAnimatorHost callbacks for one view holder's ViewPropertyAnimator run: the host hears
 * when it starts, translations are zeroed on cancel, and on end the holder leaves moveAnimations
 * before dispatchFinishedWhenDone runs.
 */
package app.it23.progressapp.planview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewPropertyAnimator
import androidx.recyclerview.widget.RecyclerView

internal class RemoveAnimatorListener(
    private val adapter: ItemAnimatorHost,
    private val viewHolder: RecyclerView.ViewHolder,
    private val deltaX: Int, private val itemView: View, private val deltaY: Int,
    private val animator: ViewPropertyAnimator
) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animator: Animator) {
        adapter.onMoveStarting(viewHolder)
    }

    override fun onAnimationCancel(animator: Animator) {
        if (deltaX != 0) {
            itemView.translationX = 0f
        }
        if (deltaY != 0) {
            itemView.translationY = 0f
        }
    }

    override fun onAnimationEnd(animator: Animator) {
        // Detached first because the animator belongs to the view and may be reused; left
        // attached, this listener would fire for later animations too.
        this.animator.setListener(null)
        adapter.onMoveFinished(viewHolder)
        adapter.dispatchAnimationFinished(viewHolder)
        adapter.moveAnimations.remove(viewHolder)
        adapter.dispatchFinishedWhenDone()
    }
}
