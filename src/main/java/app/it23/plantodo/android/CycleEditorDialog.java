/*
 * A dialog fragment that lets the user pick a cycle start date, a length and a unit (days, weeks
 * or months), shows the inclusive end date, and reports the choice to a CycleEditorListener as a
 * save or a disable. newInstance packs the initial values into the arguments bundle.
 * onCreateDialog binds the views, wires the listeners and seeds the state from those arguments.
 * Each edit recomputes the end date through updateEndDateText, and date or value edits also
 * refresh button visibility through updateButtons; both read the shared fields and the value
 * field's text. The OK and disable buttons exist only after the dialog is shown, so their handlers
 * and first visibility are set in the show listener.
 */
package app.it23.plantodo.android;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.it23.progressapp.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.LocalDate;
import org.threeten.bp.temporal.ChronoUnit;

public class CycleEditorDialog extends DialogFragment
{
	/**
	 * The order fixes the spinner positions: onItemSelected and the initial setSelection both map
	 * an index straight into this array, so the name list built in onCreateDialog must stay
	 * aligned with it.
	 */
	private static final ChronoUnit[] cycleUnits = {ChronoUnit.DAYS, ChronoUnit.WEEKS, ChronoUnit.MONTHS};
	@BindView(R.id.beginDateText)
	TextView beginDateText;
	@BindView(R.id.endDateText)
	TextView endDateText;
	@BindView(R.id.cycleValueEditText)
	EditText cycleValueEditText;
	@BindView(R.id.cycleUnitSpinner)
	Spinner cycleUnitSpinner;
	Unbinder unbinder;
	/**
	 * Shared state read by the text updaters, updateButtons and the OK handler; it is set through
	 * setStartDate and is non-null once onCreateDialog has run, because that method falls back to
	 * today.
	 */
	private LocalDate cycleStartDate;
	private ChronoUnit cycleUnit;
	/**
	 * Both button fields stay null until the show listener fetches them, and updateButtons does
	 * nothing while they are null.
	 */
	private Button positiveButton;
	private Button cancelButton;
	/**
	 * Held only in this field, not in the arguments bundle; every use is null-checked, so without
	 * a listener the buttons just dismiss.
	 */
	private CycleEditorListener listener;

	/**
	 * Keys "a", "b" and "c" carry the start date, value and unit and are read back in
	 * onCreateDialog; a negative value is stored as 0, which appears as "0" and leaves the buttons
	 * hidden.
	 */
	public static CycleEditorDialog newInstance(LocalDate cycleStartDate, ChronoUnit unit, int value)
	{
		Bundle arguments = new Bundle();
		arguments.putSerializable("a", cycleStartDate);
		arguments.putSerializable("c", unit);
		arguments.putInt("b", Math.max(0, value));
		CycleEditorDialog dialog = new CycleEditorDialog();
		dialog.setArguments(arguments);
		return dialog;
	}

	/**
	 * Records the unit, sets the hint shown in an empty value field (1 for weeks and months, 10
	 * for days) and recomputes the end date; button visibility is not refreshed here.
	 */
	private void onUnitChanged(ChronoUnit selectedUnit)
	{
		cycleUnit = selectedUnit;
		switch(cycleUnit)
		{
		case MONTHS:
		case WEEKS:
			cycleValueEditText.setHint(String.valueOf(1));
			break;
		case DAYS:
			cycleValueEditText.setHint(String.valueOf(10));
			break;
		}

		updateEndDateText();
	}

	/**
	 * Used both at creation and by the date picker, so the begin text, end text and buttons always
	 * change together.
	 */
	private void setStartDate(LocalDate newStartDate)
	{
		cycleStartDate = newStartDate;
		updateBeginDateText();
		updateEndDateText();
		updateButtons();
	}

	private void updateButtons()
	{
		// The buttons belong to the AlertDialog and exist only once it is shown, so earlier calls
		// from text or date changes return here.
		if(positiveButton == null || cancelButton == null)
		{
			return;
		}

		int visibility;
		// The OK and disable buttons are both hidden when the date, unit or a positive value is
		// missing; an empty field, for example, parses to 0 and hides them. The neutral cancel
		// button is never touched.
		if(cycleStartDate == null || cycleUnit == null || getCycleValue() <= 0)
		{
			visibility = View.GONE;
		}
		else
		{
			visibility = View.VISIBLE;
		}

		positiveButton.setVisibility(visibility);
		cancelButton.setVisibility(visibility);
	}

	private void updateBeginDateText()
	{
		if(beginDateText == null)
		{
			return;
		}

		beginDateText.setText(cycleStartDate == null ? null
				: org.threeten.bp.format.DateTimeFormatter.ofLocalizedDate(org.threeten.bp.format.FormatStyle.FULL).format(cycleStartDate));
	}

	private void updateEndDateText()
	{
		if(endDateText == null)
		{
			return;
		}
		// A missing date or unit, or a non-positive value, clears the text instead of leaving a
		// stale end date.
		if(cycleStartDate == null || cycleUnit == null)
		{
			endDateText.setText(null);
			return;
		}
		int cycleValue = getCycleValue();
		if(cycleValue <= 0)
		{
			endDateText.setText(null);
			return;
		}

		LocalDate endDate = null;
		switch(cycleUnit)
		{
		// The end date is inclusive: a 10-day cycle starting on the 1st adds 10 days to reach the
		// 11th, then steps back to the 10th, so the cycle covers exactly 10 days.
		case DAYS:
			endDate = cycleStartDate.plusDays(cycleValue);
			endDate = endDate.minusDays(1L);
			break;
		case WEEKS:
			endDate = cycleStartDate.plusWeeks((long)cycleValue);
			endDate = endDate.minusDays(1L);
			break;
		case MONTHS:
			// plusMonths clamps to the last valid day. From the 15th, one month gives the 15th,
			// which matches and becomes the 14th. From the 31st into a 30-day month it gives the
			// 30th, which differs and is kept as the end date.
			endDate = cycleStartDate.plusMonths((long)cycleValue);
			// In the MONTHS branch, minusDays(1) is applied only when getDayOfMonth() is the same
			// on the result and on the start date.
			if(endDate.getDayOfMonth() == cycleStartDate.getDayOfMonth())
			{
				endDate = endDate.minusDays(1L);
			}
			break;
		}
		if(endDate != null)
		{
			endDateText.setText(org.threeten.bp.format.DateTimeFormatter.ofLocalizedDate(org.threeten.bp.format.FormatStyle.FULL).format(endDate));
		}
		else
		{
			endDateText.setText(null);
		}
	}

	/**
	 * Parses the raw field text. Empty text, non-digits and numbers beyond int range throw and
	 * yield 0, and 0 is also returned before the view is bound. Input such as -3 parses as -3,
	 * which callers treat like 0 through their <= 0 checks.
	 */
	private int getCycleValue()
	{
		if(cycleValueEditText == null)
		{
			return 0;
		}
		Editable text = cycleValueEditText.getText();
		try
		{
			return Integer.parseInt(text.toString());
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return 0;
		}
	}

	public CycleEditorDialog setListener(CycleEditorListener listener)
	{
		this.listener = listener;
		return this;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Context wrapper = getActivity();

		final AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
		builder.setTitle(R.string.cycleEditorTitle);

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View dialogView = inflater.inflate(R.layout.cycle_editor, null);
		// Binding must come before everything below, which reads the bound views; it fills the
		// four annotated fields through CycleEditorDialog_ViewBinding.
		unbinder = ButterKnife.bind(this, dialogView);

		// Let the user pick another start date
		beginDateText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View clickedView)
			{
				if(cycleStartDate == null)
				{
					return;
				}
				DatePickerDialog picker = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener()
				{
					@Override
					public void onDateSet(DatePicker datePicker, int year, int month, int day)
					{
						// DatePickerDialog months are zero-based, so one is added here and
						// subtracted from getMonthValue() when seeding the picker.
						setStartDate(LocalDate.of(year, month + 1, day));
					}
				}, cycleStartDate.getYear(), cycleStartDate.getMonthValue() - 1, cycleStartDate.getDayOfMonth());
				picker.show();
			}
		});

		// Build data provider for cycle unit spinner
		List<String> cycleUnitNames = new ArrayList<>();
		// Each unit in cycleUnits has a case here, so the name list lines up index for index with
		// cycleUnits; a unit without a case would be skipped by continue and shift every later
		// index.
		for(ChronoUnit type : cycleUnits)
		{
			int stringId = 0;
			switch(type)
			{
			case DAYS:
				stringId = R.string.cycle_editor_date_unit_name;
				break;
			case WEEKS:
				stringId = R.string.cycle_editor_week_unit_name;
				break;
			case MONTHS:
				stringId = R.string.cycle_editor_month_unit_name;
				break;
			case YEARS:
				stringId = R.string.cycle_editor_year_unit_name;
				break;
			default:
				continue;
			}
			cycleUnitNames.add(getString(stringId));
		}
		ArrayAdapter<String> cycleUnitsAdapter =
				new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, android.R.id.text1, cycleUnitNames);

		cycleUnitSpinner.setAdapter(cycleUnitsAdapter);
		cycleUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
			{
				ChronoUnit unit = null;
				if(i >= 0 && i < cycleUnits.length)
				{
					unit = cycleUnits[i];
				}
				if(unit != null)
				{
					onUnitChanged(unit);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView)
			{

			}
		});

		cycleValueEditText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
			{

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
			{

			}

			@Override
			public void afterTextChanged(Editable editable)
			{
				// Each keystroke recomputes the end date and the button visibility from the new
				// text.
				updateEndDateText();
				updateButtons();
			}
		});

		Bundle arguments = getArguments();
		// This runs after the watcher is attached, so it triggers afterTextChanged. On first
		// creation the start date is still null at that point, so the end text is cleared and the
		// buttons, not yet created, are left alone.
		cycleValueEditText.setText(
				arguments != null && arguments.containsKey("b") ? String.valueOf(arguments.getInt("b")) : null);
		// A missing unit, or one other than days, weeks or months such as YEARS, falls back to
		// WEEKS so the spinner can always show it.
		cycleUnit = arguments == null ? null : (ChronoUnit)arguments.getSerializable("c");
		if(cycleUnit == null)
		{
			cycleUnit = ChronoUnit.WEEKS;
		}
		switch(cycleUnit)
		{
		case WEEKS:
		case MONTHS:
		case DAYS:
			break;
		default:
			cycleUnit = ChronoUnit.WEEKS;
			break;
		}
		// Called directly so the hint and end text are set now; the spinner selection below may
		// report the same unit again through onItemSelected.
		onUnitChanged(cycleUnit);
		for(int i = 0; i < cycleUnits.length; i++)
		{
			if(cycleUnits[i].equals(cycleUnit))
			{
				cycleUnitSpinner.setSelection(i);
				break;
			}
		}

		// When no start date was passed, LocalDate.now() is used instead.
		LocalDate startDate = arguments != null ? (LocalDate)arguments.getSerializable("a") : null;
		// Runs last so the begin and end texts are filled once the value and unit are already in
		// place.
		setStartDate(startDate == null ? LocalDate.now() : startDate);

		builder.setView(dialogView);
		// The builder listeners are placeholders; the show listener replaces the positive and
		// negative handlers. The neutral cancel button keeps the builder's behaviour and dismisses
		// without calling the listener.
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{

			}
		});
		builder.setNegativeButton(R.string.cycle_editor_disable_button, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
			}
		});
		builder.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
			}
		});
		builder.setCancelable(true);

		final AlertDialog dialog = builder.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener()
		{
			@Override
			public void onShow(DialogInterface dialog)
			{
				// Button listeners set here replace the builder's, so the dialog no longer closes
				// on its own. Each handler calls dismiss() afterwards.
				positiveButton = ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE);
				positiveButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						int value = getCycleValue();
						// dismiss() runs even when nothing is saved.
						if(listener != null && cycleStartDate != null && cycleUnit != null && value > 0)
						{
							// Reached only with a non-null date and unit and a value above 0.
							listener.onSave(cycleStartDate, cycleUnit, value);
						}
						dismiss();
					}
				});

				cancelButton = ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
				cancelButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						if(listener != null)
						{
							listener.onDisable();
						}
						dismiss();
					}
				});

				// The buttons exist only now, so this first call sets their visibility from the
				// state seeded in onCreateDialog.
				updateButtons();
			}
		});
		// Touching outside or pressing back cancels the dialog without calling either listener
		// method.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Nulling the unbinder keeps a second onDestroyView from unbinding twice, which the
		// binding class rejects with an IllegalStateException.
		if(unbinder != null)
		{
			unbinder.unbind();
			unbinder = null;
		}
	}

	/**
	 * onSave receives only validated values, and onDisable comes from the negative button; neither
	 * is called when the dialog is cancelled.
	 */
	public interface CycleEditorListener
	{
		void onSave(LocalDate startDate, ChronoUnit unit, int value);
		void onDisable();
	}
}
