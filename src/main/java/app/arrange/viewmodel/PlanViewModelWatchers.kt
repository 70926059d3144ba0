package app.arrange.viewmodel

/**
 * The view model whose plan summary the background loads work for.
 */
internal class PlanViewModelWatchers(val viewModel: PlanViewModel)
