package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import app.it23.progressapp.R;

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

  @NonNull
  public static DetailCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_period, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailCardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }
      id = R.id.title;
      MaterialTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }
      id = R.id.info_layout;
      LinearLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoLayout == null) {
        break missingId;
      }
      id = R.id.input;
      TextInputEditText input = ViewBindings.findChildViewById(rootView, id);
      if (input == null) {
        break missingId;
      }
      id = R.id.details_layout;
      LinearLayout detailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailsLayout == null) {
        break missingId;
      }
      id = R.id.summary;
      MaterialTextView summary = ViewBindings.findChildViewById(rootView, id);
      if (summary == null) {
        break missingId;
      }
      id = R.id.footer_layout;
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      id = R.id.spinner;
      AppCompatSpinner spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      return new DetailCardBinding((CardView) rootView, appBar, icon, title, infoLayout, input, detailsLayout, summary, footerLayout, toolbar, spinner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
