package app.it23.progressapp.planview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import androidx.recyclerview.widget.RecyclerView

/**
 * Item animator of the plan and subject lists: removed rows fade out (subclasses may animate a
 * removal their own way through animateRemove/animateRemoveImpl), moved rows slide to their new
 * place, other changes are not animated. Running removals and moves are kept in removeAnimations
 * and moveAnimations; dispatchFinishedWhenDone reports the end once both are empty.
 */
open class ItemAnimatorHost : RecyclerView.ItemAnimator() {
    val removeAnimations = mutableListOf<RecyclerView.ViewHolder>()
    val moveAnimations = mutableListOf<RecyclerView.ViewHolder>()
    private val queuedRemovals = mutableListOf<RecyclerView.ViewHolder>()
    private val pendingMoves = mutableListOf<Triple<RecyclerView.ViewHolder, Int, Int>>()

    override fun animateDisappearance(holder: RecyclerView.ViewHolder, preLayoutInfo: ItemHolderInfo, postLayoutInfo: ItemHolderInfo?): Boolean {
        if (postLayoutInfo != null && (preLayoutInfo.left != postLayoutInfo.left || preLayoutInfo.top != postLayoutInfo.top)) {
            return animatePersistence(holder, preLayoutInfo, postLayoutInfo)
        }
        queuedRemovals.add(holder)
        return true
    }

    override fun animateAppearance(holder: RecyclerView.ViewHolder, preLayoutInfo: ItemHolderInfo?, postLayoutInfo: ItemHolderInfo): Boolean {
        dispatchAnimationFinished(holder)
        return false
    }

    override fun animatePersistence(holder: RecyclerView.ViewHolder, preLayoutInfo: ItemHolderInfo, postLayoutInfo: ItemHolderInfo): Boolean {
        val dx = preLayoutInfo.left - postLayoutInfo.left
        val dy = preLayoutInfo.top - postLayoutInfo.top
        if (dx == 0 && dy == 0) {
            dispatchAnimationFinished(holder)
            return false
        }
        // The row is drawn at its old place first and slides to the new one.
        holder.itemView.translationX = dx.toFloat()
        holder.itemView.translationY = dy.toFloat()
        pendingMoves.add(Triple(holder, dx, dy))
        return true
    }

    override fun animateChange(oldHolder: RecyclerView.ViewHolder, newHolder: RecyclerView.ViewHolder, preLayoutInfo: ItemHolderInfo, postLayoutInfo: ItemHolderInfo): Boolean {
        dispatchAnimationFinished(oldHolder)
        if (oldHolder !== newHolder) dispatchAnimationFinished(newHolder)
        return false
    }

    override fun runPendingAnimations() {
        queuedRemovals.toList().also { queuedRemovals.clear() }.forEach { animateRemove(it) }
        pendingMoves.toList().also { pendingMoves.clear() }.forEach { (holder, dx, dy) ->
            moveAnimations.add(holder)
            val animator = holder.itemView.animate()
            animator.setDuration(moveDuration).translationX(0f).translationY(0f)
                .setListener(RemoveAnimatorListener(this, holder, dx, holder.itemView, dy, animator)).start()
        }
    }

    /** Runs the removal of one row; by default animateRemoveImpl. */
    open fun animateRemove(holder: RecyclerView.ViewHolder) = animateRemoveImpl(holder)

    /** Fades the row out. */
    open fun animateRemoveImpl(holder: RecyclerView.ViewHolder) {
        removeAnimations.add(holder)
        val view = holder.itemView
        val animator = view.animate()
        animator.setDuration(removeDuration).alpha(0f).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) = dispatchAnimationStarted(holder)

            override fun onAnimationEnd(animation: Animator) {
                animator.setListener(null)
                clearView(holder)
                dispatchAnimationFinished(holder)
                removeAnimations.remove(holder)
                dispatchFinishedWhenDone()
            }
        }).start()
    }

    open fun onMoveStarting(holder: RecyclerView.ViewHolder) = dispatchAnimationStarted(holder)

    open fun onMoveFinished(holder: RecyclerView.ViewHolder) = clearView(holder)

    /** Puts a recycled row back to rest: opaque and untranslated. */
    fun clearView(holder: RecyclerView.ViewHolder) {
        holder.itemView.alpha = 1f
        holder.itemView.translationX = 0f
        holder.itemView.translationY = 0f
    }

    fun dispatchFinishedWhenDone() {
        if (!isRunning) dispatchAnimationsFinished()
    }

    override fun endAnimation(item: RecyclerView.ViewHolder) {
        item.itemView.animate().cancel()
        if (queuedRemovals.remove(item) || pendingMoves.removeAll { it.first === item }) {
            clearView(item)
            dispatchAnimationFinished(item)
        }
        dispatchFinishedWhenDone()
    }

    override fun endAnimations() {
        (queuedRemovals + pendingMoves.map { it.first }).forEach {
            clearView(it)
            dispatchAnimationFinished(it)
        }
        queuedRemovals.clear()
        pendingMoves.clear()
        // Cancelling runs each listener's end, which takes the row off its list.
        (removeAnimations + moveAnimations).forEach { it.itemView.animate().cancel() }
        dispatchFinishedWhenDone()
    }

    override fun isRunning() = queuedRemovals.isNotEmpty() || pendingMoves.isNotEmpty() ||
        removeAnimations.isNotEmpty() || moveAnimations.isNotEmpty()
}
