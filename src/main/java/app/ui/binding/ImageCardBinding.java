package app.ui.binding;

import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

/**
 * Holds a CardView root, four image views and a FrameLayout.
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
    public final FrameLayout frame;

    /**
     * Fields are assigned as given, so every view passed in must be non-null.
     */
    public ImageCardBinding(@NonNull CardView rootView, @NonNull ImageView image1,
            @NonNull ImageView image2, @NonNull ImageView image3, @NonNull ImageView image4,
            @NonNull FrameLayout frame) {
        this.root = rootView;
        this.image1 = image1;
        this.image2 = image2;
        this.image3 = image3;
        this.image4 = image4;
        this.frame = frame;
    }

}
