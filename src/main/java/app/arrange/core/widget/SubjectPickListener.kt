package app.arrange.core.widget

import android.content.DialogInterface
import app.arrange.dao.SubjectSummary
import app.it23.arrange.widgets.SubjectWidgetCreatorActivity

/**
 * A picked row's subject (under dataKey) becomes the subject of the widget preview.
 */
class SubjectPickListener(
    private val activity: SubjectWidgetCreatorActivity,
    private val list: List<Map<String, Any?>>,
    iconKey: String, nameKey: String, colorKey: String, private val dataKey: String
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        // Button callbacks pass negative indexes; only a row inside the list picks a subject.
        (list.getOrNull(which)?.get(dataKey) as? SubjectSummary)?.let { activity.subjectLiveData.value = it }
    }
}
