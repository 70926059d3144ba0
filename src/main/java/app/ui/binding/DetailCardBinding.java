package app.ui.binding;

import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.cardview.widget.CardView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;

/**
 * Holds the views of a detail card with a CardView root: header, input, details, footer and a
 * spinner.
 */
public final class DetailCardBinding {
    @NonNull
    public final CardView root;

    @NonNull
    public final AppBarLayout appBar;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final MaterialTextView title;

    @NonNull
    public final LinearLayout infoLayout;

    @NonNull
    public final TextInputEditText input;

    @NonNull
    public final LinearLayout detailsLayout;

    @NonNull
    public final MaterialTextView summary;

    @NonNull
    public final LinearLayout footerLayout;

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final AppCompatSpinner spinner;

    /**
     * Fields are assigned as given, so every view passed in must be non-null.
     */
    public DetailCardBinding(@NonNull CardView rootView, @NonNull AppBarLayout appBar,
            @NonNull ImageView icon, @NonNull MaterialTextView title,
            @NonNull LinearLayout infoLayout, @NonNull TextInputEditText input,
            @NonNull LinearLayout detailsLayout, @NonNull MaterialTextView summary,
            @NonNull LinearLayout footerLayout, @NonNull MaterialToolbar toolbar,
            @NonNull AppCompatSpinner spinner) {
        this.root = rootView;
        this.appBar = appBar;
        this.icon = icon;
        this.title = title;
        this.infoLayout = infoLayout;
        this.input = input;
        this.detailsLayout = detailsLayout;
        this.summary = summary;
        this.footerLayout = footerLayout;
        this.toolbar = toolbar;
        this.spinner = spinner;
    }

}
