/*
 * Inflates the _option_item row and binds its RelativeLayout root to an icon, a title and a value
 * text. The icon and title use the platform ids android.R.id.icon and android.R.id.title, while
 * value uses the app's own id. Inflation stops at the first missing id with a NullPointerException
 * naming it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.it23.progressapp.R;

public final class OptionItemBinding implements androidx.viewbinding.ViewBinding {
  public final RelativeLayout rootView;

  public final ImageView icon;

  public final TextView title;

  public final TextView value;

  public OptionItemBinding(RelativeLayout rootView, ImageView icon,
      TextView title, TextView value) {
    this.rootView = rootView;
    this.icon = icon;
    this.title = title;
    this.value = value;
  }

  public static OptionItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout._option_item, parent, false);
    if (attachToParent) {
      // The row is attached before the lookups run, so if an id is missing, parent already holds
      // the row when the exception is thrown.
      parent.addView(root);
    }
    int id;
    missingId: {
      id = android.R.id.icon;
      // A view with this id but another type throws ClassCastException at the cast rather than
      // taking the missing-id path.
      ImageView icon = (ImageView) root.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = android.R.id.title;
      TextView title = (TextView) root.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.value;
      TextView value = (TextView) root.findViewById(id);
      if (value == null) {
        break missingId;
      }

      // Reached only when all three views were found; the root must be a RelativeLayout.
      return new OptionItemBinding((RelativeLayout) root, icon, title, value);
    }
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

	@Override
	public RelativeLayout getRoot() {
		return rootView;
	}
}
