package app.ui.binding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSpinner;

import app.it23.arrange.utility.MaterialAutoCompleteTextView_EmptyFilter;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * Holds the views of a filter bar layout. It only receives views that are already looked up;
 * nothing here inflates or binds.
 */
public final class FilterBarBinding {
    @NonNull
    public final AppBarLayout appBar;

    @NonNull
    public final MaterialAutoCompleteTextView_EmptyFilter filter;

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final AppCompatSpinner spinner;

    @NonNull
    public final MaterialToolbar toolbar;

    /**
     * Fields are assigned as given, so every view passed in must be non-null.
     */
    public FilterBarBinding(@NonNull LinearLayout rootView, @NonNull AppBarLayout appBar,
            @NonNull MaterialAutoCompleteTextView_EmptyFilter filter,
            @NonNull LinearLayout container, @NonNull AppCompatSpinner spinner,
            @NonNull MaterialToolbar toolbar) {
        this.appBar = appBar;
        this.filter = filter;
        this.container = container;
        this.spinner = spinner;
        this.toolbar = toolbar;
    }

}
