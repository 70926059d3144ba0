/*
 * Looks up each view of a plan row by resource id and stores it in the matching field of
 * CategoryNextListFragment.PlanItemViewHolder; unbind later sets those fields back to null. The
 * holder's constructor calls ButterKnife.bind, which builds this binding, so every lookup happens
 * once, up front. A row layout that lacks one of these ids, or holds a view of an incompatible
 * type, therefore fails while the holder is being built rather than on first use. unbind may run
 * only once; a second call throws.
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

public class CategoryNextListFragment$PlanItemViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder whose fields are filled in. It is kept only so unbind can clear the same fields,
   * and it is set to null once that is done.
   */
  private CategoryNextListFragment.PlanItemViewHolder target;

  /**
   * Each findRequiredView call throws an IllegalStateException naming the quoted field when the
   * view is missing; the AsType variant also casts it to the given class. The field is set only if
   * the lookup succeeds.
   */
  public CategoryNextListFragment$PlanItemViewHolder_ViewBinding(CategoryNextListFragment.PlanItemViewHolder target, View source) {
    this.target = target;

    // The card gets the shared-element transition names when the plan editor opens, so it must be
    // a CardView.
    target.card = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.card, "field 'card'", CardView.class);
    target.name = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.progressText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.progressText, "field 'progressText'", TextView.class);
    target.checkboxDone = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.checkboxDone, "field 'checkboxDone'", CheckBox.class);
    // Only a plain View is needed here, because the holder uses it just as the host of a
    // TouchDelegate for the checkbox.
    target.checkboxTouchDelegate = butterknife.internal.Utils.findRequiredView(source, R.id.checkboxTouchDelegate, "field 'checkboxTouchDelegate'");
    target.progressLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.progressLayout, "field 'progressLayout'", ViewGroup.class);
    // These layouts hold the left and right TextViews whose weights the holder sets to draw the
    // cycle, date, next and achievement bars.
    target.cycleProgressLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.cycleProgressLayout, "field 'cycleProgressLayout'", ViewGroup.class);
    target.cycleProgressLeft = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.cycleProgressLeft, "field 'cycleProgressLeft'", TextView.class);
    target.cycleProgressRight = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.cycleProgressRight, "field 'cycleProgressRight'", TextView.class);
    target.dateProgressLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.dateProgressLayout, "field 'dateProgressLayout'", ViewGroup.class);
    target.passProgressLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.passProgressLayout, "field 'passProgressLayout'", ViewGroup.class);
    target.passProgressLeft = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.passProgressLeft, "field 'passProgressLeft'", TextView.class);
    target.passProgressRight = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.passProgressRight, "field 'passProgressRight'", TextView.class);
    target.nextProgressLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.nextProgressLayout, "field 'nextProgressLayout'", ViewGroup.class);
    target.nextProgressLeft = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.nextProgressLeft, "field 'nextProgressLeft'", TextView.class);
    target.nextProgressRight = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.nextProgressRight, "field 'nextProgressRight'", TextView.class);
    target.achieveProgressLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.achieveProgressLayout, "field 'achieveProgressLayout'", ViewGroup.class);
    target.achieveProgressLeft = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.achieveProgressLeft, "field 'achieveProgressLeft'", TextView.class);
    target.achieveProgressRight = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.achieveProgressRight, "field 'achieveProgressRight'", TextView.class);
    target.nextLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.nextLayout, "field 'nextLayout'", ViewGroup.class);
    target.jobLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.jobLayout, "field 'jobLayout'", ViewGroup.class);
    target.dateText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.dateText, "field 'dateText'", TextView.class);
    target.description = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    // Cast to LinearLayout, not just ViewGroup, although the holder only changes its alpha.
    target.content = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", LinearLayout.class);
    target.footer = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.footer, "field 'footer'", ViewGroup.class);
    target.valueText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.valueText, "field 'valueText'", TextView.class);
    // The field name differs from the view id: finishAtText is bound to R.id.doneTimeText, so
    // renaming either one means updating this line.
    target.finishAtText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.doneTimeText, "field 'finishAtText'", TextView.class);
    target.consumptionsText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.consumptionsText, "field 'consumptionsText'", TextView.class);
  }

  /**
   * Drops every view reference the holder keeps, so that a detached row's views are no longer
   * reachable through it.
   */
  @Override
  public void unbind() {
    CategoryNextListFragment.PlanItemViewHolder target = this.target;
    // The target is cleared at the end of unbind, so a second call lands here instead of nulling
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.card = null;
    target.name = null;
    target.progressText = null;
    target.checkboxDone = null;
    target.checkboxTouchDelegate = null;
    target.progressLayout = null;
    target.cycleProgressLayout = null;
    target.cycleProgressLeft = null;
    target.cycleProgressRight = null;
    target.dateProgressLayout = null;
    target.passProgressLayout = null;
    target.passProgressLeft = null;
    target.passProgressRight = null;
    target.nextProgressLayout = null;
    target.nextProgressLeft = null;
    target.nextProgressRight = null;
    target.achieveProgressLayout = null;
    target.achieveProgressLeft = null;
    target.achieveProgressRight = null;
    target.nextLayout = null;
    target.jobLayout = null;
    target.dateText = null;
    target.description = null;
    target.content = null;
    target.footer = null;
    target.valueText = null;
    target.finishAtText = null;
    target.consumptionsText = null;

    // Marks the binding as used up, which the check at the top of unbind relies on.
    this.target = null;
  }
}
