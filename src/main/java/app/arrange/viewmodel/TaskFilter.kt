/*
 * Decides whether a task summary passes keyword, color and status filters, where an empty list or
 * all-false flags impose no restriction.
 */
package app.arrange.viewmodel

import app.model.color.MaterialColor
import app.arrange.dao.TaskSummary

data class PlanFilter(
    val keywords: List<String>,
    val colors: List<MaterialColor>,
    val next: Boolean,
    val later: Boolean,
    val closed: Boolean,
) {
    fun filter(task: TaskSummary): Boolean {
        // At least one keyword must be a case-sensitive substring of the content.
        if (keywords.isNotEmpty() && keywords.none(task.content::contains)) return false
        if (colors.isNotEmpty() && colors.contains(task.colorStyle).not()) return false
        // Flags combine by OR: with next and closed set, a postponed open task fails and a closed
        // task passes.
        if (next || later || closed) {
            val match = (next && !task.postpone && !task.closed)
                    || (closed && task.closed)
                    || (later && task.postpone)
            if (!match) return false
        }
        return true
    }
}
