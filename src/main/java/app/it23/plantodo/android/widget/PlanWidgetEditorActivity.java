/*
 * Widget version of the plan editor screen, which inherits all editing from PlanEditorActivity and
 * changes only screen tracking. Once the editor fragment is available, an observer on its
 * lifecycle reports the widget-editor screen name to Firebase Analytics on every resume. The
 * observer removes itself when the fragment is destroyed.
 */
package app.it23.plantodo.android.widget;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.Intent;

import app.it23.plantodo.android.PlanEditorActivity;
import app.it23.plantodo.android.PlanEditorFragment;
import app.it23.progressapp.R;

import com.google.firebase.analytics.FirebaseAnalytics;

public class PlanWidgetEditorActivity extends PlanEditorActivity {
  /**
   * The planId extra is left out when planId is null. The flags start a fresh task, because widget
   * taps come from outside any activity.
   */
  public static Intent createIntent(Context context, Long planId) {
    Intent intent = new Intent(context, PlanWidgetEditorActivity.class);
    if (planId != null) {
      intent.putExtra("planId", planId);
    }
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    return intent;
  }

  @Override
  protected void setupScreenTracking() {
    withFragment(new FragmentAction<PlanEditorFragment>() {
      @Override
      public void apply(PlanEditorFragment fragment) {
        fragment.getLifecycle().addObserver(new GenericLifecycleObserver() {
          @Override
          public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            switch (event) {
              case ON_RESUME:
                // This fires on every ON_RESUME, so coming back to the screen reports it again.
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
                firebaseAnalytics.setCurrentScreen(PlanWidgetEditorActivity.this, getString(R.string.firebaseScreenName_planWidgetEditorPage), null);
                break;
              case ON_DESTROY:
                // Removing the observer on destroy keeps it from staying registered on the
                // fragment's lifecycle after the fragment is gone.
                source.getLifecycle().removeObserver(this);
                break;
            }
          }
        });

      }
    });
  }
}
