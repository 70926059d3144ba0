/*
 * Looks up each view of a job row in the inflated row layout and stores it in the matching field
 * of a PlanNextListFragment.JobItemViewHolder, then clears those fields again on unbind. The
 * constructor does every lookup at once, and unbind drops the stored holder, so each binding can
 * be unbound only once.
 */
package app.it23.plantodo.android;

import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.it23.progressapp.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PlanNextListFragment$JobItemViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields get filled; unbind sets it to null, which is how a second unbind is
   * detected.
   */
  private PlanNextListFragment.JobItemViewHolder target;

  public PlanNextListFragment$JobItemViewHolder_ViewBinding(
      PlanNextListFragment.JobItemViewHolder target, View source) {
    this.target = target;

    // Each required lookup searches the source view tree by id and fails with an error naming the
    // field in the quoted description when the view is absent, so the row layout must contain
    // every id used here.
    target.card = Utils.findRequiredViewAsType(source, R.id.card, "field 'card'", CardView.class);
    target.behind = Utils.findRequiredViewAsType(source, R.id.behind, "field 'behind'", ViewGroup.class);
    target.laterButton = Utils.findRequiredViewAsType(source, R.id.laterButton, "field 'laterButton'", TextView.class
    );
    target.expand = Utils.findRequiredView(source, R.id.expand, "field 'expand'");
    target.swipe = Utils.findRequiredViewAsType(source, R.id.swipe, "field 'swipe'", ViewGroup.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", ViewGroup.class);
    target.dateText = Utils.findRequiredViewAsType(source, R.id.dateText, "field 'dateText'", TextView.class);
    target.checkboxDone = Utils.findRequiredViewAsType(source, R.id.checkboxDone, "field 'checkboxDone'", 
        CheckBox.class);
    target.checkboxTouchDelegate = Utils.findRequiredView(source, R.id.checkboxTouchDelegate, "field 'checkboxTouchDelegate'"
    );
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class
    );
    target.footer = Utils.findRequiredViewAsType(source, R.id.footer, "field 'footer'", ViewGroup.class);
    target.doneTimeText = Utils.findRequiredViewAsType(source, R.id.doneTimeText, "field 'doneTimeText'", TextView.class
    );
    target.consumptionsText = Utils.findRequiredViewAsType(source, R.id.consumptionsText, "field 'consumptionsText'", TextView.class
    );
    target.valueText = Utils.findRequiredViewAsType(source, R.id.valueText, "field 'valueText'", TextView.class
    );
    // The icon uses the platform id android.R.id.icon rather than an app id, so the row layout has
    // to give its image that id.
    target.icon = Utils.findRequiredViewAsType(source, android.R.id.icon, "field 'icon'", ImageView.class);
    target.closeButton = Utils.findRequiredView(source, R.id.closeButton, "field 'closeButton'");
  }

  @Override
  public void unbind() {
    PlanNextListFragment.JobItemViewHolder target = this.target;
    // Clearing the target before the fields makes a repeated unbind throw here instead of touching
    // the holder again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.card = null;
    target.behind = null;
    target.laterButton = null;
    target.expand = null;
    target.swipe = null;
    target.content = null;
    target.dateText = null;
    target.checkboxDone = null;
    target.checkboxTouchDelegate = null;
    target.description = null;
    target.footer = null;
    target.doneTimeText = null;
    target.consumptionsText = null;
    target.valueText = null;
    target.icon = null;
    target.closeButton = null;
  }
}
