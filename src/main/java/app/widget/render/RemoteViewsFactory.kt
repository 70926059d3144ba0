/*
 * Declares how home-screen widget views are built: a timer view for a plan, a subject view and a
 * colour view, each for a given widget id.
 */
package app.widget.render

import android.content.Context
import android.widget.RemoteViews
import app.model.color.MaterialColor
import app.arrange.dao.PlanSummary
import app.arrange.dao.SubjectSummary
import app.arrange.dao.TaskSummary

interface RemoteViewsFactory {
    /**
     * task is nullable, so implementations must build timer views for a plan with no task.
     */
    fun createTimerViews(
        context: Context,
        widgetId: Int,
        plan: PlanSummary,
        task: TaskSummary?
    ): RemoteViews

    fun createSubjectViews(
        context: Context,
        widgetId: Int,
        subject: SubjectSummary
    ): RemoteViews

    fun createColorViews(
        context: Context,
        widgetId: Int,
        color: MaterialColor,
        resColor: Int?
    ): RemoteViews
}
