/*
 * Binds twenty-nine view fields of PlanEditorFragment to views found by ID in one layout, and
 * clears them all on unbind. The constructor assigns every field at once and fails at the first ID
 * that is missing or of the wrong type, so the layout must hold all of them. The target reference
 * marks whether the bindings are live; unbind clears it first, so only the first call succeeds.
 */
package app.it23.plantodo.android;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.it23.progressapp.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PlanEditorFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared at the start of unbind. A null value means the fields have
   * already been released.
   */
  private PlanEditorFragment target;

  public PlanEditorFragment_ViewBinding(PlanEditorFragment target, View source) {
    this.target = target;

    // Lookups run in this order, so an error always names the first field whose view is missing or
    // mistyped.
    target.nameEditText = Utils.findRequiredViewAsType(source, R.id.nameEditText, "field 'nameEditText'", EditText.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    // The begin and end dates each get a title view and a value view.
    target.beginDateTitle = Utils.findRequiredViewAsType(source, R.id.beginDateTitle, "field 'beginDateTitle'", TextView.class);
    target.endDateTitle = Utils.findRequiredViewAsType(source, R.id.endDateTitle, "field 'endDateTitle'", TextView.class);
    target.beginDateText = Utils.findRequiredViewAsType(source, R.id.beginDateText, "field 'beginDateText'", TextView.class);
    target.endDateText = Utils.findRequiredViewAsType(source, R.id.endDateText, "field 'endDateText'", TextView.class);
    // These are typed only as ViewGroup, so any container class carrying these IDs passes the type
    // check.
    target.dateProgressLayout = Utils.findRequiredViewAsType(source, R.id.dateProgressLayout, "field 'dateProgressLayout'", ViewGroup.class);
    target.cycleProgressLayout = Utils.findRequiredViewAsType(source, R.id.cycleProgressLayout, "field 'cycleProgressLayout'", ViewGroup.class);
    // Each progress row is a layout plus a left and a right text view. The same group of three
    // repeats below for the pass, achieve and next rows.
    target.cycleProgressLeft = Utils.findRequiredViewAsType(source, R.id.cycleProgressLeft, "field 'cycleProgressLeft'", TextView.class);
    target.cycleProgressRight = Utils.findRequiredViewAsType(source, R.id.cycleProgressRight, "field 'cycleProgressRight'", TextView.class);
    target.passProgressLayout = Utils.findRequiredViewAsType(source, R.id.passProgressLayout, "field 'passProgressLayout'", ViewGroup.class);
    target.passProgressLeft = Utils.findRequiredViewAsType(source, R.id.passProgressLeft, "field 'passProgressLeft'", TextView.class);
    target.passProgressRight = Utils.findRequiredViewAsType(source, R.id.passProgressRight, "field 'passProgressRight'", TextView.class);
    // The value section has its container, a pair of title views, a pair of value views and its
    // own progress layout.
    target.valueLayout = Utils.findRequiredViewAsType(source, R.id.valueLayout, "field 'valueLayout'", ViewGroup.class);
    target.achieveValueTitle = Utils.findRequiredViewAsType(source, R.id.achieveValueTitle, "field 'achieveValueTitle'", TextView.class);
    target.planValueTitle = Utils.findRequiredViewAsType(source, R.id.planValueTitle, "field 'planValueTitle'", TextView.class);
    target.achieveValue = Utils.findRequiredViewAsType(source, R.id.achieveValue, "field 'achieveValue'", TextView.class);
    target.planValue = Utils.findRequiredViewAsType(source, R.id.planValue, "field 'planValue'", TextView.class);
    target.valueProgressLayout = Utils.findRequiredViewAsType(source, R.id.valueProgressLayout, "field 'valueProgressLayout'", ViewGroup.class);
    target.achieveProgressLayout = Utils.findRequiredViewAsType(source, R.id.achieveProgressLayout, "field 'achieveProgressLayout'", ViewGroup.class);
    target.achieveProgressLeft = Utils.findRequiredViewAsType(source, R.id.achieveProgressLeft, "field 'achieveProgressLeft'", TextView.class);
    target.achieveProgressRight = Utils.findRequiredViewAsType(source, R.id.achieveProgressRight, "field 'achieveProgressRight'", TextView.class);
    target.nextProgressLayout = Utils.findRequiredViewAsType(source, R.id.nextProgressLayout, "field 'nextProgressLayout'", ViewGroup.class);
    target.nextProgressLeft = Utils.findRequiredViewAsType(source, R.id.nextProgressLeft, "field 'nextProgressLeft'", TextView.class);
    target.nextProgressRight = Utils.findRequiredViewAsType(source, R.id.nextProgressRight, "field 'nextProgressRight'", TextView.class);
    // The pager and the floating action button are looked up last, so they are only reached once
    // every field above has bound.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.addButton = Utils.findRequiredViewAsType(source, R.id.addButton, "field 'addButton'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
    // Reading the target into a local before clearing the field lets the rest of the method work
    // on it while later calls see null.
    PlanEditorFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a repeated unbind throws above and never touches the fragment
    // again.
    this.target = null;

    // This list must match the constructor field for field. A field added there but not here would
    // keep its view after unbind.
    target.nameEditText = null;
    target.appBarLayout = null;
    target.toolbar = null;
    target.tabLayout = null;
    target.beginDateTitle = null;
    target.endDateTitle = null;
    target.beginDateText = null;
    target.endDateText = null;
    target.dateProgressLayout = null;
    target.cycleProgressLayout = null;
    target.cycleProgressLeft = null;
    target.cycleProgressRight = null;
    target.passProgressLayout = null;
    target.passProgressLeft = null;
    target.passProgressRight = null;
    target.valueLayout = null;
    target.achieveValueTitle = null;
    target.planValueTitle = null;
    target.achieveValue = null;
    target.planValue = null;
    target.valueProgressLayout = null;
    target.achieveProgressLayout = null;
    target.achieveProgressLeft = null;
    target.achieveProgressRight = null;
    target.nextProgressLayout = null;
    target.nextProgressLeft = null;
    target.nextProgressRight = null;
    // The pager and button references are released too, so the fragment holds no view from this
    // layout after unbind.
    target.viewPager = null;
    target.addButton = null;
  }
}
