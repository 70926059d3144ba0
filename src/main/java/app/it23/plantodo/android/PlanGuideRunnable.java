/*
 * Builds and shows the create-plan prompt pointing at the new-plan toolbar action. It runs from a
 * post on the toolbar and reads colorPrimary from the activity theme. It hands the prompt to the
 * observer's guide field, so the observer can finish it on pause, and PlanGuideStepListener
 * handles the prompt's steps.
 */
package app.it23.plantodo.android;

import android.util.TypedValue;
import android.view.View;

import app.it23.progressapp.R;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.CirclePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.CirclePromptFocal;

class PlanGuideRunnable implements Runnable {

    final PlanGuideObserver observer;
    final CategoryFragment fragment;

    PlanGuideRunnable(PlanGuideObserver observer, CategoryFragment fragment) {
        this.observer = observer;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The action is looked up among the activity's views. When it is not found, no prompt is
        // built and the guide stops at this step.
        View target = fragment.getActivity().findViewById(R.id.action_new_plan);
        if (target == null)
            return;

        TypedValue typedValue = new TypedValue();
        observer.activity.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        // The fill is the primary colour at alpha 240 of 255.
        int fillColor = typedValue.data;

        observer.guide = new MaterialTapTargetPrompt.Builder(fragment.getActivity())
                .setTarget(target)
                .setFocalColour(0)
                .setPromptBackground(new CirclePromptBackground())
                .setBackgroundColour(android.support.v4.graphics.ColorUtils.setAlphaComponent(fillColor, 240))
                .setPromptFocal(new CirclePromptFocal())
                .setPrimaryText(observer.activity.getString(R.string.homePage_guideCreatePlanTitle))
                .setSecondaryText(observer.activity.getString(R.string.homePage_guideCreatePlanInfo))
                .setAutoDismiss(true)
                .setAutoFinish(true)
                .setCaptureTouchEventOutsidePrompt(true)
                .setPromptStateChangeListener(new PlanGuideStepListener(this))
                .show();
    }
}
