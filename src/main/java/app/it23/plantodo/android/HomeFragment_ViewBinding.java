/*
 * Copies the toolbar, app bar, pager, tab layout and add button of the home layout into
 * HomeFragment's fields and clears them again. The constructor looks each view up by id and type
 * and fails if one is missing or of another type.
 */
package app.it23.plantodo.android;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import app.it23.progressapp.R;

import butterknife.Unbinder;

public class HomeFragment_ViewBinding implements Unbinder
{
	private HomeFragment target;

	public HomeFragment_ViewBinding(HomeFragment target, View source)
	{
		this.target = target;

		target.toolbar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
		target.appbar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appbar'", AppBarLayout.class);
		target.viewPager = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
		target.tabLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
		target.addButton = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.addButton, "field 'addButton'",
				FloatingActionButton.class);
	}

	@Override
	public void unbind()
	{
		HomeFragment target = this.target;
		// Clearing target first makes any second unbind throw, which is why HomeFragment must
		// unbind only once per created view.
		if(target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.toolbar = null;
		target.appbar = null;
		target.viewPager = null;
		target.tabLayout = null;
		target.addButton = null;
	}
}
