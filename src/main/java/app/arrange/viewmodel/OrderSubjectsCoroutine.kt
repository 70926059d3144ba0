/*
 * Reorders the current user's subject ids to follow the given order, working under the repository
 * lock, and saves only when the id count is unchanged.
 */
package app.arrange.viewmodel

import app.arrange.dao.SubjectSummary

suspend fun OrderSubjectsCoroutine(viewModel: UserViewModel, newSubjectOrder: List<SubjectSummary>) {
    val orderIds = mutableListOf<Long>().also { t -> newSubjectOrder.forEach { t.add(it.id) } }
    val userRepo = viewModel.userRepo
    synchronized(userRepo) {
        val user = checkNotNull(userRepo.getCurrentUser())
        val ids = mutableListOf<Long>()
        orderIds.forEach { i -> if (user.subjectIds.contains(i)) ids.add(i) }
        // Ids left out of the new order keep their old order after the ordered ones, so ids
        // [1,2,3] with the order [3,1] become [3,1,2].
        user.subjectIds.forEach { i -> if (!ids.contains(i)) ids.add(i) }
        if (ids.size == user.subjectIds.size) userRepo.saveUser(user.name, ids)
    }
}
