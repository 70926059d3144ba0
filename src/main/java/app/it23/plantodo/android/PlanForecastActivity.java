/*
 * Hosts the plan forecast screen as a full activity: it reads an optional plan id from the launch
 * intent and places a ForecastPageFragment in its content frame. The fragment installs its toolbar
 * as the action bar with a back arrow. Pressing that arrow reaches onOptionsItemSelected here,
 * which closes the activity. Each resume reports the screen name to Firebase Analytics.
 */
package app.it23.plantodo.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.it23.progressapp.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.analytics.FirebaseAnalytics;

@Deprecated
public class PlanForecastActivity extends AppCompatActivity {
    /**
     * Returns null when the intent has no planId extra, so that case is passed on as null rather
     * than as an id of zero.
     */
    private Long getPlanId() {
        Intent intent = this.getIntent();
        if (intent.hasExtra("planId")) {
            return intent.getLongExtra("planId", 0);
        }

        return null;
    }

    @BindView(R.id.activity_content)
    FrameLayout activityContent;

    @Override
    public void finishAfterTransition() {
        super.finishAfterTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.plan_forecast_page);
        ButterKnife.bind(this);

        // After recreation the fragment manager restores the existing fragment, so one is added
        // only on a fresh start to avoid a duplicate.
        if (savedInstanceState == null) {
            ForecastPageFragment f = new ForecastPageFragment();
            f.setArguments(PlanForecastFragment.withPlanId(new Bundle(), this.getPlanId()));
            this.getSupportFragmentManager()
                    .beginTransaction()
                    .add(activityContent.getId(), f)
                    .commit();
        }
    }

    public static class ForecastPageFragment extends PlanForecastFragment {
        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);

            this.setHasOptionsMenu(true);

            // 显示返回图标
            android.support.v7.graphics.drawable.DrawerArrowDrawable navIconDrawable = new android.support.v7.graphics.drawable.DrawerArrowDrawable(toolbar.getContext());
            // A drawer-arrow drawable at progress 1.0 is drawn fully as a back arrow.
            navIconDrawable.setProgress(1.0F);
            toolbar.setNavigationIcon(navIconDrawable);
            ((AppCompatActivity) this.getActivity()).setSupportActionBar(toolbar);

            return view;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The home arrow closes the activity through finishAfterTransition, which runs any
                // exit transition.
                this.finishAfterTransition();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // #.# 记录分析日志
        {
            // The application context is used for the analytics instance, while the activity
            // itself is passed as the current screen.
            Context context = this.getApplicationContext();

            FirebaseAnalytics mFirebaseAnalytics;

            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            mFirebaseAnalytics.setCurrentScreen(this,
                    this.getString(R.string.firebaseScreenName_planForecastPage),
                    null);
        }
    }
}
