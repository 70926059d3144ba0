/*
 * Reacts to the main navigation menu on behalf of MainActivity. Leaving shows a toast and finishes
 * the activity, and reordering hands the new order to OrderSubjectsCoroutine on an IO coroutine. A
 * click opens a subject, starts the subject creator, swaps the content fragment or shares the app.
 * A long click on a subject starts a SubjectEditorCoroutine with a class loaded by name.
 */
package app.arrange.ui

import android.content.Intent
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.model.color.MaterialColor
import app.arrange.dao.SubjectSummary
import app.arrange.viewmodel.OrderSubjectsCoroutine
import app.it23.arrange.AppOptionFragment
import app.it23.arrange.MainActivity
import app.it23.arrange.UseCaseFragment
import app.it23.arrange.assistviews.MainMenuPresenter
import app.it23.arrange.billing.SubjectCreatorActivity
import app.it23.progressapp.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainMenuActionHandler(
    private val presenter: MainMenuPresenter,
    private val activityHolder: MainActivity.LayoutSetupFlow
) : MainMenuPresenter.Listener {

    override fun onActionClick() {
        Toast.makeText(
            activityHolder.activity.applicationContext, R.string.toast_leave_app,
            Toast.LENGTH_SHORT
        ).show()
        activityHolder.activity.finish()
    }

    override fun onSubjectsReordered(subjects: List<SubjectSummary>) {
        val viewModel = activityHolder.activity.viewModel
        // Runs on the view model's scope with the IO dispatcher, so the work is cancelled with the
        // view model rather than with the activity.
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            OrderSubjectsCoroutine(viewModel, subjects)
        }
    }

    override fun onItemClick(menuItem: Any) {
        // Subject items are checked first. The fixed menu items are then compared by equals
        // against the presenter's shared objects, and anything else does nothing.
        if (menuItem is SubjectSummary) {
            presenter.setSelection(menuItem)
            activityHolder.activity.setDrawerOpen(false)
            activityHolder.activity.openSubjectPage(menuItem.id)
            return
        }
        if (menuItem == MainMenuPresenter.createItem) {
            activityHolder.activity.run {
                // The presenter's theme colour, or the default primary colour when it is null,
                // goes to the creator under the "color" extra. The selection is left unchanged,
                // and the return inside run exits onItemClick.
                val color = presenter.theme ?: MaterialColor.DEFAULT_PRIMARY
                val intent = Intent(applicationContext, SubjectCreatorActivity::class.java)
                intent.putExtra("color", color)
                startActivity(intent)
                return
            }
        } else if (menuItem == MainMenuPresenter.appOptionItem) {
            presenter.setSelection(menuItem)
            activityHolder.activity.run {
                setDrawerOpen(false)
                supportFragmentManager.run {
                    // Popping with a null name and INCLUSIVE empties the whole back stack. The
                    // replacement is not added to the stack, so Back does not return to the
                    // previous page.
                    popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                    beginTransaction().run {
                        replace(binding.contentFragment.id, AppOptionFragment())
                        commit()
                    }
                }
            }
            return
        } else if (menuItem == MainMenuPresenter.useCaseItem) {
            presenter.setSelection(menuItem)
            activityHolder.activity.run {
                setDrawerOpen(false)
                supportFragmentManager.run {
                    popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                    beginTransaction().run {
                        replace(binding.contentFragment.id, UseCaseFragment())
                        commit()
                    }
                }
            }
            return
        } else if (menuItem == MainMenuPresenter.shareItem) {
            // Shares a plain-text store-page address built from this package name, through a
            // system chooser with no title.
            val sendText = "https://play.google.com/store/apps/details?id=" +
                    activityHolder.activity.packageName
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.putExtra(Intent.EXTRA_TEXT, sendText)
            sendIntent.type = "text/plain"
            activityHolder.activity.startActivity(Intent.createChooser(sendIntent, null))
            return
        }
    }

    override fun onItemLongClick(menuItem: Any) {
        if (menuItem is SubjectSummary) {
            activityHolder.activity.run {
                try {
                    // The editor class is looked up by name at run time. If it is absent,
                    // Class.forName throws, and the error is printed and reported instead of
                    // crashing.
                    val c = Class.forName("app.it23.arrange.extention.SubjectEditor").kotlin
                    lifecycleScope.launch(Dispatchers.IO) {
                        // Launched on the activity's lifecycle scope with IO; this is the new
                        // coroutine's scope and this@run is the activity.
                        SubjectEditorCoroutine(this, this@run, menuItem, c)()
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(ex)
                }
            }
        }
    }
}
