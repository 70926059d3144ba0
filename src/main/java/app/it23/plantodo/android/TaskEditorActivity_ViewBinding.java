/*
 * Connects the activity's content field to the view with id simpletaskeditor_content, failing if
 * it is absent, and clears it on unbind. Unbinding a second time throws.
 */
package app.it23.plantodo.android;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;

import app.it23.progressapp.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TaskEditorActivity_ViewBinding implements Unbinder {
	private TaskEditorActivity activity;

	@UiThread
	public TaskEditorActivity_ViewBinding(TaskEditorActivity target, View source) {
		this.activity = target;

		target.content = Utils.findRequiredViewAsType(source, R.id.simpletaskeditor_content, "field 'content'", ViewGroup.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		TaskEditorActivity target = this.activity;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.activity = null;

		target.content = null;
	}
}
