/*
 * ButterKnife binder for the settings activity. The constructor looks up toolbar and main_content
 * by id, failing when either is missing or of the wrong type, and writes them into the activity.
 * unbind clears both fields and throws if called twice.
 */
package app.it23.progressapp;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class StackProgressWidgetSettingActivity_ViewBinding implements Unbinder
{
  private StackProgressWidgetSettingActivity target;
  
  public StackProgressWidgetSettingActivity_ViewBinding(StackProgressWidgetSettingActivity target, View source)
  {
    this.target = target;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.main_content = Utils.findRequiredViewAsType(source, R.id.main_content, "field 'main_content'", ViewGroup.class);
  }
  
  @Override
  public void unbind()
  {
    StackProgressWidgetSettingActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;
    target.toolbar = null;
    target.main_content = null;
  }
}
