/*
 * Inflates the main_menu_presenter layout and binds its LinearLayout root to the exit button,
 * header, info text and recycler view. Unlike most of the other bindings, it has a single
 * inflate(LayoutInflater) with no parent and no separate bind(), and it uses plain findViewById
 * with casts. It checks seven child ids in order, including logo, name and user_layout, and throws
 * NullPointerException naming the first one that is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.it23.progressapp.R;

public final class MainMenuBinding implements androidx.viewbinding.ViewBinding {
  public final LinearLayout rootView;

  public final ImageView exitButton;

  public final ConstraintLayout header;

  public final TextView info;

  public final RecyclerView recyclerView;

  public MainMenuBinding(LinearLayout rootView, ImageView exitButton,
      ConstraintLayout header, TextView info, ImageView logo,
      TextView name, RecyclerView recyclerView,
      LinearLayout userLayout) {
    this.rootView = rootView;
    this.exitButton = exitButton;
    this.header = header;
    this.info = info;
    this.recyclerView = recyclerView;
  }

  public static MainMenuBinding inflate(LayoutInflater inflater) {
    // Inflated with a null parent, so the root has no parent layout params until a caller adds it
    // to a container.
    View root = inflater.inflate(R.layout.main_menu_presenter, null, false);
    int id;
    missingId: {
      id = R.id.exit_button;
      // The cast runs before the null check, so a view with this id but another type throws
      // ClassCastException instead of reaching the missing-id path; the same holds for each lookup
      // below.
      ImageView exitButton = (ImageView) root.findViewById(id);
      if (exitButton == null) {
        break missingId;
      }

      id = R.id.header;
      ConstraintLayout header = (ConstraintLayout) root.findViewById(id);
      if (header == null) {
        break missingId;
      }

      id = R.id.info;
      TextView info = (TextView) root.findViewById(id);
      if (info == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = (ImageView) root.findViewById(id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = (TextView) root.findViewById(id);
      if (name == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = (RecyclerView) root.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.user_layout;
      LinearLayout userLayout = (LinearLayout) root.findViewById(id);
      if (userLayout == null) {
        break missingId;
      }

      // Reached only when all seven lookups returned non-null views; the root must be a
      // LinearLayout for the cast to pass.
      return new MainMenuBinding((LinearLayout) root, exitButton, header, info, logo, name,
          recyclerView, userLayout);
    }
    // id still holds the failed lookup's id, which getResourceName turns into the name shown in
    // the message.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

	@Override
	public LinearLayout getRoot() {
		return rootView;
	}
}
