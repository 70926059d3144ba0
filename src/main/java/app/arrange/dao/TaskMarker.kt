/*
 * Queries TaskSummary records by ID, color, done-time range, recency and content, and inserts,
 * updates, deletes and observes them.
 */
package app.arrange.dao

import androidx.lifecycle.LiveData
import app.model.color.MaterialColor

interface TaskMarker {
    /**
     * The default findByIn below calls this once per ID, keeps the order of ids and drops any ID
     * that returns null.
     */
    fun findById(index: Long): TaskSummary?
    fun findByIn(ids: LongArray): List<TaskSummary> = ids.toList().mapNotNull { findById(it) }
    fun findByColorStyle(materialColor: MaterialColor): List<TaskSummary>
    fun findDoneBetween(from: Long, to: Long): List<TaskSummary>
    fun findRecent(limit: Int): List<TaskSummary>
    fun searchByContent(content: String): List<TaskSummary>
    fun findRecentContents(limit: Int): List<String>
    fun observeById(id: Long): LiveData<TaskSummary>
    fun getMaxId(): Long
    fun insertAndReturnId(task: TaskSummary): Long
    fun update(task: TaskSummary): Int
    fun delete(checklistItemGroup: TaskSummary)
}
