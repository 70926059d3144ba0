/*
 * Wraps a CardView that contains four numbered images, an icon and a FrameLayout. bind looks up
 * each one by id and builds the holder, or throws a NullPointerException naming the first id it
 * could not find.
 */
package app.ui.binding;

import android.view.View;
import androidx.viewbinding.ViewBindings;
import app.it23.progressapp.R;

import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

/**
 * Holds a CardView root, five image views and a FrameLayout.
 */
public final class ImageCardBinding {
    @NonNull
    public final CardView root;

    @NonNull
    public final ImageView image1;

    @NonNull
    public final ImageView image2;

    @NonNull
    public final ImageView image3;

    @NonNull
    public final ImageView image4;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final FrameLayout frame;

    /**
     * The constructor takes frame before icon, the order in which bind finds them, while the field
     * declarations list icon first. Callers must follow the parameter order.
     */
    public ImageCardBinding(@NonNull CardView rootView, @NonNull ImageView image1,
            @NonNull ImageView image2, @NonNull ImageView image3, @NonNull ImageView image4,
            @NonNull FrameLayout frame, @NonNull ImageView icon) {
        this.root = rootView;
        this.image1 = image1;
        this.image2 = image2;
        this.image3 = image3;
        this.image4 = image4;
        this.frame = frame;
        this.icon = icon;
    }

  @NonNull
  public static ImageCardBinding bind(@NonNull View rootView) {
    // id tracks the lookup in progress. On a break it still holds the failing id, which the code
    // after the block turns into a resource name.
    int id;
    missingId: {
      id = R.id.image_1;
      ImageView image1 = ViewBindings.findChildViewById(rootView, id);
      if (image1 == null) {
        break missingId;
      }
      id = R.id.image_2;
      ImageView image2 = ViewBindings.findChildViewById(rootView, id);
      if (image2 == null) {
        break missingId;
      }
      id = R.id.image_3;
      ImageView image3 = ViewBindings.findChildViewById(rootView, id);
      if (image3 == null) {
        break missingId;
      }
      id = R.id.image_4;
      ImageView image4 = ViewBindings.findChildViewById(rootView, id);
      if (image4 == null) {
        break missingId;
      }
      id = R.id.frame;
      FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // The cast of the root to CardView is the last check, after all six child lookups.
      return new ImageCardBinding((CardView) rootView, image1, image2, image3, image4, frame, icon);
    }
    // For example, if image_3 is absent, image_1 and image_2 are found, the break fires at
    // image_3, and the message names image_3.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
