/*
 * Provides a bottom sheet base class whose view is a filter bar binding wrapped in a
 * TaskTypeController, with the dialog itself registered as that controller's action listener.
 * onCreateView must run before anything touches the lateinit presenter or inputMethodManager. A
 * view lifecycle observer focuses the edit field and shows the keyboard on every start, then
 * clears focus and hides the keyboard on destroy. onViewCreated also wires suggestion behaviour
 * into the edit field and starts a background load, handing each helper this dialog.
 */
package app.it23.arrange.appflow

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.model.color.MaterialColor
import app.arrange.planlist.DropDownFocusListener
import app.arrange.planlist.EmptyFilterLoader
import app.arrange.planlist.EmptyFilterWatcher
import app.arrange.planlist.TaskTypeController
import app.arrange.storage.UserRepository
import app.it23.progressapp.R
import app.ui.binding.FilterBarBinding as CreateArrangeDialogBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/**
 * A base bottom sheet dialog for creating an arrange item.
 * An optional [MaterialColor] passed as the "color" argument is applied to the presenter.
 */
abstract class CreateArrangeDialog : BottomSheetDialogFragment(),
  TaskTypeController.ArrangeActionListener {


  /**
   * Koin resolves this lazily, on first access.
   */
  internal val service: UserRepository by inject()

  protected lateinit var inputMethodManager: InputMethodManager
  internal lateinit var presenter: TaskTypeController

  /** The lifecycle state's ordinal; 4 (RESUMED) or more lets the suggestion list open. */
  internal val dropDownThreshold get() = lifecycle.currentState.ordinal

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = super.onCreateDialog(savedInstanceState)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_MaterialComponents_BottomSheetDialog_KeyboardBug)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    inputMethodManager = inflater.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    val binding = CreateArrangeDialogBinding.inflate(inflater, container, false)
    presenter = TaskTypeController(parentFragmentManager, binding).apply {
      // If the arguments are missing, the key is missing, or the value has another type, no style
      // is applied.
      val color = arguments?.getSerializable("color")
      if (color is MaterialColor) applyStyle(color)
    }.apply { listener = this@CreateArrangeDialog }
    return presenter.binding.container
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    viewLifecycleOwner.lifecycle.addObserver(object : LifecycleEventObserver {
      override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
          // Posting defers the focus and keyboard request until the edit view's queued message
          // runs, after the view is attached. ON_START fires again each time the dialog returns
          // from the background.
          Lifecycle.Event.ON_START -> presenter.binding.edit.post {
            presenter.binding.edit.apply {
              requestFocus()
              inputMethodManager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT, null)
            }
          }
          Lifecycle.Event.ON_DESTROY -> {
            presenter.binding.edit.clearFocus()
            // The keyboard is hidden through the window of whichever view the activity reports as
            // focused. When no view is focused, no hide request is made.
            val focused = requireActivity().currentFocus
            val windowToken = focused?.windowToken
            if (null != windowToken) {
              inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
            }
          }
          else -> Unit
        }
      }
    })
    presenter.binding.edit.apply {
      // Suggestions start filtering after a single typed character.
      setThreshold(1)
      onFocusChangeListener = DropDownFocusListener(this@CreateArrangeDialog)
      addTextChangedListener(EmptyFilterWatcher(this, this@CreateArrangeDialog))
      // This scope belongs to the fragment, not to its view, so the IO load is cancelled only when
      // the fragment itself is destroyed.
      lifecycleScope.launch(Dispatchers.IO) { EmptyFilterLoader(this@CreateArrangeDialog).load() }
    }
  }

  companion object
}
