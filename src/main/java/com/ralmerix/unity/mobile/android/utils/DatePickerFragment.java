/*
 * Shows a spinner-style date picker dialog and passes the picked date either straight to a
 * DatePickerListener or on to a TimePickerDialogFragment, depending on the type argument. Callers
 * create it with newDatePickerInstance, which stores the mode, a pass-through frag value, an
 * optional preselected "date / time" string and the min-date flag as arguments; onCreate reads
 * them back before onCreateDialog builds the dialog. The listener for the chosen mode must be set
 * through setListener or setTimePickerListener before a date is picked.
 */
package com.ralmerix.unity.mobile.android.utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
	public static final String DATE = "date";
	public static final String TIME = "time";
	private DatePickerListener datePickerListener;
	private TimePickerDialogFragment.OnTimeListener timePickerListener;
	private static final String KEY_TYPE = "keytype";
	private static String KEY_FRAG = "keyfrag";
	private static String KEY_MIN_DATE = "keyMinDateCurrent";
	private static String KEY_SELECTION_DATE = "keySelectionDate";
	private static String TAG = DatePickerFragment.class.getSimpleName();
	private String type;
	/**
	 * Never reset, so each instance reports only its first picked date.
	 */
	private int callCount = 0;
	private String frag;
	private boolean minDateCurrent;
	/**
	 * Empty means the picker opens on today's date.
	 */
	private String defaultDate = "";
	private String deafultTime= "";

	public void setListener(DatePickerListener listener) {
		this.datePickerListener = listener;
	}

	public void setTimePickerListener(TimePickerDialogFragment.OnTimeListener listener){
		this.timePickerListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			if (getArguments() != null) {
				type = getArguments().getString(KEY_TYPE);
				frag = getArguments().getString(KEY_FRAG);
				minDateCurrent = getArguments().getBoolean(KEY_MIN_DATE);
				if (getArguments().containsKey(KEY_SELECTION_DATE)) {
					String defaultDateTime = getArguments().getString(KEY_SELECTION_DATE);
					if(defaultDateTime != null && !defaultDateTime.isEmpty()){
						// "A / B" splits into date A and time B; a value without " / " gives one
						// part, taken whole as the date; three or more parts also reach the else
						// branch, which keeps only the first.
						String[] dateTimes = defaultDateTime.split(" / ");
						if(dateTimes.length==2){
							defaultDate = dateTimes[0];
							deafultTime = dateTimes[1];
						}else{
							defaultDate = dateTimes[0];
						}
					}
				}

			}
		}catch (Exception e){
			AppLogger.d(TAG, "Exception in onCreate:"+e);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the current date as the default date in the picker
		final Calendar c = Calendar.getInstance();

		if(!defaultDate.isEmpty()){
			c.setTime(TLUtils.getUtils().getDate(defaultDate));
		}
		int year = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based and DatePickerDialog takes the same base, so no adjustment
		// is needed.
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		// Create a new instance of DatePickerDialog and return it
		DatePickerDialog picker = new DatePickerDialog(getActivity(), this, year, month, day);
		if (minDateCurrent) {
			// The minimum is the current moment, so days before today cannot be selected.
			picker.getDatePicker().setMinDate(System.currentTimeMillis());
		}

		// Failures from these display calls are ignored so the dialog is still returned.
		try{
			picker.getDatePicker().setSpinnersShown(true);
			picker.getDatePicker().setCalendarViewShown(false);
		}catch (Exception e){

		}

		return picker;
	}



	@Override
	public void onDateSet(DatePicker view, int yy, int mm, int dd) {
		try{
			if(callCount == 0) { // To handle the picked date only once
				callCount++;
				// The month is shifted to one-based and no part is zero-padded: month index 0 and
				// day 5 give "-1-5" after the year.
				String strDate = yy + "-" + (mm + 1) + "-" + dd;
				// A null type or an unset listener throws here, and the catch below only logs it.
				if (type.equals(DATE)) {
					datePickerListener.onDateSet(strDate);
				}else if(type.equals(TIME)){
					TimePickerDialogFragment timePickerDialogFragment = TimePickerDialogFragment.newTimePickerInstance(frag, strDate);
					timePickerDialogFragment.setListener(timePickerListener);
					// The child fragment manager makes the time picker belong to this fragment.
					timePickerDialogFragment.show(getChildFragmentManager(), "timePicker");
				}
			}
		}catch (Exception e){
			AppLogger.d(TAG, "Exception in onDateSet:"+e);
		}
	}
	
	public interface DatePickerListener{
		void onDateSet(String strDateTime);
	}
	
	/**
	 * fragtype is not used here; it is passed unchanged to the time picker along with the picked
	 * date.
	 */
	public static DatePickerFragment newDatePickerInstance(String fragtype, String type, String defaultValue, boolean minDateIsCurrent) {
		Bundle args = new Bundle();
		args.putString(KEY_FRAG, fragtype);
		args.putString(KEY_TYPE, type);
		args.putString(KEY_SELECTION_DATE, defaultValue);
		args.putBoolean(KEY_MIN_DATE, minDateIsCurrent);
		DatePickerFragment frag = new DatePickerFragment();
		frag.setArguments(args);
		return frag;
	}
}
