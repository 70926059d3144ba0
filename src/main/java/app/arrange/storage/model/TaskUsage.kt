package app.arrange.storage.model

/**
 * The family a task is added under in ArrangeRepository.addTask: a subject's or a plan's.
 */
object TaskUsage {
    const val USAGE_SUBJECT = "subject"
    const val USAGE_PLAN = "plan"
}
