/*
 * Binds one TaskSummary into the compact later-card views: the foot background color, an optional
 * image, an optional value line, an info line from TaskCard.buildInfoSpans, and the content text.
 * The constructor installs the layout transitions once. bind can then run many times on the same
 * views, so each call sets the icon, value and hint visibility and the content flags anew instead
 * of relying on earlier state.
 */
package app.it23.progressapp.planview

import android.animation.LayoutTransition
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import app.it23.progressapp.R
import app.arrange.dao.TaskSummary
import app.model.color.MaterialColor
import app.ui.binding.TaskLaterCardBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import kotlin.math.max

class CompactTaskCard(val binding: TaskLaterCardBinding) {
    companion object {
        val DEFAULT_COLOR: MaterialColor = MaterialColor.TEAL
    }

    /**
     * Read once from the inflated layout, before bind ever changes maxLines, so it stays the base
     * value; reading it inside bind would shrink it by one on every rebind.
     */
    private val maxLinesCollapsed = binding.content.maxLines

    init {
        val context: Context = binding.root.context
        val cornerRadius = context.resources.getDimension(R.dimen.app_card_corner_radius)

        run {
            val transition = LayoutTransition()
            // CHANGING is off by default in LayoutTransition; enabling it animates bound changes
            // of the children inside infoLayout.
            transition.enableTransitionType(LayoutTransition.CHANGING)

            binding.infoLayout.layoutTransition = transition
        }
        run {
            val transition = LayoutTransition()
            transition.enableTransitionType(LayoutTransition.CHANGING)
            // With appearing and disappearing off, children toggled between VISIBLE and GONE
            // switch at once, while footLayout still animates its size change.
            transition.disableTransitionType(LayoutTransition.APPEARING)
            transition.disableTransitionType(LayoutTransition.DISAPPEARING)

            binding.footLayout.layoutTransition = transition
        }
    }

    internal fun bind(task: TaskSummary?, styleParent: MaterialColor, s: String? = null) {
        // debug text, built but not logged
        val message = "update view by $task"

        val context: Context = binding.root.context
        // A null task leaves every view showing whatever it was last bound to.
        task ?: return
        // A task without its own colorStyle takes the caller's styleParent; the third color of its
        // triple fills the foot and the info chips.
        val style = task.colorStyle ?: styleParent

        binding.footLayout.setBackgroundColor(context.getColor(MaterialColor.getColorTriple(style).third))

        // Hidden first, so a card rebound from an image task to one without an image loses the
        // icon.
        binding.icon.visibility = View.GONE
        binding.highlight.visibility = View.GONE

        val imageUri = task.imageUri
        if (imageUri != null) {
            binding.highlight.visibility = View.VISIBLE

            val imageView = binding.icon
            imageView.visibility = View.VISIBLE
            // clearOnDetach lets Glide clear the request when the view detaches, and waitForLayout
            // waits for the ImageView's layout before sizing the load.
            Glide.with(imageView)
                .load(imageUri.uri)
                .addListener(ImageLoadListener())
                .into(imageView)
                .clearOnDetach()
                .waitForLayout()

            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        }

        binding.value.text = s
        if (s == null) {
            binding.value.visibility = View.GONE
        } else {
            binding.value.visibility = View.VISIBLE
        }

        val infoSpans = TaskCard.buildInfoSpans(
            context, task, style,
            ColorStateList.valueOf(binding.hint.currentTextColor)
        )
        if (infoSpans.isEmpty()) {
            binding.hint.visibility = View.GONE
            binding.hint.text = ""
        } else {
            binding.hint.visibility = View.VISIBLE
            // Each chip is followed by two spaces, so chips A and B become A, two spaces, B, two
            // spaces.
            binding.hint.text = infoSpans.fold("" as CharSequence) { acc, obj ->
                TextUtils.concat(acc, obj, "  ")
            }
        }

        with(binding.content) {
            // Collapsed
            maxLines = if (binding.hint.visibility == View.GONE && binding.value.visibility == View.GONE) {
                maxLinesCollapsed
            } else {
                max(1, maxLinesCollapsed - 1)
            }
            paintFlags = paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            isEnabled = true
        }
        binding.content.text = task.content
    }

    class ImageLoadListener : RequestListener<Drawable> {

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            if (resource is BitmapDrawable) {
                val bitmap = resource.bitmap
                // debug text, built but not logged
                val message =
                    "load a bitmap $bitmap w: ${bitmap.width} h: ${bitmap.height} size: ${bitmap.width * bitmap.height} count: ${bitmap.allocationByteCount}"
            }
            // Returning false lets Glide go on to set the drawable on the target.
            return false
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            // false keeps Glide's own failure handling for the target.
            return false
        }
    }
}
