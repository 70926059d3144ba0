/*
 * Wires the about screen's views into an AboutAppFragment and later releases them. The constructor
 * looks up each required view in the inflated layout and stores it in the fragment's fields. It
 * also attaches debounced click listeners to the four link rows, and all four call the same
 * onViewClicked method. unbind() may be called only once; after it, the fragment's view fields are
 * null and the rows no longer forward clicks.
 */
package app.it23.progressapp;

import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.hoang8f.widget.FButton;

public class AboutAppFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind(), so a null value means the binding has already been released.
   */
  private AboutAppFragment target;

  /**
   * Kept only so that unbind() can detach the click listener from each row; the fragment's own
   * field for that row is nulled separately.
   */
  private View publicsiteView;
  private View privacyPolicyView;
  private View licenseView;
  private View mailView;

  public AboutAppFragment_ViewBinding(final AboutAppFragment target, View source) {
    this.target = target;

    // Each findRequired call throws if the id is missing from the layout or the view has another
    // type, and the message names the field.
    target.promocodeButton = Utils.findRequiredViewAsType(source, R.id.promocode_button, "field 'promocodeButton'", FButton.class);
    target.loading = Utils.findRequiredView(source, R.id.loading, "field 'loading'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appbar'", AppBarLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.publicsite_button, "field 'publicsiteButton' and method 'onViewClicked'");
    target.publicsiteButton = Utils.castView(view, R.id.publicsite_button, "field 'publicsiteButton'", LinearLayout.class);
    publicsiteView = view;
    // The debouncing listener ignores a click that arrives before the main thread re-enables
    // clicks, so a quick double tap is handled once. All four rows share onViewClicked, which must
    // tell them apart by the clicked view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.privacy_policy_button, "field 'privacyPolicyButton' and method 'onViewClicked'");
    target.privacyPolicyButton = Utils.castView(view, R.id.privacy_policy_button, "field 'privacyPolicyButton'", LinearLayout.class);
    privacyPolicyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.license_button, "field 'licenseButton' and method 'onViewClicked'");
    target.licenseButton = Utils.castView(view, R.id.license_button, "field 'licenseButton'", LinearLayout.class);
    licenseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mail_button, "field 'mailButton' and method 'onViewClicked'");
    target.mailButton = Utils.castView(view, R.id.mail_button, "field 'mailButton'", LinearLayout.class);
    mailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    AboutAppFragment target = this.target;
    // Calling unbind() a second time is an error, not a no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.promocodeButton = null;
    target.loading = null;
    target.toolbar = null;
    target.appbar = null;
    target.publicsiteButton = null;
    target.privacyPolicyButton = null;
    target.licenseButton = null;
    target.mailButton = null;

    // Removing the listeners drops the anonymous classes that capture the fragment, so the views
    // stop referring to it.
    publicsiteView.setOnClickListener(null);
    publicsiteView = null;
    privacyPolicyView.setOnClickListener(null);
    privacyPolicyView = null;
    licenseView.setOnClickListener(null);
    licenseView = null;
    mailView.setOnClickListener(null);
    mailView = null;
  }
}
