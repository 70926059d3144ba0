/*
 * Looks up, observes, inserts, updates and deletes SubjectSummary records, and reports the largest
 * ID.
 */
package app.arrange.dao

import androidx.lifecycle.LiveData

interface SubjectMarker {
    fun findById(index: Long): SubjectSummary?
    fun findAll(): List<SubjectSummary>
    fun observeById(id: Long): LiveData<SubjectSummary>
    fun getMaxId(): Long
    /**
     * Insertion returns a Long here, while the plan insert returns nothing.
     */
    fun insertAndReturnId(subject: SubjectSummary): Long
    fun update(subject: SubjectSummary): Int
    fun delete(subject: SubjectSummary)
}
