/*
 * Binds rows of a SimpleAdapter product list. A String bound to an ImageView is loaded through
 * Glide and shown with rounded corners. A Boolean bound to a ViewGroup marks the row as already
 * bought or buyable. Returning true tells SimpleAdapter the view was handled, and any other
 * pairing returns false so the adapter falls back to its default binding.
 */
package app.billing

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SimpleAdapter
import android.widget.TextView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.core.view.isVisible
import app.it23.progressapp.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition

class ProductViewBinder(
    val owner: BillingManager
) : SimpleAdapter.ViewBinder {
    override fun setViewValue(
        view: View,
        data: Any?,
        textRepresentation: String?
    ): Boolean {
        when (view) {
            is ImageView -> if (data is String) {
                // waitForLayout defers the request until the view has its size, and clearOnDetach
                // releases it when the view leaves the window.
                val target = object : CustomViewTarget<ImageView, Drawable>(view) {
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                    }

                    override fun onResourceCleared(placeholder: Drawable?) {
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        transition: Transition<in Drawable>?
                    ) {
                        // Only a BitmapDrawable is wrapped with an 8-pixel corner radius and made
                        // visible; other drawable types leave the view as it was.
                        if (resource is BitmapDrawable) {
                            view.setImageDrawable(
                                RoundedBitmapDrawableFactory.create(
                                    owner.activity.resources,
                                    resource.bitmap
                                )
                                    .apply { cornerRadius = 8f })
                            view.visibility = View.VISIBLE
                        }
                    }
                }.waitForLayout().clearOnDetach()
                // DownsampleStrategy.AT_LEAST keeps the decoded image at least as large as the
                // target view.
                Glide
                    .with(view)
                    .load(data)
                    .downsample(DownsampleStrategy.AT_LEAST)
                    .into(target)
                return true
            }
            is ViewGroup ->
                if (data is Boolean) {
                    // True disables the row, replaces the value text with the already-bought label
                    // and hides the unit. False re-enables the row and shows the unit but leaves
                    // the value text as last set.
                    if (data) {
                        view.isEnabled = false
                        view.findViewById<TextView>(R.id.value)?.setText(R.string.billing_label_already_buy)
                        view.findViewById<TextView>(R.id.unit)?.isVisible = false
                    } else {
                        view.isEnabled = true
                        view.findViewById<TextView>(R.id.unit)?.isVisible = true
                    }
                    return true
                }
        }
        return false
    }
}
