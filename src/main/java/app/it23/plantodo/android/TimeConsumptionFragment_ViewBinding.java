/*
 * Binds the view fields of a TimeConsumptionFragment to views found by id inside a source view,
 * and clears them again on unbind. The constructor fills every field, one lookup per id, and each
 * lookup fails if its view is missing or has the wrong type. unbind() sets every field back to
 * null and may be called only once per binding object.
 */
package app.it23.plantodo.android;

import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.it23.progressapp.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TimeConsumptionFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind() runs; null afterwards, which is how a second unbind is
   * detected.
   */
  private TimeConsumptionFragment target;

  /**
   * The source view must contain every id below. The quoted field name in each call is only used
   * in the error raised when a view is missing or of the wrong type.
   */
  public TimeConsumptionFragment_ViewBinding(TimeConsumptionFragment target, View source) {
    this.target = target;

    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.editLayout = Utils.findRequiredViewAsType(source, R.id.editLayout, "field 'editLayout'", ViewGroup.class);
    target.beginTimeLayout = Utils.findRequiredViewAsType(source, R.id.beginTimeLayout, "field 'beginTimeLayout'", ViewGroup.class);
    target.beginTimeText = Utils.findRequiredViewAsType(source, R.id.beginTimeText, "field 'beginTimeText'", TextView.class);
    target.hourText = Utils.findRequiredViewAsType(source, R.id.hourText, "field 'hourText'", TextView.class);
    target.hourUnitText = Utils.findRequiredViewAsType(source, R.id.hourUnitText, "field 'hourUnitText'", TextView.class);
    target.minuteText = Utils.findRequiredViewAsType(source, R.id.minuteText, "field 'minuteText'", TextView.class);
    target.minuteUnitText = Utils.findRequiredViewAsType(source, R.id.minuteUnitText, "field 'minuteUnitText'", TextView.class);
    target.endTimeLayout = Utils.findRequiredViewAsType(source, R.id.endTimeLayout, "field 'endTimeLayout'", ViewGroup.class);
    target.endTimeText = Utils.findRequiredViewAsType(source, R.id.endTimeText, "field 'endTimeText'", TextView.class);
    // Looked up by the platform id android.R.id.edit rather than an app id, so the layout must
    // give this EditText that platform id.
    target.infoEditText = Utils.findRequiredViewAsType(source, android.R.id.edit, "field 'infoEditText'", EditText.class);
    target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerview'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    TimeConsumptionFragment target = this.target;
    // A repeated unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the fragment's references to views of a layout that may already be
    // gone.
    target.appBarLayout = null;
    target.toolbar = null;
    target.editLayout = null;
    target.beginTimeLayout = null;
    target.beginTimeText = null;
    target.hourText = null;
    target.hourUnitText = null;
    target.minuteText = null;
    target.minuteUnitText = null;
    target.endTimeLayout = null;
    target.endTimeText = null;
    target.infoEditText = null;
    target.recyclerview = null;
  }
}
