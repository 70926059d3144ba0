/*
 * Binds the ten views of the hourmeter screen into a HourmeterActivity and clears them on
 * unbind(). The constructor fills every field from the given root view and throws if an id is
 * missing or a view has the wrong type. unbind() nulls the same fields and may run only once,
 * since it throws when the target is already gone.
 */
package app.it23.progressapp;

import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class HourmeterActivity_ViewBinding implements Unbinder {
  private HourmeterActivity target;

  public HourmeterActivity_ViewBinding(HourmeterActivity target, View source) {
    this.target = target;

    // content is kept as a plain View with no type check, unlike the fields below it.
    target.content = Utils.findRequiredView(source, R.id.content, "field 'content'");
    target.activityToolbar = Utils.findRequiredViewAsType(source, R.id.activityToolbar, "field 'activityToolbar'", Toolbar.class);
    target.activityAppBarLayout = Utils.findRequiredViewAsType(source, R.id.activityAppBarLayout, "field 'activityAppBarLayout'", AppBarLayout.class);
    target.todoLayout = Utils.findRequiredViewAsType(source, R.id.todoLayout, "field 'todoLayout'", ViewGroup.class);
    // The checkbox and the description text use the platform ids android.R.id.checkbox and
    // android.R.id.text1, so the layout must declare those ids rather than app ones.
    target.checkbox = Utils.findRequiredViewAsType(source, android.R.id.checkbox, "field 'checkbox'", CheckBox.class);
    target.descriptionText = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'descriptionText'", TextView.class);
    target.statusLayout = Utils.findRequiredViewAsType(source, R.id.statusLayout, "field 'statusLayout'", ViewGroup.class);
    target.valueText = Utils.findRequiredViewAsType(source, R.id.valueText, "field 'valueText'", TextView.class);
    target.doneTimeText = Utils.findRequiredViewAsType(source, R.id.doneTimeText, "field 'doneTimeText'", TextView.class);
    target.consumptionsText = Utils.findRequiredViewAsType(source, R.id.consumptionsText, "field 'consumptionsText'", TextView.class);
  }

  @Override
  public void unbind() {
    HourmeterActivity target = this.target;
    // A second call fails here instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content = null;
    target.activityToolbar = null;
    target.activityAppBarLayout = null;
    target.todoLayout = null;
    target.checkbox = null;
    target.descriptionText = null;
    target.statusLayout = null;
    target.valueText = null;
    target.doneTimeText = null;
    target.consumptionsText = null;
  }
}
