/*
 * Holds the views of the dialog_period layout. inflate creates the tree, and bind looks up ten
 * required children by id, throwing a NullPointerException that names the first one absent.
 * Lookups use the layout's ids while the fields have their own names, and the constructor links
 * the two only by argument position, so the view under R.id.spinner becomes unit and the one under
 * R.id.input becomes cycle.
 */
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

public final class DetailCardBinding {
    @NonNull
    public final CardView root;

    @NonNull
    public final AppBarLayout appbarLayout;

    @NonNull
    public final ImageView arrow;

    @NonNull
    public final MaterialTextView begin;

    @NonNull
    public final LinearLayout beginLayout;

    @NonNull
    public final TextInputEditText cycle;

    @NonNull
    public final LinearLayout cycleLayout;

    @NonNull
    public final MaterialTextView end;

    @NonNull
    public final LinearLayout endLayout;

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final AppCompatSpinner unit;

    /**
     * Parameters must stay in the order bind passes them. Reordering either side swaps views of
     * the same type without a compile error, as with begin and end, which receive the views found
     * under R.id.title and R.id.summary.
     */
    public DetailCardBinding(@NonNull CardView rootView, @NonNull AppBarLayout appbarLayout,
            @NonNull ImageView arrow, @NonNull MaterialTextView begin,
            @NonNull LinearLayout beginLayout, @NonNull TextInputEditText cycle,
            @NonNull LinearLayout cycleLayout, @NonNull MaterialTextView end,
            @NonNull LinearLayout endLayout, @NonNull MaterialToolbar toolbar,
            @NonNull AppCompatSpinner unit) {
        this.root = rootView;
        this.appbarLayout = appbarLayout;
        this.arrow = arrow;
        this.begin = begin;
        this.beginLayout = beginLayout;
        this.cycle = cycle;
        this.cycleLayout = cycleLayout;
        this.end = end;
        this.endLayout = endLayout;
        this.toolbar = toolbar;
        this.unit = unit;
    }

  @NonNull
  public static DetailCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached, so the new view and not parent is the root.
    // attachToParent true needs a non-null parent for addView.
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
      // The ImageView found under R.id.icon is the one the arrow field holds.
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }
      id = R.id.title;
      MaterialTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }
      // info_layout, details_layout and footer_layout fill beginLayout, cycleLayout and endLayout,
      // in that order.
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

      // The CardView cast runs only after all ten lookups, so a missing child is reported before a
      // root of the wrong type.
      return new DetailCardBinding((CardView) rootView, appBar, icon, title, infoLayout, input, detailsLayout, summary, footerLayout, toolbar, spinner);
    }
    // For example, with no R.id.footer_layout in the tree, id stays at that value and the message
    // ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
