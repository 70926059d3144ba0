/*
 * Fills the view fields of a TaskItemViewHolder from a task row and clears them again. The
 * constructor looks up each view by id in the row and assigns it to the holder; unbind nulls those
 * fields once and throws if the binding was already cleared. Each lookup is required, so a row
 * layout missing any of these ids fails when the holder is created.
 */
package app.it23.plantodo.android;

import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.it23.progressapp.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class HomeLaterListFragment$TaskItemViewHolder_ViewBinding implements Unbinder {
  private HomeLaterListFragment.TaskItemViewHolder target;

  public HomeLaterListFragment$TaskItemViewHolder_ViewBinding(HomeLaterListFragment.TaskItemViewHolder target,
      View source) {
    this.target = target;

    target.card = Utils.findRequiredViewAsType(source, R.id.card, "field 'card'", CardView.class);
    target.behind = Utils.findRequiredViewAsType(source, R.id.behind, "field 'behind'", ViewGroup.class);
    target.prepareButton = Utils.findRequiredViewAsType(source, R.id.prepareButton, "field 'prepareButton'", TextView.class);
    // expand is kept as a plain View, so its lookup checks only that the view exists, not its
    // type.
    target.expand = Utils.findRequiredView(source, R.id.expand, "field 'expand'");
    target.swipe = Utils.findRequiredViewAsType(source, R.id.swipe, "field 'swipe'", ViewGroup.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", ViewGroup.class);
    // reminderAtText is read from the dateText id, and icon from the platform id android.R.id.icon
    // rather than an app id.
    target.reminderAtText = Utils.findRequiredViewAsType(source, R.id.dateText, "field 'reminderAtText'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    target.consumptionsText = Utils.findRequiredViewAsType(source, R.id.consumptionsText, "field 'consumptionsText'", TextView.class);
    target.icon = Utils.findRequiredViewAsType(source, android.R.id.icon, "field 'icon'", ImageView.class);
    target.footer = Utils.findRequiredViewAsType(source, R.id.footer, "field 'footer'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    HomeLaterListFragment.TaskItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding drops its own reference before clearing the holder's fields, so the null check
    // above catches any later call.
    this.target = null;

    target.card = null;
    target.behind = null;
    target.prepareButton = null;
    target.expand = null;
    target.swipe = null;
    target.content = null;
    target.reminderAtText = null;
    target.description = null;
    target.consumptionsText = null;
    target.icon = null;
    target.footer = null;
  }
}
