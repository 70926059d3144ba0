package app.it23.plantodo.android;

import android.util.TypedValue;
import android.view.View;

import app.it23.progressapp.R;

class PlanGuideRunnable implements Runnable {

    final PlanGuideObserver observer;
    final CategoryFragment fragment;

    PlanGuideRunnable(PlanGuideObserver observer, CategoryFragment fragment) {
        this.observer = observer;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Without the new-plan action view no prompt is built. PlanGuideStepListener then never
        // runs, and the home1 guide never advances the queue.
        View target = fragment.r().findViewById(R.id.action_new_plan);
        if (target == null)
            return;

        TypedValue typedValue = new TypedValue();
        // The color comes from the activity's theme, not from an item priority.
        observer.activity.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        int fillColor = typedValue.data;

        observer.guide = new b.a.a.a.b_2.b_3(fragment)
                .a(target)
                .c(0)
                .a(new b.a.a.a.a.b.a_2())
                .b(android.support.v4.b.a_2.b(fillColor, 240))
                .a(new b.a.a.a.a.a.a_2())
                .a(observer.activity.getString(R.string.homePage_guideCreatePlanTitle))
                .b(observer.activity.getString(R.string.homePage_guideCreatePlanInfo))
                .a(true)
                .b(true)
                .c(true)
                .a(new PlanGuideStepListener(this))
                .K();
    }
}
