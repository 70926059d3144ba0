/*
 * Runnable that loads an attachment image into its holder's image view through Glide, scaled down
 * so it is no wider than the item view. dimensions must already hold the image's outWidth and
 * outHeight, and the item view must be laid out so its width is non-zero.
 */
package app.arrange.ui

import android.graphics.BitmapFactory
import app.it23.arrange.TaskFragment
import app.it23.arrange.definitions.ImageUriAttachment
import com.bumptech.glide.Glide

internal class BitmapThumbnailLoader(
    val holder :TaskFragment.AttachmentAdapter.ImageAttachmentHolder,
    val dimensions :BitmapFactory.Options,
    val item :ImageUriAttachment) :Runnable {
    override fun run() {
        // scale the image down to the width of the item view
        val ratio = dimensions.outWidth / holder.itemView.width.toFloat()
        val w = if (ratio > 1) (dimensions.outWidth / ratio).toInt() else dimensions.outWidth
        val h = if (ratio > 1) (dimensions.outHeight / ratio).toInt() else dimensions.outHeight
        val imageView = holder.binding.image1

        Glide.with(imageView).load(item.uri)
            .listener(BitmapLoggingListener())
            .override(w, h)
            .into(imageView)
            .clearOnDetach()
            .waitForLayout()
    }
}
