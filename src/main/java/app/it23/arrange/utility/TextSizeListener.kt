/*
 * Animator update listener that applies each animated float to the given TextView as its text size
 * in pixels.
 */
package app.it23.arrange.utility

import android.animation.ValueAnimator
import android.util.TypedValue
import android.widget.TextView

class TextSizeListener(private val view : TextView) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animator: ValueAnimator) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX ,animator.animatedValue as Float)
    }
}
