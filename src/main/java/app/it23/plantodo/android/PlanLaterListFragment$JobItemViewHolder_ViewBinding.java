/*
 * Fills the view fields of PlanLaterListFragment.JobItemViewHolder from an inflated job card, and
 * clears them again on unbind. The constructor resolves each id inside source. unbind nulls the
 * same fields and the stored target, and a second call throws IllegalStateException.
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

public class PlanLaterListFragment$JobItemViewHolder_ViewBinding implements Unbinder {
  private PlanLaterListFragment.JobItemViewHolder target;

  public PlanLaterListFragment$JobItemViewHolder_ViewBinding(
      PlanLaterListFragment.JobItemViewHolder target, View source) {
    this.target = target;

    // A required lookup fails, naming the quoted field, when the id is absent or has the wrong
    // type. expand is looked up as a plain View, so any view type is accepted there.
    target.card = Utils.findRequiredViewAsType(source, R.id.card, "field 'card'", CardView.class);
    target.expand = Utils.findRequiredView(source, R.id.expand, "field 'expand'");
    target.behind = Utils.findRequiredViewAsType(source, R.id.behind, "field 'behind'", ViewGroup.class);
    target.prepareButton = Utils.findRequiredViewAsType(source, R.id.prepareButton, "field 'prepareButton'", TextView.class);
    target.swipe = Utils.findRequiredViewAsType(source, R.id.swipe, "field 'swipe'", ViewGroup.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", ViewGroup.class);
    // The reminderatText field is bound to the dateText id, not to an id of its own name.
    target.reminderatText = Utils.findRequiredViewAsType(source, R.id.dateText, "field 'reminderatText'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    target.footer = Utils.findRequiredViewAsType(source, R.id.footer, "field 'footer'", ViewGroup.class);
    target.consumptionsText = Utils.findRequiredViewAsType(source, R.id.consumptionsText, "field 'consumptionsText'", TextView.class);
    target.valueText = Utils.findRequiredViewAsType(source, R.id.valueText, "field 'valueText'", TextView.class);
    // icon is looked up by the platform id android.R.id.icon rather than an app id.
    target.icon = Utils.findRequiredViewAsType(source, android.R.id.icon, "field 'icon'", ImageView.class);
  }

  @Override
  public void unbind() {
    PlanLaterListFragment.JobItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.card = null;
    target.expand = null;
    target.behind = null;
    target.prepareButton = null;
    target.swipe = null;
    target.content = null;
    target.reminderatText = null;
    target.description = null;
    target.footer = null;
    target.consumptionsText = null;
    target.valueText = null;
    target.icon = null;
  }
}
