/*
 * Starts the create-plan guide on a CategoryFragment. On the fragment's first ON_START it posts a
 * PlanGuideRunnable to the fragment's toolbar, which builds the prompt and stores it in guide, so
 * a later ON_PAUSE can finish it. The observer removes itself on ON_DESTROY.
 */
package app.it23.plantodo.android;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;

class PlanGuideObserver implements GenericLifecycleObserver {

    /**
     * The queue owner that PlanGuideStepListener calls into to start the create-task step.
     */
    final MainActivity.GuideObserver guideObserver;
    final MainActivity activity;
    uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt guide;
    /**
     * shown limits the prompt to the fragment's first start, so later restarts show nothing.
     */
    boolean shown;

    PlanGuideObserver(MainActivity.GuideObserver guideObserver, MainActivity activity) {
        this.guideObserver = guideObserver;
        this.activity = activity;
        shown = false;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        switch (event) {
            case ON_START: {
                if (shown)
                    return;
                shown = true;

                // The cast requires that this observer is added only to a CategoryFragment.
                CategoryFragment fragment = (CategoryFragment) source;
                fragment.toolbar.post(new PlanGuideRunnable(this,fragment));
                break;
            }

            case ON_PAUSE: {
                if (guide != null) {
                    guide.finish();
                }
                break;
            }

            case ON_DESTROY: {
                source.getLifecycle().removeObserver(this);
                break;
            }
        }
    }
}
