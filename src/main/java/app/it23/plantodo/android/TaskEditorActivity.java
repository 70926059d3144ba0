/*
 * Hosts a task editor screen that either creates a task in a category or edits an existing one,
 * depending on which extra the launching intent carries. onCreate loads the task into a
 * TaskViewModel and then adds a TaskEditorFragment. Without a card transition name, the fragment
 * is added at once behind slide-and-fade window transitions. With one, the fragment is added only
 * after the view model first reports changes, behind a postponed shared-element transition. The
 * nested fragment reads the same intent extras for title, transition name and the later flag,
 * writes edits back into the activity's view model on save, and returns "save" or "delete" result
 * intents to the caller.
 */
package app.it23.plantodo.android;

import android.app.Activity;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.transition.ChangeBounds;
import android.transition.ChangeClipBounds;
import android.transition.ChangeImageTransform;
import android.transition.ChangeTransform;
import android.transition.Fade;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.data.store.ColorStyle;
import app.it23.plantodo.system.Consumption;
import app.it23.plantodo.system.viewmodel.TaskViewModel;
import app.it23.progressapp.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskEditorActivity extends AppCompatActivity {
	/**
	 * Builds the intent for editing an existing task; the extra keys written here are the ones
	 * onCreate and the fragment's onCreateView read back. A null taskId or cardTransitionName
	 * leaves that extra out, so hasExtra and null checks see it as absent.
	 */
	public static Intent newIntent(@NonNull Context context, @Nullable Long taskId, boolean later, @NonNull String title, boolean autoshowkeyboard, @Nullable String cardTransitionName) {
		Intent intent;
		intent = new Intent(context, TaskEditorActivity.class);
		intent.putExtra("title", title);
		if (taskId != null) {
			intent.putExtra("taskId", taskId);
		}
		intent.putExtra("latertask", later);
		intent.putExtra("autoshowkeyboard", autoshowkeyboard);
		if (cardTransitionName != null) {
			intent.putExtra("cardtransitionname", cardTransitionName);
		}
		return intent;
	}

	/**
	 * Builds the intent for a new task: the argument order differs from the other overload, and
	 * taskId is passed as null so onCreate takes the new-task path and requires the categoryId
	 * extra added here.
	 */
	public static Intent newIntent(@Nullable Long categoryId, @NonNull Context context, boolean later, @NonNull String title, boolean autoshowkeyboard, @Nullable String cardTransitionName) {
	    Intent intent = newIntent(context, null, later, title, autoshowkeyboard, cardTransitionName);
	    if (categoryId != null) {
            intent.putExtra("categoryId", categoryId);
        }
	    return intent;
    }

    @BindView(R.id.simpletaskeditor_content)
	ViewGroup content;
	private TaskViewModel viewModel;

	/**
	 * A card transition is in use exactly when a transition name extra was supplied; onCreate uses
	 * this to choose between the shared-element and window-transition setups.
	 */
	private boolean hasCardTransition() {
		Intent intent = getIntent();
		return intent.getStringExtra("cardtransitionname") != null;
	}

	@Override
	public void finishAfterTransition() {
		// Hides the header before the exit animation starts, so it is not drawn while the card
		// shrinks back; the save and delete paths both finish through here.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.simpletaskeditor_content);
		if (fragment instanceof TaskEditorFragment) {
			((TaskEditorFragment) fragment).setHeaderHidden(true);
		}
		super.finishAfterTransition();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		Long taskId = null;
		// The -1 default is never used because the extra's presence is checked first; an absent
		// extra leaves taskId null and selects the new-task branch.
		if (getIntent().hasExtra("taskId")) {
			taskId = intent.getLongExtra("taskId", -1);
		}

		// load task into view model
        viewModel = ViewModelProviders.of(this).get(TaskViewModel.class);
	    if (taskId == null) {
            Long categoryId = null;
            if (intent.hasExtra("categoryId")) {
                categoryId = intent.getLongExtra("categoryId", -1);
            }
	        if (categoryId == null) {
	            // A new task needs a category, so an intent carrying neither taskId nor categoryId
	            // fails immediately.
	            throw new IllegalArgumentException("Create new task with invalid category id.");
            }
	        // Failures from startEditing or loadTask are printed and not rethrown, so the screen
	        // still opens.
	        try {
	            viewModel.startEditing(categoryId);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
        } else {
	        try {
                viewModel.loadTask(taskId);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
        }


		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_task_editor_activity);
		ButterKnife.bind(this);
		// On recreation the fragment manager restores the existing fragment, so returning here
		// avoids adding a second one on top of it and skips the transition setup.
		if (savedInstanceState != null) {
			return;
		}
		TaskEditorFragment fragment = new TaskEditorFragment();
		boolean autoShowKeyboard = intent.getBooleanExtra("autoshowkeyboard", false);
		// Without a shared card, the editor slides up from the bottom and fades in together, and
		// reverses on exit; the fragment is added without waiting for the view model.
		if (!hasCardTransition()) {
			TransitionSet enterTransitionSet = new TransitionSet();
			enterTransitionSet.setOrdering(TransitionSet.ORDERING_TOGETHER);
			enterTransitionSet.addTransition(new Slide(Gravity.BOTTOM));
			enterTransitionSet.addTransition(new Fade(Fade.IN));
			getWindow().setEnterTransition(enterTransitionSet);
			TransitionSet exitTransitionSet = new TransitionSet();
			exitTransitionSet.setOrdering(TransitionSet.ORDERING_TOGETHER);
			exitTransitionSet.addTransition(new Slide(Gravity.BOTTOM));
			exitTransitionSet.addTransition(new Fade(Fade.OUT));
			getWindow().setExitTransition(exitTransitionSet);
			if (autoShowKeyboard) {
				// The observer removes itself on the first ON_START, so focusing the description
				// and opening the keyboard happen only once rather than on every restart.
				fragment.getLifecycle().addObserver(new GenericLifecycleObserver() {
					@Override
					public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
						switch (event) {
							case ON_START:
								source.getLifecycle().removeObserver(this);
								Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.simpletaskeditor_content);
								if (fragment instanceof TaskEditorFragment) {
									EditText editText = ((TaskEditorFragment) fragment).descriptionEditText;
									editText.requestFocus();
									// show keyboard
									InputMethodManager imm = (InputMethodManager) fragment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
								}
								break;
						}
					}
				});
			}
			getSupportFragmentManager()
				.beginTransaction()
				.add(content.getId(), fragment)
				.commit();
		} else {
			TransitionSet transitionSet = new TransitionSet();
			transitionSet.setOrdering(TransitionSet.ORDERING_TOGETHER);
			transitionSet.addTransition(new ChangeTransform());
			transitionSet.addTransition(new ChangeImageTransform());
			transitionSet.addTransition(new ChangeBounds());
			transitionSet.addTransition(new ChangeClipBounds());
			getWindow().setSharedElementEnterTransition(transitionSet);
			// The exit set is cloned before the listener below is attached, so that listener runs
			// only for the enter transition.
			getWindow().setSharedElementExitTransition(transitionSet.clone());
			getWindow().setEnterTransition(null);
			getWindow().setExitTransition(null);
			// Keeps the footer invisible while the card expands; onTransitionEnd makes it visible
			// again.
			fragment.getLifecycle().addObserver(new GenericLifecycleObserver() {
				@Override
				public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
					switch (event) {
						case ON_START:
							source.getLifecycle().removeObserver(this);
							fragment.setFooterHidden(true);
							break;
					}
				}
			});
			transitionSet.addListener(new Transition.TransitionListener() {
				@Override
				public void onTransitionStart(Transition transition) {
				}

				@Override
				public void onTransitionEnd(Transition transition) {
					// Removing the listener makes the footer reveal and keyboard request run only
					// after the first completed enter transition.
					transition.removeListener(this);
					Fragment fragment = TaskEditorActivity.this.getSupportFragmentManager().findFragmentById(R.id.simpletaskeditor_content);
					if (fragment instanceof TaskEditorFragment) {
						((TaskEditorFragment) fragment).setFooterHidden(false);
					}
					if (autoShowKeyboard) {
						EditText editText = ((TaskEditorFragment) fragment).descriptionEditText;
						editText.requestFocus();
						// show keyboard
						InputMethodManager imm = (InputMethodManager) fragment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
					}
				}

				@Override
				public void onTransitionCancel(Transition transition) {
				}

				@Override
				public void onTransitionPause(Transition transition) {
				}

				@Override
				public void onTransitionResume(Transition transition) {
				}
			});
			// The enter transition waits until the fragment has been added and started with the
			// model's data, released in the ON_START observer below.
			supportPostponeEnterTransition();

			// wait for model
            viewModel.getChanges().observe(this, new Observer<TaskViewModel>() {
				@Override
				public void onChanged(@Nullable TaskViewModel viewModel) {
					// Only the first change is used to build the fragment; later changes would
					// otherwise add more fragments.
					TaskEditorActivity.this.viewModel.getChanges().removeObserver(this);
					TaskViewModel.Draft draft = viewModel.getDraft();
					// The draft id is passed as a string, or null for a new task; date, average
					// and one other slot are left null here.
					Bundle arguments = TaskEditorFragmentBase.createArguments(
						new Bundle(),
						(draft.getId() != null ? String.valueOf(draft.getId()) : null),
						null,
						draft.getDescription(),
                        draft.getDoneTime(),
						null,
						null,
						new ArrayList<>(draft.getConsumptions()),
						new ArrayList<>(draft.getImages()),
						draft.getColorStyle()
					);
					fragment.setArguments(arguments);
					fragment.getLifecycle().addObserver(new GenericLifecycleObserver() {
						@Override
						public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
							switch (event) {
								case ON_START:
									source.getLifecycle().removeObserver(this);
									// By ON_START the fragment's card view exists and carries its
									// transition name, so the postponed shared-element animation
									// can find its target.
									supportStartPostponedEnterTransition();
									break;
							}
						}
					});
					getSupportFragmentManager()
						.beginTransaction()
						.add(content.getId(), fragment)
						.commit();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the editor screen name to analytics on every resume, including returns from
		// dialogs or other apps.
		FirebaseAnalytics.getInstance(getApplicationContext()).setCurrentScreen(this, getString(R.string.firebaseScreenName_taskEditorPage), null);
	}

	/**
	 * Editor fragment that shows or hides chrome during transitions and routes save, delete and
	 * consumption edits to the hosting activity.
	 */
	public static class TaskEditorFragment extends TaskEditorFragmentBase {
		private void setFooterHidden(boolean hidden) {
			footer.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
		}

		private void setHeaderHidden(boolean hidden) {
			header.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
		}

		@NonNull
		@Override
		public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
			View view = super.onCreateView(inflater, container, savedInstanceState);
			Intent intent = getActivity().getIntent();
			boolean later = intent.getBooleanExtra("latertask", false);
			// Tasks opened with the later flag hide the done checkbox.
			if (later) {
				checkboxDone.setVisibility(View.GONE);
			}
			header.setTitle(intent.getStringExtra("title"));
			header.inflateMenu(R.menu.task_editor_header);
			header.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					switch (item.getItemId()) {
						case R.id.action_platte:
							updateDoneTimeText();
							return true;
					}
					return false;
				}
			});
			Drawable headerDrawable = header.getBackground();
			if (headerDrawable instanceof ColorDrawable) {
				// Matches the status bar to the header colour, but only when the header background
				// is a plain colour.
				getActivity().getWindow().setStatusBarColor(((ColorDrawable) headerDrawable).getColor());
			}
			// Gives the card the same transition name the caller used, pairing it with the
			// caller's view; it is null when no card transition was requested.
			ViewCompat.setTransitionName(card, intent.getStringExtra("cardtransitionname"));
			return view;
		}

		/**
		 * Opens a ColorPickerDialog; picking a style rebuilds the fragment from its current values
		 * plus the new style and replaces this instance in the same container.
		 */
		private void updateDoneTimeText() {
			new ColorPickerDialog()
				.setListener(new ColorPickerDialog.ColorStyleListener() {
					@Override
					public void onColorStyleSelected(ColorStyle colorStyle) {
						Bundle arguments = TaskEditorFragmentBase.createArguments(
                            new Bundle(),
                            getTaskId(),
							getDate(),
							getDescription(),
                            getDoneTime(),
							null,
							null,
							new ArrayList<>(getConsumptions()),
							new ArrayList<>(getImages()),
							colorStyle
						);
						TaskEditorFragment fragment = new TaskEditorFragment();
                        fragment.setArguments(arguments);
                        ((AppCompatActivity) getActivity()).getSupportFragmentManager()
							.beginTransaction()
							.replace(getId(), fragment)
							.commit();
					}
				})
				.show(getFragmentManager(), null);
		}


		@Override
		protected void onSave(String title, @Nullable Date defaultDate, String self, @Nullable Date dateDone, @Nullable BigDecimal average, List<Consumption> consumptions, List<Uri> images) {
			Activity activity = getActivity();
			// When the host is not this activity or has no view model, nothing is saved and the
			// screen stays open.
			if (!(activity instanceof TaskEditorActivity)) {
				return;
			}
			TaskViewModel viewModel = ((TaskEditorActivity) activity).viewModel;
			if (viewModel == null) {
				return;
			}

			// The self parameter carries the description text; title, defaultDate and average are
			// not written to the view model.
			viewModel.setDescription(self);
			viewModel.setDoneTime(dateDone);
			viewModel.setConsumptions(consumptions);
			viewModel.setImages(images);
			viewModel.setColorStyle(this.getColorStyle());
			// The later flag comes from the launching intent rather than the fragment's own state.
			viewModel.setLater(activity.getIntent().getBooleanExtra("latertask", false));

            viewModel.save();

			// Signals the caller with RESULT_OK and an intent whose action is "save", then
			// finishes through the header-hiding override.
			activity.setResult(Activity.RESULT_OK, new Intent("save"));
			activity.finishAfterTransition();
		}

		@Override
		protected void onConsumptionsChanged(List<Consumption> consumptions) {
			// The dialog is seeded with the fragment's current consumptions, not with the list
			// passed in; its result replaces them through setConsumptions.
			Bundle arguments = TimeConsumptionDialog.createArguments(
				new Bundle(),
				getColorStyle(),
				null,
				getConsumptions()
			);
			TimeConsumptionDialog fragment = new TimeConsumptionDialog();
			fragment.setArguments(arguments);
			fragment
				.setCallback(new TimeConsumptionDialog.ResultCallback() {
					@Override
					public void onResult(List<Consumption> consumptions) {
						setConsumptions(consumptions);
					}
				})
				.show(getFragmentManager(), null);
		}

		@Override
		protected void onDelete(@Nullable String id) {
			AppCompatActivity activity = (AppCompatActivity) getActivity();
			// delete and return
			Intent intent = new Intent("delete");
			// If id is null or not numeric, parseLong throws, the error is printed, and taskId
			// stays null, so the "delete" result carries a null taskId extra.
			Long taskId = null;
			try {
				taskId = Long.parseLong(id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			intent.putExtra("taskId", taskId == null ? null : taskId);
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finishAfterTransition();
		}

	}
}
