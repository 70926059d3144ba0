package app.ui.binding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.google.android.material.textview.MaterialTextView;

/**
 * Holds the text views and details layout of a summary block under a ConstraintLayout root.
 */
public final class SummaryBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final MaterialTextView title;

    @NonNull
    public final MaterialTextView subtitle;

    @NonNull
    public final MaterialTextView amount;

    @NonNull
    public final LinearLayout detailsLayout;

    @NonNull
    public final MaterialTextView status;

    /**
     * Fields other than guideline are assigned as given, so those views must be non-null.
     */
    public SummaryBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialTextView title,
            @NonNull MaterialTextView subtitle, @NonNull Guideline guideline,
            @NonNull MaterialTextView amount, @NonNull LinearLayout detailsLayout,
            @NonNull MaterialTextView status) {
        this.root = rootView;
        this.title = title;
        this.subtitle = subtitle;
        this.amount = amount;
        this.detailsLayout = detailsLayout;
        this.status = status;
    }

}
