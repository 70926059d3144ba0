/*
 * Gives each distinct object a stable id, numbered 0, 1, 2 in first-seen order, and a repeated
 * object gets its stored id back.
 */
package app.it23.arrange.view

internal class IdAssigner {
    val ids: MutableMap<Any, Long?> = LinkedHashMap()
    fun assignId(identifiable: Any): Long {
        var id = ids[identifiable]
        if (id == null) {
            id = ids.size.toLong()
            ids[identifiable] = id
        }
        return id
    }
}
