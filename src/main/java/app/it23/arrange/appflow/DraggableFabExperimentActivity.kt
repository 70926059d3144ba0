/*
 * Declares a SplitActivity subclass that nests plan and subject page fragments whose overridden
 * deleteSelected and applyStyle bodies are empty, so those calls do nothing.
 */
package app.it23.arrange.appflow

import app.it23.arrange.view.SplitActivity
import app.model.color.MaterialColor

class DraggableFabExperimentActivity : SplitActivity() {

  class MyPlanPageFragment : PlanPageFragment() {

    override fun deleteSelected() {

    }

    override fun applyStyle(style: MaterialColor) {

    }

  }

  class MySubjectPageFragment : SubjectPageFragment() {

    override fun applyStyle(style: MaterialColor) {

    }

  }
}
