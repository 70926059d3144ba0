/*
 * Opens a plan by id, hosts a PlanAchieveListFragment in a full-screen content frame, and closes
 * itself once the loaded plan has no pinned jobs left. newIntent stores the optional id in the
 * extras, and getPlanId reads it back as null when it is absent. onCreate hands that id to the
 * view model before setting the layout; a failure while loading is printed and the activity
 * carries on.
 */
package app.it23.plantodo.android;

import android.app.Application;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.it23.plantodo.system.GuideProgress;
import app.it23.plantodo.system.RepositoryProvider;
import app.it23.plantodo.system.viewmodel.PlanViewModel;
import app.it23.progressapp.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.analytics.FirebaseAnalytics;

public class PlanAchieveActivity extends AppCompatActivity
{
	@BindView(R.id.activity_content)
	FrameLayout activityContent;
	/**
	 * Taken from the application only when it implements RepositoryProvider; otherwise it stays
	 * null.
	 */
	GuideProgress component;
	private PlanViewModel viewModel;

	public static Intent newIntent(Context context, Long planId)
	{
		Intent intent = new Intent(context, PlanAchieveActivity.class);
		if(planId != null)
		{
			// Unboxed to a primitive long so getLongExtra can read it; leaving the extra out is
			// how a null id is expressed.
			intent.putExtra("planId", (long)planId);
		}
		return intent;
	}

	private Long getPlanId()
	{
		Intent intent = getIntent();
		if(intent.hasExtra("planId"))
		{
			// The default of 0 is never returned, because presence was checked first.
			return intent.getLongExtra("planId", 0);
		}
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Application application = getApplication();
		if(application instanceof RepositoryProvider)
		{
			component = ((RepositoryProvider)application).getGuideProgress();
		}
		viewModel = ViewModelProviders.of(this).get(PlanViewModel.class);
		Long planId = getPlanId();
		try
		{
			viewModel.loadPlanById(planId);
			// Close the activity once the plan has no pinned jobs left
			viewModel.getPlanListLive().observe(this, new Observer<PlanViewModel>()
			{
				@Override
				public void onChanged(PlanViewModel planViewModel)
				{
					// finish() runs on any update whose pinned job list is empty, including the
					// first one delivered after loading.
					if(planViewModel.getPinnedJobs().size() == 0)
					{
						finish();
					}
				}
			});
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.plan_achieve_activity);
		ButterKnife.bind(this);
		// Stretch the activity window to full screen
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// After recreation the fragment manager restores the list fragment itself, so adding it
		// again here would create a second copy.
		if(savedInstanceState != null)
		{
			return;
		}

		getIntent();
		PlanAchieveListFragment frag = new PlanAchieveListFragment();
		getSupportFragmentManager().beginTransaction().add(activityContent.getId(), frag).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
		// The up button closes this activity instead of navigating to a parent.
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
		firebaseAnalytics.setCurrentScreen(this, getString(R.string.firebaseScreenName_planAchievePage), null);
	}
}
