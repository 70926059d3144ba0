/*
 * Reorders the current subject's items under the repository lock: the given items come first in
 * the given order, the rest follow in their old order, and the subject is saved before its widget
 * refreshes.
 */
package app.arrange.viewmodel

import app.it23.arrange.definitions.SubjectItem

internal class SubjectSetOrders(private val viewModel: SubjectViewModel, private val orders: List<SubjectItem>) : Runnable {
    override fun run() {
        val subject = viewModel.subjectLiveData.value ?: return
        val repo = viewModel.getUserRepo()
        synchronized(repo) {
            val target = repo.findSubject(subject.id) ?: return
            val itemList = mutableListOf<SubjectItem>()
            orders.forEach { order ->
                val i = target.items.indexOf(order)
                // Items not in the subject are skipped, so items [a,b,c] with orders [c,x,a]
                // become [c,a,b].
                if (i < 0) return@forEach
                itemList.add(target.items.removeAt(i))
            }
            target.items.forEach { item -> itemList.add(item) }
            target.items = itemList
            repo.saveSubject(target)
        }
        repo.refreshSubjectWidget()
    }
}
