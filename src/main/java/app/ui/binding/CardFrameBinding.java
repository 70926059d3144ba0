/*
 * Binds a CardView root and the FrameLayout found under R.id.frame into one holder. bind fails
 * fast with a NullPointerException that names the id it could not find.
 */
package app.ui.binding;

import android.view.View;
import androidx.viewbinding.ViewBindings;
import app.it23.progressapp.R;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

public final class CardFrameBinding {
    @NonNull
    public final CardView root;

    @NonNull
    public final FrameLayout frame;

    public CardFrameBinding(@NonNull CardView rootView, @NonNull FrameLayout frame) {
        this.root = rootView;
        this.frame = frame;
    }

  @NonNull
  public static CardFrameBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // If frame is absent, the break skips the return and id still holds R.id.frame for the error
      // message. The CardView cast runs only after the lookup succeeds.
      id = R.id.frame;
      FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      return new CardFrameBinding((CardView) rootView, frame);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
