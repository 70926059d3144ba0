/*
 * Connects the TaskItemViewHolder fields of HomeNextListFragment to the views of an inflated task
 * row, and disconnects them again. The constructor stores each view found by id inside source, and
 * unbind, allowed only once, sets the same fields back to null.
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

public class HomeNextListFragment$TaskItemViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled; null after unbind.
   */
  private HomeNextListFragment.TaskItemViewHolder target;

  public HomeNextListFragment$TaskItemViewHolder_ViewBinding(HomeNextListFragment.TaskItemViewHolder target, View source) {
    this.target = target;

    target.card = Utils.findRequiredViewAsType(source, R.id.card, "field 'card'", CardView.class);
    target.behind = Utils.findRequiredViewAsType(source, R.id.behind, "field 'behind'", ViewGroup.class);
    target.laterButton = Utils.findRequiredViewAsType(source, R.id.laterButton, "field 'laterButton'", TextView.class);
    // expand, checkboxTouchDelegate and closeButton are needed only as plain Views, so no class
    // check is made for them.
    target.expand = Utils.findRequiredView(source, R.id.expand, "field 'expand'");
    target.swipe = Utils.findRequiredViewAsType(source, R.id.swipe, "field 'swipe'", ViewGroup.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", ViewGroup.class);
    // The dateText id fills reminderatText. The icon comes from the platform's android.R.id.icon
    // rather than the app's ids, so the task layout must use that platform id.
    target.reminderatText = Utils.findRequiredViewAsType(source, R.id.dateText, "field 'reminderatText'", TextView.class);
    target.checkboxDone = Utils.findRequiredViewAsType(source, R.id.checkboxDone, "field 'checkboxDone'", CheckBox.class);
    target.checkboxTouchDelegate = Utils.findRequiredView(source, R.id.checkboxTouchDelegate, "field 'checkboxTouchDelegate'");
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    target.finishatText = Utils.findRequiredViewAsType(source, R.id.doneTimeText, "field 'finishatText'", TextView.class);
    target.consumptionsText = Utils.findRequiredViewAsType(source, R.id.consumptionsText, "field 'consumptionsText'", TextView.class);
    target.icon = Utils.findRequiredViewAsType(source, android.R.id.icon, "field 'icon'", ImageView.class);
    target.closeButton = Utils.findRequiredView(source, R.id.closeButton, "field 'closeButton'");
    target.footer = Utils.findRequiredViewAsType(source, R.id.footer, "field 'footer'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    HomeNextListFragment.TaskItemViewHolder target = this.target;
    // A second unbind throws here, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.card = null;
    target.behind = null;
    target.laterButton = null;
    target.expand = null;
    target.swipe = null;
    target.content = null;
    target.reminderatText = null;
    target.checkboxDone = null;
    target.checkboxTouchDelegate = null;
    target.description = null;
    target.finishatText = null;
    target.consumptionsText = null;
    target.icon = null;
    target.closeButton = null;
    target.footer = null;
  }
}
