/*
 * Builds a screen of five tappable rows, each launching an example activity for one use case.
 * onCreateView inflates the binding, installs its toolbar as the host activity's support action
 * bar, and attaches a click listener to each row. Three rows open SubjectExampleActivity through
 * its createIntent factory. Two open PlanExampleActivity with a string resource id passed as the
 * "example" extra.
 */
package app.it23.arrange

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.fragment.app.Fragment
import app.it23.arrange.example.PlanExampleActivity
import app.it23.arrange.example.SubjectExampleActivity
import app.it23.progressapp.R
import app.ui.binding.LayoutViews as FragmentUseCaseBinding

class UseCaseFragment : Fragment() {

  private lateinit var viewBinding: FragmentUseCaseBinding

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                            savedInstanceState: Bundle?): View? {
    viewBinding = FragmentUseCaseBinding.inflate(inflater, container, false)
    // The cast throws if the fragment is detached or if its host is not an AppCompatActivity.
    val activity = activity as AppCompatActivity
    with(viewBinding.toolbar) {
      activity.setSupportActionBar(this)
      // Under the ActionBar API, only the option bits inside the mask 31 are replaced by those of
      // 10, and bits outside the mask keep their state.
      activity.supportActionBar?.setDisplayOptions(10, 31)

      setNavigationIcon(DrawerArrowDrawable(context))
    }
    with(viewBinding) {
      with(headerLayout) {
        // requireContext is read at click time, when the fragment is expected to be attached to a
        // context.
        setOnClickListener {
          startActivity(
            SubjectExampleActivity.createIntent(requireContext(), R.string.example_use_case_todo))
        }
      }
      with(contentLayout) {
        setOnClickListener {
          startActivity(
            SubjectExampleActivity.createIntent(requireContext(), R.string.example_use_case_cycle))
        }
      }
      with(footerLayout) {
        setOnClickListener {
          startActivity(
            SubjectExampleActivity.createIntent(requireContext(), R.string.example_use_case_progress))
        }
      }
      with(actionLayout) {
        setOnClickListener {
          startActivity(Intent(requireContext(), PlanExampleActivity::class.java).apply {
            putExtra("example", R.string.example_use_case_chart)
          })
        }
      }
      with(statusLayout) {
        setOnClickListener {
          startActivity(Intent(requireContext(), PlanExampleActivity::class.java).apply {
            putExtra("example", R.string.example_use_case_keep)
          })
        }
      }

    }
    return viewBinding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
  }
}
