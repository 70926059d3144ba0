/*
 * Looks up, observes, inserts, updates and deletes PlanSummary records, and reports the largest
 * ID.
 */
package app.arrange.dao

import androidx.lifecycle.LiveData

interface PlanMarker {
    fun findById(id: Long): PlanSummary?
    fun getAll(): List<PlanSummary>
    fun observeById(id: Long): LiveData<PlanSummary>
    fun getMaxId(): Long
    fun insert(plan: PlanSummary)
    fun update(plan: PlanSummary): Int
    fun delete(plan: PlanSummary)
}
