/*
 * After the device finishes booting or this app's package is replaced, asks the plan, subject and
 * hourmeter widget providers to refresh through ViewHelpers.sendWidgetUpdate.
 */
package app.it23.arrange

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.it23.arrange.view.ViewHelpers
import app.it23.arrange.widgets.HourmeterWidgetProvider
import app.it23.arrange.widgets.PlanWidgetProvider
import app.it23.arrange.widgets.SubjectWidgetProvider

class RebootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {

        // Any other action matches no branch and is ignored.
        when (intent.action) {

            Intent.ACTION_BOOT_COMPLETED,
            Intent.ACTION_MY_PACKAGE_REPLACED -> {

                // The three updates are sent one after another in this order, each targeting one
                // provider class.
                ViewHelpers.sendWidgetUpdate(context, PlanWidgetProvider::class.java)
                ViewHelpers.sendWidgetUpdate(context, SubjectWidgetProvider::class.java)
                ViewHelpers.sendWidgetUpdate(context, HourmeterWidgetProvider::class.java)

            }

        }

    }
}
