/*
 * Exposes a SubjectRemoteViewsFactory as a plain BaseAdapter, so that a preview list shows the
 * same rows as the widget. The count and item ids come from the factory, and each row is built by
 * applying the factory's RemoteViews in rootLayout's context.
 */
package app.widget.render

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import app.arrange.dao.SubjectSummary
import app.it23.arrange.widgets.SubjectWidgetFactoryService

/**
 * RemoteViewsFactory 由来の View をプレビューに使う簡易 Adapter。
 */
class SubjectWidgetAdapter(
    private val factory: SubjectWidgetFactoryService.SubjectRemoteViewsFactory,
    private val rootLayout: FrameLayout,
    private val host: Observer<SubjectSummary>,
    subject: SubjectSummary
) : BaseAdapter() {
    override fun getCount(): Int {
        return factory.count
    }

    /**
     * Items carry no data, and every call returns a new placeholder object.
     */
    override fun getItem(i: Int): Any {
        return Any()
    }

    override fun getItemId(i: Int): Long {
        return factory.getItemId(i)
    }

    override fun getView(i: Int, view: View?, group: ViewGroup?): View {
        return factory.getViewAt(i).apply(
            rootLayout.context,
            group
        )
    }

}
