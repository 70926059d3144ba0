/*
 * Fills the view fields of a TaskItemViewHolder from a task item layout and clears them on unbind.
 * ButterKnife.bind in the holder's constructor creates it. Every looked-up id must be present in
 * the layout, and unbind may run only once.
 */
package app.it23.plantodo.android;

import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.it23.progressapp.R;

import butterknife.Unbinder;

public class CategoryLaterListFragment$TaskItemViewHolder_ViewBinding implements Unbinder {
    private CategoryLaterListFragment.TaskItemViewHolder target;

    public CategoryLaterListFragment$TaskItemViewHolder_ViewBinding(CategoryLaterListFragment.TaskItemViewHolder target, View source) {
        this.target = target;

        // Each lookup fails with an error naming the field when the id is absent or the view has
        // the wrong type.
        target.card = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.card, "field 'card'", CardView.class);
        target.behind = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.behind, "field 'behind'", ViewGroup.class);
        target.prepareButton = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.prepareButton, "field 'prepareButton'", TextView.class);
        // expand is fetched as a plain View with no type check, because its field is declared as
        // View.
        target.expand = butterknife.internal.Utils.findRequiredView(source, R.id.expand, "field 'expand'");
        target.swipe = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.swipe, "field 'swipe'", ViewGroup.class);
        target.content = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", ViewGroup.class);
        // reminderAtText is read from the dateText id, and icon comes from the platform's
        // android.R.id.icon rather than the app's R.
        target.reminderAtText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.dateText, "field 'reminderAtText'", TextView.class);
        target.description = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
        target.consumptionsText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.consumptionsText, "field 'consumptionsText'", TextView.class);
        target.icon = butterknife.internal.Utils.findRequiredViewAsType(source, android.R.id.icon, "field 'icon'", ImageView.class);
        target.footer = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.footer, "field 'footer'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        CategoryLaterListFragment.TaskItemViewHolder target = this.target;
        // Guards against a second unbind; target is null after the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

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

        // Clearing the holder reference ends this binding's link to it.
        this.target = null;
    }
}
