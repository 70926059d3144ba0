/*
 * Shows a modal consent dialog with two collapsible HTML notices and a checkbox, and stores
 * consent as an int under "version" in the "privacy" shared preferences, where 1 means accepted
 * and 0 means not. The checkbox writes that value on every change. The companion check reads it
 * for the checkbox's initial state and again in the lifecycle observer at destroy. When the OK,
 * Cancel or back-key handler refuses to close, it scrolls the notice to its end and shakes the
 * checkbox instead.
 */
package app.it23.arrange.assistviews

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ScrollView

import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import app.it23.progressapp.R
import app.ui.binding.PolicyBinding

/**
 * Asks the user to accept the notices. If the fragment is destroyed while acceptance is not
 * stored, other than for a configuration change, the host activity is finished.
 */
class AppPolicyStatementDialog : DialogFragment( ) {

    companion object {
        /**
         * True only when the stored value is exactly 1; with no stored value the default 0 makes
         * it false.
         */
        fun isPolicyAccepted( context: Context ): Boolean {
            return (
                context.getSharedPreferences( "privacy", Context.MODE_PRIVATE )
                    .getInt( "version", 0 ) == 1
                )
        }
    }

    override fun onCreateDialog( savedInstanceState: Bundle?): Dialog {
        val activity = requireContext( )
        val dialogBuilder = AlertDialog.Builder( activity )
        dialogBuilder.setTitle( R.string.app_policy_statement_title )

        // Dialog root view and binding
        //
        val binding = DataBindingUtil.inflate<PolicyBinding>(
            layoutInflater,
            R.layout.app_policy_statement_dialog,
            null,
            false
        )
        dialogBuilder.setView( binding.root )

        // Expandable Develop policy section
        //
        with (binding.developPolicyExpand) {
            val animation = AnimationUtils.loadAnimation( layoutInflater.context, R.anim.live )
            startAnimation( animation )

            // One-way: tapping the expand control hides it and reveals the content, and nothing
            // collapses it again.
            setOnClickListener {
                binding.developPolicyExpand.visibility = View.GONE
                binding.developPolicyContent.visibility = View.VISIBLE
            }
        }

        with (binding.developPolicyContent) {
            // Hidden until its expand control is tapped; LinkMovementMethod makes links in the
            // rendered HTML clickable.
            visibility = View.GONE
            movementMethod = LinkMovementMethod.getInstance( )
            text = Html.fromHtml(
                    getString(R.string.app_develop_policy_content_html),
                    Html.FROM_HTML_MODE_COMPACT
                )
        }

        // Expandable Privacy policy section
        //
        with (binding.privacyPolicyExpand) {
            val animation = AnimationUtils.loadAnimation( layoutInflater.context, R.anim.live )
            startAnimation( animation )

            setOnClickListener {
                binding.privacyPolicyExpand.visibility = View.GONE
                binding.privacyPolicyContent.visibility = View.VISIBLE
            }
        }

        with (binding.privacyPolicyContent) {
            visibility = View.GONE
            movementMethod = LinkMovementMethod.getInstance( )
            text = Html.fromHtml(
                getString(R.string.app_privacy_policy_content_html),
                Html.FROM_HTML_MODE_COMPACT
            )
        }

        // Set up the buttons
        //
        dialogBuilder.setPositiveButton( android.R.string.ok ) { dialog, _ -> }
        // The empty lambdas only make the dialog create both buttons; their real click handlers
        // are set in onShow, which also replaces the dismiss-on-click behaviour AlertDialog gives
        // them.
        dialogBuilder.setNegativeButton( android.R.string.cancel ) { dialog, _ -> }
        // Cancelable stays true so cancel() works, but outside touches are turned off below and
        // the key listener takes the back key.
        dialogBuilder.setOnCancelListener { }
        dialogBuilder.setCancelable( true )

        val dialog = dialogBuilder.create( )

        // I have read and understand notice
        //
        with (binding.checkBox) {
            // Set before the listener is attached, so the initial state writes nothing and does
            // not touch the dialog's buttons.
            isChecked = isPolicyAccepted( requireContext( ) )

            setOnCheckedChangeListener { _, isChecked ->
                requireContext( ).getSharedPreferences( "privacy", Context.MODE_PRIVATE )
                    .edit( )
                    .putInt( "version", if (isChecked) 1 else 0 )
                    .apply( )

                // Once checked, Cancel disappears so only OK remains; unchecking brings it back.
                if (isChecked)
                    dialog.getButton( DialogInterface.BUTTON_NEGATIVE ).visibility =
                        View.GONE
                else
                    dialog.getButton( DialogInterface.BUTTON_NEGATIVE ).visibility =
                        View.VISIBLE
            }
        }
        dialog.setCanceledOnTouchOutside( false )

        // OK button maybe dismisses the dialog, depend on the state of the I have read ... checkbox
        //
        dialog.setOnShowListener( object : DialogInterface.OnShowListener {
            override fun onShow( dialogInterface: DialogInterface? ) {
                // Buttons can be fetched only once the dialog is shown, which is why these
                // handlers are attached here rather than through the builder.
                val button = dialog.getButton( DialogInterface.BUTTON_POSITIVE )

                button.setOnClickListener {
                    // dismiss() closes without calling the cancel listener, and it is reached only
                    // with the box checked.
                    if (binding.checkBox.isChecked)
                        dialog.dismiss( )
                    else {
                        // Scroll to the end
                        binding.scrollview.fullScroll( ScrollView.FOCUS_DOWN )

                        // Shake the checkbox
                        val animation = AnimationUtils.loadAnimation( layoutInflater.context, R.anim.shake )
                        // Same refusal used by every guard: jump the notice to its end and shake
                        // the checkbox.
                        binding.checkBox.animation = animation
                        binding.checkBox.startAnimation( animation )
                    }
                }

                // Cancel button closes the dialog when the checkbox is checked or the notice is scrolled to the end
                //
                val negativeButton = dialog.getButton( DialogInterface.BUTTON_NEGATIVE )

                negativeButton.setOnClickListener {
                    if (!binding.checkBox.isChecked) {
                        val scrollViewChild = binding.scrollview.getChildAt( 0 )
                        val visibleHeight = binding.scrollview.height - binding.scrollview.paddingBottom
                        // Distance between the content's bottom and the bottom of the visible
                        // area; e.g. child bottom 2000, height 600, paddingBottom 20, scrollY 1400
                        // gives 2000 - (1400 + 580) = 20, which is within the 40 allowed when
                        // paddingTop is 20, so Cancel proceeds; at scrollY 1000 the distance is
                        // 420 and Cancel is refused.
                        val diff = Math.abs(
                            scrollViewChild.bottom -
                                    (binding.scrollview.scrollY + visibleHeight)
                            )

                        if (diff > binding.scrollview.paddingBottom + binding.scrollview.paddingTop) {
                            // Scroll to the end
                            binding.scrollview.fullScroll( ScrollView.FOCUS_DOWN )

                            // Shake the checkbox
                            val animation = AnimationUtils.loadAnimation( layoutInflater.context, R.anim.shake )
                            binding.checkBox.animation = animation
                            binding.checkBox.startAnimation( animation )
                            return@setOnClickListener
                        }
                    }

                    // Reached when the box is checked or the notice is close enough to its end.
                    dialog.cancel( )
                }
            }
        } )

        // Back key closes the dialog only when the notice is scrolled to the end
        //
        dialog.setOnKeyListener( object : DialogInterface.OnKeyListener {
            override fun onKey( dialog: DialogInterface,
                                keyCode: Int,
                                event: KeyEvent ): Boolean {
                // Back is consumed on both key down and key up, so the default back handling never
                // runs; only the up event decides.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.action == KeyEvent.ACTION_UP) {
                        // Check whether the scroll view is at the bottom
                        val scrollViewChild = binding.scrollview.getChildAt( 0 )
                        // Unlike the Cancel check, the full height is used here without
                        // subtracting paddingBottom; e.g. child bottom 2000, height 600, scrollY
                        // 1400 gives 0 and cancels. The checkbox is not consulted.
                        val diff = Math.abs(
                            scrollViewChild.bottom -
                                    (binding.scrollview.height + binding.scrollview.scrollY )
                            )
                        val isTop = diff <= (binding.scrollview.paddingTop +
                                        binding.scrollview.paddingBottom)

                        if (isTop) {
                            // Cancelling closes the DialogFragment; if consent is not stored, the
                            // destroy observer below then finishes the activity.
                            dialog.cancel( )
                        } else {
                            // Scroll to the end
                            binding.scrollview.fullScroll( ScrollView.FOCUS_DOWN )

                            // Shake the checkbox
                            val animation = AnimationUtils.loadAnimation( layoutInflater.context, R.anim.shake )
                            binding.checkBox.animation = animation
                            binding.checkBox.startAnimation( animation )
                            return true
                        }
                    }

                    return true
                }

                return false
            }
        } )

        lifecycle.addObserver( object : LifecycleEventObserver {
            override fun onStateChanged( source: LifecycleOwner, event: Lifecycle.Event ) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    // The preference is read at destroy, so the last checkbox write decides;
                    // isChangingConfigurations keeps a rotation from closing the activity.
                    if (!isPolicyAccepted( requireContext( ) ) &&
                        !requireActivity( ).isChangingConfigurations) {
                        // Close the app
                        requireActivity( ).finish( )
                    }
                }
            }
        } )

        return dialog
    }

    /**
     * Only delegates; the closing logic lives in the lifecycle observer.
     */
    override fun onDestroy(  ) {
        super.onDestroy( )
    }
}
