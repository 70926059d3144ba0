/*
 * Finds, inserts and deletes parent–child links, looked up from either side.
 */
package app.arrange.dao

interface FamilyMarker {
    fun findByChild(child: String, childID: Long): List<Family>
    fun findByParent(parent: String, parentID: Long): List<Family>
    fun insertAll(families: List<Family>)
    fun deleteAll(families: List<Family>)
}
