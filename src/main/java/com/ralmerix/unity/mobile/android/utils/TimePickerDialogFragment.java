/*
 * Dialog fragment that lets the user pick a time, starting at the current clock time, and passes
 * it with a date string from its arguments to a listener. Create it with newTimePickerInstance so
 * the date is in the arguments, and call setListener before a time can be picked, since onTimeSet
 * calls the listener without a null check.
 */
package com.ralmerix.unity.mobile.android.utils;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class TimePickerDialogFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    public interface OnTimeListener {
        void onSetTime(String date, String showtime);
    }

    private OnTimeListener onTimeListener;
    private static final String KEY_FRAG = "keyfrag";
    private static final String KEY_DATE = "keydate";
    /**
     * Counts delivered picks; onTimeSet reports only while this is zero, so one fragment instance
     * calls the listener at most once even if the dialog fires the callback again.
     */
    private int callCount = 0;

    public void setListener(OnTimeListener listener) {
        onTimeListener = listener;
    }

    private String date;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            if (getArguments().containsKey(KEY_DATE)) {
                // date stays null when no arguments or no date key were given, and is then passed
                // to the listener as null.
                date = getArguments().getString(KEY_DATE);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current time as the default time in the picker
        final Calendar c = Calendar.getInstance();
        // Hour is read as 0 to 23; whether the dialog shows a 24-hour clock follows the device
        // setting.
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }

    public static TimePickerDialogFragment newTimePickerInstance(String fragtype, String date) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_FRAG, fragtype);
        // Stored under the same key that onCreate reads back, so the date reaches the fragment
        // through its arguments.
        bundle.putString(KEY_DATE, date);
        TimePickerDialogFragment tdf = new TimePickerDialogFragment();
        tdf.setArguments(bundle);
        return tdf;

    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (callCount == 0) {
            callCount++;

            // Parts are not zero-padded: 9:05 becomes "9:5:00", while 14:30 becomes "14:30:00".
            String showtime = hourOfDay + ":" + minute + ":00";
            onTimeListener.onSetTime(date,showtime);
        }
    }
}
