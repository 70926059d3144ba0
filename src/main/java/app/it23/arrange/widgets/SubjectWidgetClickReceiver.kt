/*
 * Turns widget click broadcasts into activity launches. The intent's action picks either a
 * standalone task screen or a task-within-plan screen, and the task, plan and color extras are
 * copied across with fallbacks. Both launches start in a new, cleared task because a receiver has
 * no activity stack of its own.
 */
package app.it23.arrange.widgets

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.it23.arrange.assistviews.TaskActivity
import app.it23.arrange.assistviews.TaskInPlanActivity
import app.model.color.MaterialColor

class SubjectWidgetClickReceiver : BroadcastReceiver() {

    companion object {}

    override fun onReceive(context: Context, intent: Intent) {

        // A broadcast without an action is ignored, and an action matching neither branch below
        // falls through the when and does nothing.
        val action = intent.action ?: return

        val appWidgetId = intent.getIntExtra("appWidgetId", -1)

        when(action) {
            "action_subject_task" -> {
                // A missing or null color extra falls back to the default primary color, and a
                // missing taskId becomes -1.
                val color = intent.getSerializableExtra("color") as MaterialColor? ?: MaterialColor.DEFAULT_PRIMARY
                val task = intent.getLongExtra("taskId", -1)

                val launch = Intent(context, TaskActivity::class.java)
                launch.putExtra("color", color)
                launch.putExtra("task", task)
                launch.putExtra("user", "init")
                // NEW_TASK is needed to start an activity from a receiver's non-activity context,
                // and CLEAR_TASK drops whatever stack that task already held.
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                context.startActivity(launch)
            }
            "action_plan_task" -> {
                val planId = intent.getLongExtra("planId", -1)
                val color = intent.getSerializableExtra("color") as MaterialColor? ?: MaterialColor.DEFAULT_PRIMARY
                val task = intent.getLongExtra("taskId", -1)

                val launch = TaskInPlanActivity.createIntent(context, planId, color, task)
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                context.startActivity(launch)
            }
        }

    }
}
