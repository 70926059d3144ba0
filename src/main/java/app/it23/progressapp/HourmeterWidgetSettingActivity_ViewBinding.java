/*
 * Connects HourmeterWidgetSettingActivity to its layout by looking up the toolbar and main content
 * views in a source view and storing them in the activity's fields. unbind clears those fields
 * again, and it can run only once.
 */
package app.it23.progressapp;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;

public class HourmeterWidgetSettingActivity_ViewBinding implements Unbinder {
  private HourmeterWidgetSettingActivity target;

  public HourmeterWidgetSettingActivity_ViewBinding(HourmeterWidgetSettingActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has a
    // different type, so layout errors surface at bind time.
    target.toolbar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.main_content = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.main_content, "field 'main_content'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    HourmeterWidgetSettingActivity target = this.target;
    // A second unbind fails here instead of silently clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.main_content = null;
  }
}
