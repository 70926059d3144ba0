/*
 * View binding for the fragment_use_case layout. inflate builds the view tree and hands it to
 * bind. bind looks up eighteen required children by id in a fixed order and either wraps them in a
 * LayoutViews or throws for the first one that is absent. Only the root, the toolbar and five
 * section layouts are kept as fields; the other views are checked for presence and then dropped.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import app.it23.progressapp.R;

import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textview.MaterialTextView;

public final class LayoutViews {
   public final LinearLayout actionLayout;
   public final LinearLayout contentLayout;
   public final LinearLayout footerLayout;
   public final LinearLayout headerLayout;
   public final CoordinatorLayout root;
   public final LinearLayout statusLayout;
   public final MaterialToolbar toolbar;

   /**
    * Receives all nineteen views from bind but stores only seven; the app bar, its content layout
    * and every text view are accepted and not kept.
    */
   public LayoutViews(CoordinatorLayout root, AppBarLayout appBar, LinearLayout appBarContent, MaterialToolbar toolbar, LinearLayout headerLayout, MaterialTextView headerText, LinearLayout contentLayout, MaterialTextView contentLabel, MaterialTextView contentValue, MaterialTextView contentHint, LinearLayout footerLayout, MaterialTextView footerLabel, MaterialTextView footerValue, LinearLayout actionLayout, MaterialTextView actionLabel, MaterialTextView actionValue, LinearLayout statusLayout, MaterialTextView statusLabel, MaterialTextView statusValue) {
      this.root = root;
      this.toolbar = toolbar;
      this.headerLayout = headerLayout;
      this.contentLayout = contentLayout;
      this.footerLayout = footerLayout;
      this.actionLayout = actionLayout;
      this.statusLayout = statusLayout;
   }

  @NonNull
  public static LayoutViews inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and then calling addView lets the parent's layout params
    // apply while the attaching is done by hand. If attachToParent is true, parent must not be
    // null, or addView throws.
    View root = inflater.inflate(R.layout.fragment_use_case, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutViews bind(@NonNull View rootView) {
    // Holds the id currently being looked up, so on failure it names the first missing view.
    int id;
    // Every break leaves this block, skips the return and falls through to the exception below.
    missingId: {
      id = R.id.app_bar;
      // findChildViewById searches below rootView at any depth but does not match rootView itself.
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }
      id = R.id.app_bar_content;
      LinearLayout appBarContent = ViewBindings.findChildViewById(rootView, id);
      if (appBarContent == null) {
        break missingId;
      }
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      id = R.id.header_layout;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }
      id = R.id.header_text;
      MaterialTextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }
      id = R.id.content_layout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }
      id = R.id.content_label;
      MaterialTextView contentLabel = ViewBindings.findChildViewById(rootView, id);
      if (contentLabel == null) {
        break missingId;
      }
      id = R.id.content_value;
      MaterialTextView contentValue = ViewBindings.findChildViewById(rootView, id);
      if (contentValue == null) {
        break missingId;
      }
      id = R.id.content_hint;
      MaterialTextView contentHint = ViewBindings.findChildViewById(rootView, id);
      if (contentHint == null) {
        break missingId;
      }
      id = R.id.footer_layout;
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }
      id = R.id.footer_label;
      MaterialTextView footerLabel = ViewBindings.findChildViewById(rootView, id);
      if (footerLabel == null) {
        break missingId;
      }
      id = R.id.footer_value;
      MaterialTextView footerValue = ViewBindings.findChildViewById(rootView, id);
      if (footerValue == null) {
        break missingId;
      }
      id = R.id.action_layout;
      LinearLayout actionLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionLayout == null) {
        break missingId;
      }
      id = R.id.action_label;
      MaterialTextView actionLabel = ViewBindings.findChildViewById(rootView, id);
      if (actionLabel == null) {
        break missingId;
      }
      id = R.id.action_value;
      MaterialTextView actionValue = ViewBindings.findChildViewById(rootView, id);
      if (actionValue == null) {
        break missingId;
      }
      id = R.id.status_layout;
      LinearLayout statusLayout = ViewBindings.findChildViewById(rootView, id);
      if (statusLayout == null) {
        break missingId;
      }
      id = R.id.status_label;
      MaterialTextView statusLabel = ViewBindings.findChildViewById(rootView, id);
      if (statusLabel == null) {
        break missingId;
      }
      id = R.id.status_value;
      MaterialTextView statusValue = ViewBindings.findChildViewById(rootView, id);
      if (statusValue == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a CoordinatorLayout; any other root type throws
      // ClassCastException here.
      return new LayoutViews((CoordinatorLayout) rootView, appBar, appBarContent, toolbar, headerLayout, headerText, contentLayout, contentLabel, contentValue, contentHint, footerLayout, footerLabel, footerValue, actionLayout, actionLabel, actionValue, statusLayout, statusLabel, statusValue);
    }
    // Example: if the toolbar lookup fails, id still holds R.id.toolbar, and getResourceName gives
    // its full name ending in id/toolbar. The message then reads "Missing required view with ID: "
    // followed by that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
