/*
 * Finds each view of a task row by resource id, stores it in the matching field of
 * CategoryNextListFragment.TaskItemViewHolder, and nulls those fields again on unbind. The
 * holder's constructor reaches this through ButterKnife.bind. A missing view, or one of the wrong
 * type, throws while the holder is built. unbind works once; after that it throws, because the
 * target reference is cleared.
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

public class CategoryNextListFragment$TaskItemViewHolder_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind, which uses its null state to detect repeated
   * calls.
   */
  private CategoryNextListFragment.TaskItemViewHolder target;

  /**
   * Each lookup throws an IllegalStateException naming the quoted field if the row layout lacks
   * that id or has a view of another type there.
   */
  public CategoryNextListFragment$TaskItemViewHolder_ViewBinding(CategoryNextListFragment.TaskItemViewHolder target, View source) {
    this.target = target;

    target.card = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.card, "field 'card'", CardView.class);
    target.behind = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.behind, "field 'behind'", ViewGroup.class);
    target.laterButton = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.laterButton, "field 'laterButton'", TextView.class);
    target.expand = butterknife.internal.Utils.findRequiredView(source, R.id.expand, "field 'expand'");
    target.swipe = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.swipe, "field 'swipe'", ViewGroup.class);
    target.content = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", ViewGroup.class);
    // Field and id differ: reminderatText is bound to R.id.dateText, and finishatText below to
    // R.id.doneTimeText.
    target.reminderatText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.dateText, "field 'reminderatText'", TextView.class);
    target.checkboxDone = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.checkboxDone, "field 'checkboxDone'", CheckBox.class);
    target.checkboxTouchDelegate = butterknife.internal.Utils.findRequiredView(source, R.id.checkboxTouchDelegate, "field 'checkboxTouchDelegate'");
    target.description = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    target.finishatText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.doneTimeText, "field 'finishatText'", TextView.class);
    target.consumptionsText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.consumptionsText, "field 'consumptionsText'", TextView.class);
    // The icon comes from the framework's android.R.id.icon, not the app's own R class, so the
    // task row layout must use that id.
    target.icon = butterknife.internal.Utils.findRequiredViewAsType(source, android.R.id.icon, "field 'icon'", ImageView.class);
    target.closeButton = butterknife.internal.Utils.findRequiredView(source, R.id.closeButton, "field 'closeButton'");
    target.footer = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.footer, "field 'footer'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    CategoryNextListFragment.TaskItemViewHolder target = this.target;
    // Guards against a second unbind, since the last step below clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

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

    // After this, the binding is spent and another unbind throws.
    this.target = null;
  }
}
