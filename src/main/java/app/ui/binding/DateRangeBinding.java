package app.ui.binding;

import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textview.MaterialTextView;

public final class DateRangeBinding {
    @NonNull
    public final CardView root;

    @NonNull
    public final DateRangeItemDayBinding beginItem;

    @NonNull
    public final AppBarLayout appBar;

    @NonNull
    public final DateRangeItemDayBinding endItem;

    @NonNull
    public final MaterialTextView title;

    @NonNull
    public final LinearLayout rangeLayout;

    @NonNull
    public final MaterialTextView summary;

    @NonNull
    public final LinearLayout summaryLayout;

    @NonNull
    public final DateRangeItemDayBinding dayItem;

    @NonNull
    public final MaterialToolbar toolbar;

    public DateRangeBinding(@NonNull CardView rootView,
            @NonNull DateRangeItemDayBinding beginItem, @NonNull AppBarLayout appBar,
            @NonNull ImageView icon, @NonNull DateRangeItemDayBinding endItem,
            @NonNull MaterialTextView title, @NonNull LinearLayout rangeLayout,
            @NonNull MaterialTextView summary, @NonNull LinearLayout summaryLayout,
            @NonNull DateRangeItemDayBinding dayItem, @NonNull MaterialToolbar toolbar) {
        this.root = rootView;
        this.beginItem = beginItem;
        this.appBar = appBar;
        this.endItem = endItem;
        this.title = title;
        this.rangeLayout = rangeLayout;
        this.summary = summary;
        this.summaryLayout = summaryLayout;
        this.dayItem = dayItem;
        this.toolbar = toolbar;
    }
}
