/*
 * Connects the PlanItemViewHolder fields of HomeNextListFragment to the views of an inflated plan
 * row, and later disconnects them. The constructor looks up each view by resource id inside source
 * and stores it in the matching holder field. unbind clears the same fields. The object keeps the
 * holder it filled so that unbind knows what to clear, and unbind works only once.
 */
package app.it23.plantodo.android;

import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.it23.progressapp.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class HomeNextListFragment$PlanItemViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder filled by the constructor. unbind sets it to null, which is how a second unbind call is
   * detected.
   */
  private HomeNextListFragment.PlanItemViewHolder target;

  public HomeNextListFragment$PlanItemViewHolder_ViewBinding(HomeNextListFragment.PlanItemViewHolder target, View source) {
    this.target = target;

    // A required lookup fails with an exception naming the field when the id is absent from source
    // or the view isn't of the given class, so a plan layout missing any of these ids can't be
    // bound.
    target.card = Utils.findRequiredViewAsType(source, R.id.card, "field 'card'", CardView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.progressText = Utils.findRequiredViewAsType(source, R.id.progressText, "field 'progressText'", TextView.class);
    target.checkboxDone = Utils.findRequiredViewAsType(source, R.id.checkboxDone, "field 'checkboxDone'", CheckBox.class);
    // Looked up without a class check, because the field is a plain View used only as a touch
    // area.
    target.checkboxTouchDelegate = Utils.findRequiredView(source, R.id.checkboxTouchDelegate, "field 'checkboxTouchDelegate'");
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progressLayout, "field 'progressLayout'", ViewGroup.class);
    // On some lines the field name and the id differ, such as passProgressLayout into
    // dateProgressLayout and doneTimeText into finishAtText; renaming either side means changing
    // the matching line here.
    target.dateProgressLayout = Utils.findRequiredViewAsType(source, R.id.passProgressLayout, "field 'dateProgressLayout'", LinearLayout.class);
    target.dateProgress = Utils.findRequiredViewAsType(source, R.id.dateProgressText, "field 'dateProgress'", TextView.class);
    target.dateProgressSecond = Utils.findRequiredViewAsType(source, R.id.dateProgressSecond, "field 'dateProgressSecond'", TextView.class);
    target.valueProgressLayout = Utils.findRequiredViewAsType(source, R.id.valueProgressLayout, "field 'valueProgressLayout'", LinearLayout.class);
    target.valueProgress = Utils.findRequiredViewAsType(source, R.id.valueProgressText, "field 'valueProgress'", TextView.class);
    target.valueProgressSecond = Utils.findRequiredViewAsType(source, R.id.valueProgressSecond, "field 'valueProgressSecond'", TextView.class);
    target.nextLayout = Utils.findRequiredViewAsType(source, R.id.nextLayout, "field 'nextLayout'", ViewGroup.class);
    target.jobLayout = Utils.findRequiredViewAsType(source, R.id.jobLayout, "field 'jobLayout'", ViewGroup.class);
    target.dateText = Utils.findRequiredViewAsType(source, R.id.dateText, "field 'dateText'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", LinearLayout.class);
    target.footer = Utils.findRequiredViewAsType(source, R.id.footer, "field 'footer'", ViewGroup.class);
    target.valueText = Utils.findRequiredViewAsType(source, R.id.valueText, "field 'valueText'", TextView.class);
    target.finishAtText = Utils.findRequiredViewAsType(source, R.id.doneTimeText, "field 'finishAtText'", TextView.class);
    target.consumptionsText = Utils.findRequiredViewAsType(source, R.id.consumptionsText, "field 'consumptionsText'", TextView.class);
  }

  @Override
  public void unbind() {
    HomeNextListFragment.PlanItemViewHolder target = this.target;
    // target is read into a local and this.target is cleared before the fields, so a second call
    // throws instead of silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field the constructor set is cleared, so the holder keeps no references to the row's
    // views.
    target.card = null;
    target.name = null;
    target.progressText = null;
    target.checkboxDone = null;
    target.checkboxTouchDelegate = null;
    target.progressLayout = null;
    target.dateProgressLayout = null;
    target.dateProgress = null;
    target.dateProgressSecond = null;
    target.valueProgressLayout = null;
    target.valueProgress = null;
    target.valueProgressSecond = null;
    target.nextLayout = null;
    target.jobLayout = null;
    target.dateText = null;
    target.description = null;
    target.content = null;
    target.footer = null;
    target.valueText = null;
    target.finishAtText = null;
    target.consumptionsText = null;
  }
}
