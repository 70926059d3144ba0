/*
 * Binds the views of the app_option_page layout to typed fields, so screen code reads them without
 * lookups. inflate builds the layout and hands its root to bind. bind looks up every child id in a
 * fixed order, stops at the first one it cannot find and throws; otherwise it calls the
 * constructor, which only stores the views. After a successful bind every field is non-null and
 * belongs to the same view tree as getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import app.it23.progressapp.R;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textview.MaterialTextView;

/**
 * Holds the app option page's views: the toolbar, the option rows, the billing row with its spinner
 * icon and progress, and one title/info/value/unit group per product.
 */
public final class AppOptionPageBinding implements ViewBinding {
  /**
   * The layout's own root. bind casts it to ScrollView, so a root of any other type fails there
   * with a ClassCastException.
   */
  public final ScrollView rootView;

  public final LinearLayout billingLayout;

  public final ProgressBar billingProgress;

  public final MaterialTextView infoAdvance;

  public final MaterialTextView infoExtention;

  public final MaterialTextView infoWidget;

  /**
   * skuAdvance, skuExtention and skuWidget are matched by id only; bind does not check that they
   * sit inside skuLayout.
   */
  public final LinearLayout skuAdvance;

  public final LinearLayout skuExtention;

  public final LinearLayout skuLayout;

  public final LinearLayout skuWidget;

  public final ImageView spinBilling;

  /**
   * sumWidgetAndExtention is required like every other view, so a layout without
   * sum_widget_and_extention makes bind throw.
   */
  public final MaterialTextView sumWidgetAndExtention;

  /**
   * The title, unit, value and info views come in Advance, Extention and Widget variants. Each is
   * bound from the id with the matching snake_case name, for example title_extention for
   * titleExtention.
   */
  public final MaterialTextView titleAdvance;

  public final MaterialTextView titleExtention;

  public final MaterialTextView titleWidget;

  public final MaterialTextView unitAdvance;

  public final MaterialTextView unitExtention;

  public final MaterialTextView unitWidget;

  public final MaterialTextView valueAdvance;

  public final MaterialTextView valueExtention;

  public final MaterialTextView valueWidget;

  public final MaterialToolbar toolbar;

  /**
   * The button fields are typed MaterialTextView, as bind finds them, so only TextView and View
   * methods are available on them.
   */
  public final MaterialTextView buttonSend;

  public final MaterialTextView buttonPublicSite;

  public final MaterialTextView buttonContactUs;

  public final MaterialTextView buttonPrivacyPolicy;

  public final MaterialTextView buttonLibraryLicense;

  public final MaterialTextView buttonBilling;

  /**
   * Stores the views as given without checking them. Only bind guarantees that none is null, so a
   * caller of this constructor carries that duty itself.
   */
  public AppOptionPageBinding(ScrollView rootView, LinearLayout billingLayout,
      ProgressBar billingProgress, MaterialTextView infoAdvance, MaterialTextView infoExtention,
      MaterialTextView infoWidget, LinearLayout skuAdvance, LinearLayout skuExtention,
      LinearLayout skuLayout, LinearLayout skuWidget, ImageView spinBilling,
      MaterialTextView sumWidgetAndExtention, MaterialTextView titleAdvance,
      MaterialTextView titleExtention, MaterialTextView titleWidget, MaterialTextView unitAdvance,
      MaterialTextView unitExtention, MaterialTextView unitWidget, MaterialTextView valueAdvance,
      MaterialTextView valueExtention, MaterialTextView valueWidget, MaterialToolbar toolbar,
      MaterialTextView buttonSend, MaterialTextView buttonPublicSite, MaterialTextView buttonContactUs,
      MaterialTextView buttonPrivacyPolicy, MaterialTextView buttonLibraryLicense,
      MaterialTextView buttonBilling) {
    this.rootView = rootView;
    this.billingLayout = billingLayout;
    this.billingProgress = billingProgress;
    this.infoAdvance = infoAdvance;
    this.infoExtention = infoExtention;
    this.infoWidget = infoWidget;
    this.skuAdvance = skuAdvance;
    this.skuExtention = skuExtention;
    this.skuLayout = skuLayout;
    this.skuWidget = skuWidget;
    this.spinBilling = spinBilling;
    this.sumWidgetAndExtention = sumWidgetAndExtention;
    this.titleAdvance = titleAdvance;
    this.titleExtention = titleExtention;
    this.titleWidget = titleWidget;
    this.unitAdvance = unitAdvance;
    this.unitExtention = unitExtention;
    this.unitWidget = unitWidget;
    this.valueAdvance = valueAdvance;
    this.valueExtention = valueExtention;
    this.valueWidget = valueWidget;
    this.toolbar = toolbar;
    this.buttonSend = buttonSend;
    this.buttonPublicSite = buttonPublicSite;
    this.buttonContactUs = buttonContactUs;
    this.buttonPrivacyPolicy = buttonPrivacyPolicy;
    this.buttonLibraryLicense = buttonLibraryLicense;
    this.buttonBilling = buttonBilling;
  }

  /**
   * Returns the ScrollView that inflate created or that was passed to bind.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static AppOptionPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the call returns the layout's own root rather than parent, and bind
    // needs that root to cast. parent, when given, still supplies the layout params.
    View root = inflater.inflate(R.layout.app_option_page, parent, false);
    // Attaching by hand keeps root as the returned view. When attachToParent is true, a null
    // parent throws here, so callers must pass one.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose children carry these ids, for example one inflated elsewhere from
   * app_option_page. rootView itself must be a ScrollView.
   */
  @NonNull
  public static AppOptionPageBinding bind(@NonNull View rootView) {
    // id always holds the id being looked up, so after a break it names the view that was missing.
    int id;
    // The block ends with a return, so the throw below is reached only through a break out of it.
    missingId: {
      // Lookups run in this order and stop at the first miss. If billing_layout were absent, none
      // of the later ids would be searched and the message would name billing_layout.
      id = R.id.billing_layout;
      // ViewBindings.findChildViewById searches the children of rootView and returns null when no
      // view has the id. Its generic result takes the declared type on assignment.
      LinearLayout billingLayout = ViewBindings.findChildViewById(rootView, id);
      if (billingLayout == null) {
        break missingId;
      }
      id = R.id.billing_progress;
      ProgressBar billingProgress = ViewBindings.findChildViewById(rootView, id);
      if (billingProgress == null) {
        break missingId;
      }
      id = R.id.info_advance;
      MaterialTextView infoAdvance = ViewBindings.findChildViewById(rootView, id);
      if (infoAdvance == null) {
        break missingId;
      }
      id = R.id.info_extention;
      MaterialTextView infoExtention = ViewBindings.findChildViewById(rootView, id);
      if (infoExtention == null) {
        break missingId;
      }
      id = R.id.info_widget;
      MaterialTextView infoWidget = ViewBindings.findChildViewById(rootView, id);
      if (infoWidget == null) {
        break missingId;
      }
      id = R.id.sku_advance;
      LinearLayout skuAdvance = ViewBindings.findChildViewById(rootView, id);
      if (skuAdvance == null) {
        break missingId;
      }
      id = R.id.sku_extention;
      LinearLayout skuExtention = ViewBindings.findChildViewById(rootView, id);
      if (skuExtention == null) {
        break missingId;
      }
      id = R.id.sku_layout;
      LinearLayout skuLayout = ViewBindings.findChildViewById(rootView, id);
      if (skuLayout == null) {
        break missingId;
      }
      id = R.id.sku_widget;
      LinearLayout skuWidget = ViewBindings.findChildViewById(rootView, id);
      if (skuWidget == null) {
        break missingId;
      }
      id = R.id.spin_billing;
      ImageView spinBilling = ViewBindings.findChildViewById(rootView, id);
      if (spinBilling == null) {
        break missingId;
      }
      id = R.id.sum_widget_and_extention;
      MaterialTextView sumWidgetAndExtention = ViewBindings.findChildViewById(rootView, id);
      if (sumWidgetAndExtention == null) {
        break missingId;
      }
      id = R.id.title_advance;
      MaterialTextView titleAdvance = ViewBindings.findChildViewById(rootView, id);
      if (titleAdvance == null) {
        break missingId;
      }
      id = R.id.title_extention;
      MaterialTextView titleExtention = ViewBindings.findChildViewById(rootView, id);
      if (titleExtention == null) {
        break missingId;
      }
      id = R.id.title_widget;
      MaterialTextView titleWidget = ViewBindings.findChildViewById(rootView, id);
      if (titleWidget == null) {
        break missingId;
      }
      id = R.id.unit_advance;
      MaterialTextView unitAdvance = ViewBindings.findChildViewById(rootView, id);
      if (unitAdvance == null) {
        break missingId;
      }
      id = R.id.unit_extention;
      MaterialTextView unitExtention = ViewBindings.findChildViewById(rootView, id);
      if (unitExtention == null) {
        break missingId;
      }
      id = R.id.unit_widget;
      MaterialTextView unitWidget = ViewBindings.findChildViewById(rootView, id);
      if (unitWidget == null) {
        break missingId;
      }
      id = R.id.value_advance;
      MaterialTextView valueAdvance = ViewBindings.findChildViewById(rootView, id);
      if (valueAdvance == null) {
        break missingId;
      }
      id = R.id.value_extention;
      MaterialTextView valueExtention = ViewBindings.findChildViewById(rootView, id);
      if (valueExtention == null) {
        break missingId;
      }
      id = R.id.value_widget;
      MaterialTextView valueWidget = ViewBindings.findChildViewById(rootView, id);
      if (valueWidget == null) {
        break missingId;
      }
      // The toolbar is found like any other child, so it has to live inside the ScrollView rather
      // than beside it.
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      id = R.id.button_send;
      MaterialTextView buttonSend = ViewBindings.findChildViewById(rootView, id);
      if (buttonSend == null) {
        break missingId;
      }
      id = R.id.button_public_site;
      MaterialTextView buttonPublicSite = ViewBindings.findChildViewById(rootView, id);
      if (buttonPublicSite == null) {
        break missingId;
      }
      id = R.id.button_contact_us;
      MaterialTextView buttonContactUs = ViewBindings.findChildViewById(rootView, id);
      if (buttonContactUs == null) {
        break missingId;
      }
      id = R.id.button_privacy_policy;
      MaterialTextView buttonPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (buttonPrivacyPolicy == null) {
        break missingId;
      }
      id = R.id.button_library_license;
      MaterialTextView buttonLibraryLicense = ViewBindings.findChildViewById(rootView, id);
      if (buttonLibraryLicense == null) {
        break missingId;
      }
      id = R.id.button_billing;
      MaterialTextView buttonBilling = ViewBindings.findChildViewById(rootView, id);
      if (buttonBilling == null) {
        break missingId;
      }

      // Reached only when all 27 child lookups succeeded; the cast of rootView is the one step
      // left that can fail.
      return new AppOptionPageBinding((ScrollView) rootView, billingLayout, billingProgress, infoAdvance, infoExtention, infoWidget, skuAdvance, skuExtention, skuLayout, skuWidget, spinBilling, sumWidgetAndExtention, titleAdvance, titleExtention, titleWidget, unitAdvance, unitExtention, unitWidget, valueAdvance, valueExtention, valueWidget, toolbar, buttonSend, buttonPublicSite, buttonContactUs, buttonPrivacyPolicy, buttonLibraryLicense, buttonBilling);
    }
    // getResourceName turns the id into a name of the form package:id/entry, so a missing toolbar
    // yields a message ending in id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means no caller ever receives a binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
