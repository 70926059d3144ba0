/*
 * Reports the on-screen positions of the RecyclerView children that `isTrackable` accepts. When
 * such a child attaches, a draw listener is hooked to it and stored in the view's tag. On each
 * draw, the listener compares the view's global visible rectangle with the previous one and passes
 * the view's translated centre to `onItemPositionChanged` when it differs. `attachedCount` lets
 * `onTrackingChanged(true)` fire as the first tracked child attaches and
 * `onTrackingChanged(false)` as the last one detaches.
 */
package app.arrange.planlist

import android.graphics.Point
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView

internal abstract class ItemVisibilityTracker(
        protected val list: RecyclerView
) {
    /**
     * Number of tracked children currently attached. Only the 0→1 and 1→0 transitions call
     * `onTrackingChanged`.
     */
    private var attachedCount = 0

    init {
        list.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                if (isTrackable(view)) {
                    // add
                    val listener = ItemDrawListener(view)
                    // The tag carries the listener, so detaching can remove the same instance.
                    // Tracked views must not have their tag replaced while attached.
                    view.tag = listener
                    view.viewTreeObserver.addOnDrawListener(listener)
                    // dispatch
                    if (++attachedCount == 1) {
                        // start dispatching
                        onTrackingChanged(true)
                    }
                }
            }

            override fun onChildViewDetachedFromWindow(view: View) {
                if (isTrackable(view)) {
                    // remove
                    val listener = view.tag as ViewTreeObserver.OnDrawListener
                    view.viewTreeObserver.removeOnDrawListener(listener)
                    // dispatch
                    if (--attachedCount == 0) {
                        // stop dispatching
                        onTrackingChanged(false)
                    }
                }
            }
        })
    }

    /**
     * Must answer the same way for a view at attach and at detach; otherwise the count and the
     * listener removal fall out of step.
     */
    protected abstract fun isTrackable(view: View): Boolean

    protected abstract fun onItemPositionChanged(point: Point)

    protected abstract fun onTrackingChanged(started: Boolean)

    private inner class ItemDrawListener(
            private val view: View
    ) : ViewTreeObserver.OnDrawListener {

        private var lastRect: Rect? = null

        override fun onDraw() {
            // Removal is posted rather than done inline, because an `OnDrawListener` may not be
            // removed while `onDraw` is being dispatched.
            if (view.parent == null) {
                // the view has no parent any more
                view.post(object : Runnable {
                    override fun run() {
                        view.viewTreeObserver.removeOnDrawListener(this@ItemDrawListener)
                    }
                })
                return
            }
            val rect = Rect()
            view.getGlobalVisibleRect(rect)
            // On the first draw `lastRect` is null, so the first position is always reported.
            if (rect != lastRect) {
                // center of the translated view
                val point = Point(
                        ((view.left + view.translationX + view.right + view.translationX).toInt() / 2),
                        ((view.top + view.translationY + view.bottom + view.translationY).toInt() / 2)
                )
                val message = "Item: Rect[$rect -> ${(rect.top + rect.bottom) / 2}] Point[$point] ScrollState[${list.scrollState}] view: $view"

                onItemPositionChanged(point)
            }
            // Stored on every draw, so the next draw compares against the latest rectangle.
            lastRect = rect
        }
    }
}
