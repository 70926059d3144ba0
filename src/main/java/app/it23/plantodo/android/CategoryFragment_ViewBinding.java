/*
 * Binds the views of CategoryFragment's layout to its fields and clears them again. The
 * constructor looks up each view by id and assigns it as the field's type, and unbind nulls the
 * same fields; a binding can be cleared only once.
 */
package app.it23.plantodo.android;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.it23.progressapp.R;

import butterknife.Unbinder;

public class CategoryFragment_ViewBinding implements Unbinder
{
    /**
     * Set by the constructor and cleared by unbind; null marks a binding that was already
     * released.
     */
    private CategoryFragment target;

    public CategoryFragment_ViewBinding(CategoryFragment target, View source)
    {
        this.target = target;

        // Each lookup is required: a missing or wrongly typed view throws, with the field name in
        // the message.
        target.toolbar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.appbar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appbar'", AppBarLayout.class);
        target.viewPager = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
        target.tabLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
        target.addButton = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.addButton, "field 'addButton'", FloatingActionButton.class);
        target.cycleLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.cycleLayout, "field 'cycleLayout'", ViewGroup.class);
        target.beginDateText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.beginDateText, "field 'beginDateText'", TextView.class);
        target.endDateText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.endDateText, "field 'endDateText'", TextView.class);
        target.dateProgressLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.passProgressLayout, "field 'dateProgressLayout'", ViewGroup.class);
        target.dateProgressLeft = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.dateProgressLeft, "field 'dateProgressLeft'", TextView.class);
        target.dateProgressRight = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.dateProgressRight, "field 'dateProgressRight'", TextView.class);
    }

    @Override
    public void unbind()
    {
        CategoryFragment target = this.target;
        // A second unbind throws instead of doing nothing.
        if(target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so the binding no longer holds the fragment.
        this.target = null;

        // Nulling the fields lets the destroyed view hierarchy be released while the fragment
        // itself lives on.
        target.toolbar = null;
        target.appbar = null;
        target.viewPager = null;
        target.tabLayout = null;
        target.addButton = null;
        target.cycleLayout = null;
        target.beginDateText = null;
        target.endDateText = null;
        target.dateProgressLayout = null;
        target.dateProgressLeft = null;
        target.dateProgressRight = null;
    }
}
