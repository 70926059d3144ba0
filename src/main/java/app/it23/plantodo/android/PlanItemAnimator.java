package app.it23.plantodo.android;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The older lists' item animator: a removed row runs the animation its list sets up on the
 * row's animator (by default a fade out), then the action the list returned, which puts the
 * recycled view back in shape.
 */
public class PlanItemAnimator extends DefaultItemAnimator {

    protected Runnable onAnimateRemove(RecyclerView.ViewHolder holder, final View view, ViewPropertyAnimator animator) {
        animator.alpha(0);
        return new Runnable() {
            @Override
            public void run() {
                view.setAlpha(1);
            }
        };
    }

    @Override
    public boolean animateRemove(final RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        final ViewPropertyAnimator animator = view.animate();
        final Runnable endAction = onAnimateRemove(holder, view, animator);
        dispatchRemoveStarting(holder);
        animator.setDuration(getRemoveDuration()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator.setListener(null);
                if (endAction != null) endAction.run();
                dispatchRemoveFinished(holder);
            }
        }).start();
        return false;
    }
}
