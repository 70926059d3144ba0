/*
 * Binds the eight row views of a TimeConsumptionFragment.MyViewHolder to its fields by ID, and
 * clears them again on unbind.
 */
package app.it23.plantodo.android;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.it23.progressapp.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TimeConsumptionFragment$MyViewHolder_ViewBinding implements Unbinder {

    /**
     * Null after unbind, which marks the bindings as cleared.
     */
    private TimeConsumptionFragment.MyViewHolder target;

    public TimeConsumptionFragment$MyViewHolder_ViewBinding(TimeConsumptionFragment.MyViewHolder target, View source) {
        this.target = target;

        // Each lookup fails with the quoted field description when the view is missing from the
        // row layout or is not of the given type.
        target.beginDate = Utils.findRequiredViewAsType(source, R.id.begin_date, "field 'beginDate'", TextView.class);
        target.beginTime = Utils.findRequiredViewAsType(source, R.id.begin_time, "field 'beginTime'", TextView.class);
        target.info = Utils.findRequiredViewAsType(source, R.id.info, "field 'info'", TextView.class);
        target.hourText = Utils.findRequiredViewAsType(source, R.id.hourText, "field 'hourText'", TextView.class);
        target.hourUnitText = Utils.findRequiredViewAsType(source, R.id.hourUnitText, "field 'hourUnitText'", TextView.class);
        target.minuteText = Utils.findRequiredViewAsType(source, R.id.minuteText, "field 'minuteText'", TextView.class);
        target.minuteUnitText = Utils.findRequiredViewAsType(source, R.id.minuteUnitText, "field 'minuteUnitText'", TextView.class);
        target.delete = Utils.findRequiredViewAsType(source, R.id.delete, "field 'delete'", ImageView.class);
    }

    @Override
    public void unbind() {
        // A second unbind finds target already null and throws, so bindings can be cleared only
        // once. The fields are then nulled so the holder no longer refers to the row views.
        TimeConsumptionFragment.MyViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.beginDate = null;
        target.beginTime = null;
        target.info = null;
        target.hourText = null;
        target.hourUnitText = null;
        target.minuteText = null;
        target.minuteUnitText = null;
        target.delete = null;
    }

}
