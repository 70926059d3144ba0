package app.arrange.viewmodel

/**
 * Holds the view model that reload work for a subject writes back into.
 */
internal class SubjectWatchers(val viewModel: SubjectViewModel)
