/*
 * Connects a PlanItemViewHolder's fields to the views of a plan item layout, and clears them again
 * later. The constructor looks up each view by id in the source view and assigns it to the holder.
 * unbind sets every field back to null, and it may run only once. ButterKnife.bind in the holder's
 * constructor creates an instance, so the holder's fields are ready as soon as that call returns.
 */
package app.it23.plantodo.android;

import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.it23.progressapp.R;

import butterknife.Unbinder;

public class CategoryLaterListFragment$PlanItemViewHolder_ViewBinding implements Unbinder {
    /**
     * The holder being filled. unbind sets this to null, which marks the binding as spent.
     */
    private CategoryLaterListFragment.PlanItemViewHolder target;

    public CategoryLaterListFragment$PlanItemViewHolder_ViewBinding(CategoryLaterListFragment.PlanItemViewHolder target, View source) {
        this.target = target;

        // Each lookup fails with an error naming the field if the id is missing from source or the
        // view has another type, so a layout change shows up when the holder is created rather
        // than as a null later.
        target.card = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.card, "field 'card'", CardView.class);
        target.name = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
        target.progressText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.progressText, "field 'progressText'", TextView.class);
        target.progressLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.progressLayout, "field 'progressLayout'", ViewGroup.class);
        // Field and id names differ here and below: dateProgressLayout comes from
        // passProgressLayout, dateProgress from dateProgressText and valueProgress from
        // valueProgressText.
        target.dateProgressLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.passProgressLayout, "field 'dateProgressLayout'", LinearLayout.class);
        target.dateProgress = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.dateProgressText, "field 'dateProgress'", TextView.class);
        target.dateProgressSecond = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.dateProgressSecond, "field 'dateProgressSecond'", TextView.class);
        target.valueProgressLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.valueProgressLayout, "field 'valueProgressLayout'", LinearLayout.class);
        target.valueProgress = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.valueProgressText, "field 'valueProgress'", TextView.class);
        target.valueProgressSecond = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.valueProgressSecond, "field 'valueProgressSecond'", TextView.class);
    }

    @Override
    public void unbind() {
        CategoryLaterListFragment.PlanItemViewHolder target = this.target;
        // A second unbind throws rather than doing nothing, because the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.card = null;
        target.name = null;
        target.progressText = null;
        target.progressLayout = null;
        target.dateProgressLayout = null;
        target.dateProgress = null;
        target.dateProgressSecond = null;
        target.valueProgressLayout = null;
        target.valueProgress = null;
        target.valueProgressSecond = null;

        // The binding drops its holder reference as well as the holder's view references, so
        // neither object keeps the other reachable through it.
        this.target = null;
    }
}
