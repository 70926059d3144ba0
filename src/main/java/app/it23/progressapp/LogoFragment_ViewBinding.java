/*
 * Connects LogoFragment to its inflated view by finding the animated text view and the clickable
 * area. unbind releases both fields and throws if it is called a second time.
 */
package app.it23.progressapp;

import android.view.View;

import butterknife.Unbinder;

import com.hanks.htextview.base.HTextView;

import butterknife.internal.Utils;

public class LogoFragment_ViewBinding implements Unbinder {
  private LogoFragment target;

  public LogoFragment_ViewBinding(LogoFragment target, View source) {
    this.target = target;

    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", HTextView.class);
    // findRequiredView throws when the id is absent, so a layout without a click view fails
    // immediately.
    target.click = Utils.findRequiredView(source, R.id.click, "field 'click'");
  }

  @Override
  public void unbind() {
    LogoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
    target.click = null;
  }
}
