/*
 * Shows a dialog with two number pickers for month and year and reports the choice through
 * DatePickerDialog.OnDateSetListener callbacks. onCreateView inflates the layout and removes the
 * window title. onViewCreated then reads the start values and date limits from the arguments,
 * bounds the year picker by the years of the minimum and maximum dates, and wires the Done and
 * Close buttons. The set listener has to be registered before Done is pressed. The cancel listener
 * is optional.
 */
package com.nordenia.stencil.lib.ui.widget;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;

import com.nordenia.stencil.lib.R;

import java.util.Calendar;

public class MonthYearPickerDialog extends DialogFragment{
    private int year;
    private int day;
    private int month;
    private long minDate;
    private long maxDate;
    private static final int MAX_YEAR = 2099;
    private DatePickerDialog.OnDateSetListener setDateListener;
    private DatePickerDialog.OnDateSetListener cancelDateListener;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Blocking outside taps means a stray touch cannot close the dialog without one of the
        // button callbacks running.
        getDialog().setCanceledOnTouchOutside(false);
        final NumberPicker monthPicker = (NumberPicker) view
                .findViewById(R.id.picker_month);
        final NumberPicker yearPicker = (NumberPicker)
                view.findViewById(R.id.picker_year);

        // setup date limits
        if (getArguments() != null){
            day = getArguments().getInt("DAY");
            month = getArguments().getInt("MONTH");
            year = getArguments().getInt("YEAR");
            minDate = getArguments().getLong("MIN_DATE");
            // Example: a MAX_DATE at midnight on the last day of a year becomes midnight on the
            // first day of the next year, so the year picker's upper bound moves up by one year.
            maxDate = getArguments().getLong("MAX_DATE") + (1000L*60L*60L*24L);// Add a day to the maximum date
        }
        // Without arguments, minDate and maxDate stay 0. Both calendars then point at the epoch
        // instant, and the year range shrinks to that instant's local year.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(minDate);
        Calendar maxCal = Calendar.getInstance();
        maxCal.setTimeInMillis(maxDate);

        // setup month picker
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // Months run 1 to 12 here, not Calendar's 0-based numbering, so the MONTH argument is
        // expected in that range. Done passes the same 1-based value on.
        monthPicker.setValue(month);
        // setup year picker
        int minYear = cal.get(Calendar.YEAR);
        int maxYear = maxCal.get(Calendar.YEAR);
        yearPicker.setMinValue(minYear);
        yearPicker.setMaxValue(maxYear);
        // The YEAR argument is expected to lie between minYear and maxYear, which come from the
        // limit calendars.
        yearPicker.setValue(year);

        view.findViewById(R.id.dlgDatePickerBtnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only month and year are picked, so the day is always 1
                setDateListener.onDateSet(null, yearPicker.getValue(),
                        monthPicker.getValue(), 1);
                dismiss();
            }
        });

        view.findViewById(R.id.dlgDatePickerBtnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A cancel is reported as -1 for year, month and day, to a cancel listener if set.
                if (cancelDateListener != null) {
                    // A listener that is shared with the set listener can tell the cases apart by
                    // the -1 year.
                    cancelDateListener.onDateSet(null, -1,-1,-1);
                }
                getDialog().cancel();
            }
        });


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view__date_picker_dialog, container, false);
        // The title feature is requested here because this runs before the fragment places the
        // returned view into the dialog window.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return view;
    }


    /**
     * Set the listener
     * @param listener
     */
    public void setDateListener(DatePickerDialog.OnDateSetListener listener) {
        this.setDateListener = listener;
    }

    /**
     * Set the cancel listener.
     * @param listener
     */
    public void cancelDateListener(DatePickerDialog.OnDateSetListener  listener) {
        this.cancelDateListener = listener;
    }
}
