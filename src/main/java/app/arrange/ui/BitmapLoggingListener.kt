/*
 * Glide listener that looks at each loaded drawable and, when it wraps a bitmap, builds a
 * description of its size; both callbacks return false, so Glide goes on with its default
 * handling.
 */
package app.arrange.ui

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Describes each bitmap loaded by Glide without interfering with the loading.
 */
internal class BitmapLoggingListener :RequestListener<Drawable> {
    /**
     * Returning false lets Glide report the failure to the target as usual.
     */
    override fun onLoadFailed( e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean) = false

    override fun onResourceReady( resource: Drawable,  model: Any, target: Target<Drawable>?,  dataSource: DataSource,  isFirstResource: Boolean):Boolean {

        val drawable = resource
        if (drawable is BitmapDrawable) {
            drawable.bitmap.run {
                // size is the pixel count, e.g. 200 x 100 gives 20000. The last value is the bytes
                // reserved for the bitmap.
                val message = "load a bitmap $this w: ${width} h: ${ height} size: ${width * height} count: ${getAllocationByteCount()}"
            }
        }
        return false
    }
}
