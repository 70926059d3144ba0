/*
 * A home screen fragment with a toolbar, two tabs with icon labels backed by a ViewPager of two
 * list fragments, and an add button that opens the task editor for the selected tab. A pair of
 * listeners keeps the tabs and the pager in step, and a third shrinks the unselected tab label.
 * Results from started activities are forwarded to the child fragments, and the view model is
 * asked to save whenever the fragment stops.
 */
package app.it23.plantodo.android;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.it23.plantodo.system.viewmodel.HomeViewModel;
import app.it23.progressapp.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.DateFormat;
import java.util.List;

@Deprecated
public class HomeFragment extends Fragment
{
	public static final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);

	@BindView(R.id.toolbar)
	protected Toolbar toolbar;

	@BindView(R.id.appBarLayout)
	AppBarLayout appbar;

	@BindView(R.id.viewpager)
	ViewPager viewPager;

	@BindView(R.id.tabLayout)
	TabLayout tabLayout;

	@BindView(R.id.addButton)
	FloatingActionButton addButton;

	Unbinder unbinder;

	/**
	 * Assigned in onActivityCreated and used in onStop, which always comes later in the lifecycle.
	 */
	HomeViewModel viewModel;

	@Override
	public void onResume()
	{
		super.onResume();
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getContext().getApplicationContext());
		firebaseAnalytics.setCurrentScreen(getActivity(), getString(R.string.firebaseScreenName_homePage), null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View result = inflater.inflate(R.layout.home_page, container, false);
		// Fills the five annotated fields through HomeFragment_ViewBinding; onDestroyView releases
		// them.
		unbinder = ButterKnife.bind(this, result);

		// Set toolbar
		setHasOptionsMenu(true);
		// The host activity must be an AppCompatActivity, or this cast throws.
		AppCompatActivity toolbarActivity = (AppCompatActivity)getActivity();
		toolbarActivity.setSupportActionBar(toolbar);

		// Initialize sidedrawer icon
		android.support.v7.graphics.drawable.DrawerArrowDrawable drawable = new android.support.v7.graphics.drawable.DrawerArrowDrawable(toolbar.getContext());
		// A progress of 1.0 draws the arrow end of the drawable rather than the three-line shape.
		drawable.setProgress(1.0f);
		toolbar.setNavigationIcon(drawable);

		// Initialize the pager holding the task lists
		viewPager.setAdapter(new TabPagerAdapter());

		// Define tab 1
		final TabLayout.Tab tabPlanList = tabLayout.newTab();
		View tabPlanListLabel = LayoutInflater.from(getContext()).inflate(R.layout.home_page_tab, null);
		TextView tabPlanListTitleText = (TextView)tabPlanListLabel.findViewById(R.id.text);
		// The icon comes from a theme attribute so it follows the current theme; getResourceId
		// yields 0 when the theme does not define it.
		TypedArray attributes = tabLayout.getContext().getTheme()
				.obtainStyledAttributes(new int[] {R.attr.available_icon_24dp_abc});
		int icon_id = attributes.getResourceId(0, 0);
		attributes.recycle();
		tabPlanListTitleText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(icon_id), null, null,
				null);
		// The cast requires the label's parent in home_page_tab to be a FrameLayout; the first
		// tab's label and icon sit on the left, and the second tab's sit on the right.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)tabPlanListTitleText.getLayoutParams();
		params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		tabPlanListTitleText.setLayoutParams(params);
		tabPlanListTitleText.setText(R.string.nextTaskTitle);
		tabPlanList.setCustomView(tabPlanListLabel);
		tabLayout.addTab(tabPlanList);

		// Define tab 2
		final TabLayout.Tab tabPinnedTask = tabLayout.newTab();
		tabPlanListLabel = LayoutInflater.from(getContext()).inflate(R.layout.home_page_tab, null);
		tabPlanListTitleText = (TextView)tabPlanListLabel.findViewById(R.id.text);
		attributes = tabLayout.getContext().getTheme().obtainStyledAttributes(new int[] {R.attr.time_icon_24dp_abc});
		icon_id = attributes.getResourceId(0, 0);
		attributes.recycle();
		tabPlanListTitleText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(icon_id),
				null);
		params = (FrameLayout.LayoutParams)tabPlanListTitleText.getLayoutParams();
		params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		tabPlanListTitleText.setLayoutParams(params);
		tabPlanListTitleText.setText(R.string.laterTaskTitle);
		tabPinnedTask.setCustomView(tabPlanListLabel);
		tabLayout.addTab(tabPinnedTask);

		// Header tab event handler
		TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener()
		{
			@Override
			public void onTabSelected(TabLayout.Tab tab)
			{
				TextView text = (TextView)tab.getCustomView().findViewById(R.id.text);
				// Selected labels grow back to full size over 300 ms, and unselected ones shrink
				// to 60 percent.
				text.animate().scaleX(1).scaleY(1).setDuration(300);
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab)
			{
				TextView text = (TextView)tab.getCustomView().findViewById(R.id.text);
				text.animate().scaleX(0.6f).scaleY(0.6f).setDuration(300);
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab)
			{

			}
		};
		tabLayout.addOnTabSelectedListener(tabListener);

		// Together with the next line this syncs both ways: swiping selects the tab, and tapping a
		// tab moves the pager.
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
		// The first tab was selected when it was added, before the scale listener existed, so
		// select() does not reach onTabSelected; the two direct calls set the starting scales.
		tabLayout.getTabAt(0).select();
		tabListener.onTabSelected(tabPlanList);
		tabListener.onTabUnselected(tabPinnedTask);

		addButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The comparison is by tab object, so true means the second tab is showing and the
				// editor opens for a later task.
				boolean showLaterTaskEditor = tabLayout.getTabAt(tabLayout.getSelectedTabPosition()) == tabPinnedTask;
				Intent intent = TaskEditorActivity.newIntent(getContext(), null, showLaterTaskEditor,
						getString(R.string.task_editor_page_title_new), true, null);
				startActivityForResult(intent, 129);
			}
		});
		return result;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Redispatch received event to all contained fragments
		super.onActivityResult(requestCode, resultCode, data);
		// The child fragments include the two pages from TabPagerAdapter, so they receive the
		// editor result started by the add button.
		List<Fragment> subfragments = getChildFragmentManager().getFragments();
		if(subfragments != null)
		{
			for(Fragment fragment : subfragments)
			{
				if(fragment != null)
				{
					fragment.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// ViewModelProviders.of(this) scopes the view model to this fragment, so the same instance
		// survives configuration changes.
		viewModel = ViewModelProviders.of(this).get(HomeViewModel.class);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.home_page_toolbar, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		// Returning true marks the item as handled without passing it on.
		if(id == R.id.action_new_plan)
		{
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		viewModel.startSave();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// onCreateView always assigns unbinder, so it is non-null here; unbinding nulls the bound
		// view fields.
		unbinder.unbind();
	}

	/**
	 * Built on the child fragment manager, so its pages are the children that onActivityResult
	 * forwards to; FragmentPagerAdapter calls getItem only when a page is first needed.
	 */
	private class TabPagerAdapter extends FragmentPagerAdapter
	{
		public TabPagerAdapter()
		{
			super(HomeFragment.this.getChildFragmentManager());
		}

		@Override
		public Fragment getItem(int position)
		{
			// Positions other than 0 and 1 give null, but getCount keeps the pager within those
			// two.
			Fragment fragment = null;
			switch(position)
			{
			case 0:
				fragment = new HomeNextListFragment();
				break;
			case 1:
				fragment = new HomeLaterListFragment();
				break;
			}
			return fragment;
		}

		@Override
		public int getCount()
		{
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			// The tabs use their own custom views and are not titled from the pager, so no title
			// is supplied.
			return null;
		}

		/**
		 * -1 equals PagerAdapter.POSITION_UNCHANGED, so notifyDataSetChanged keeps the existing
		 * page fragments in place.
		 */
		@Override
		public int getItemPosition(Object object)
		{
			// Pages keep their positions
			return -1;
		}
	}
}
