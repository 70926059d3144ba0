package app.it23.arrange.appflow

import app.model.color.MaterialColor

/**
 * The overrides below are empty, so delete and bind do nothing.
 */
class DraggableFabExperimentActivity : BaseActivity() {

  class MyPlanPageFragment : PlanPageFragment() {

    override fun deleteSelected() {

    }

    override fun bind(style: MaterialColor) {

    }

  }

  class MySubjectPageFragment : SubjectPageFragment() {

    override fun bind(style: MaterialColor) {

    }

  }
}
