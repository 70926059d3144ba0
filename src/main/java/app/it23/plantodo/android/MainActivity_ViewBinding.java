/*
 * Copies MainActivity's content frame, navigation view and drawer layout into its fields and
 * clears them again. Each lookup fails if the view is missing or of another type, and unbind nulls
 * all three fields but throws when called a second time.
 */
package app.it23.plantodo.android;

import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.FrameLayout;

import app.it23.progressapp.R;

import butterknife.Unbinder;

public class MainActivity_ViewBinding implements Unbinder
{
	private MainActivity target;

	public MainActivity_ViewBinding(MainActivity target, View source)
	{
		this.target = target;

		target.pageContent = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.pageContent, "field 'pageContent'", FrameLayout.class);
		target.navigationView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.navigationView, "field 'navigationView'",
				NavigationView.class);
		target.drawerLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.drawerLayout, "field 'drawerLayout'",
				DrawerLayout.class);
	}

	@Override
	public void unbind()
	{
		MainActivity target = this.target;
		if(target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.pageContent = null;
		target.navigationView = null;
		target.drawerLayout = null;
	}
}
