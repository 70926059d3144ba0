/*
 * Connects ProgressWidgetSettingActivity to its layout by finding the app bar, toolbar and main
 * content views and storing them in the activity's fields. unbind nulls those fields and refuses
 * to run twice.
 */
package app.it23.progressapp;

import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;

public class ProgressWidgetSettingActivity_ViewBinding implements Unbinder {
  private ProgressWidgetSettingActivity target;

  public ProgressWidgetSettingActivity_ViewBinding(ProgressWidgetSettingActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view has a different type, so
    // a mismatched layout fails when the activity binds in onCreate.
    target.appbar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appbar'", AppBarLayout.class);
    target.toolbar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.main_content = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.main_content, "field 'main_content'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    ProgressWidgetSettingActivity target = this.target;
    // After the first unbind, target is null, so any further call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appbar = null;
    target.toolbar = null;
    target.main_content = null;
  }
}
