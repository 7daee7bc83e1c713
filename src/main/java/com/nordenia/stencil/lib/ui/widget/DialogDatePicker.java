/*
 * Builds a dialog of three NumberPickers from the fragment's arguments: the year is bounded by the
 * years of MIN_DATE and MAX_DATE, the month runs 1 to 12, and the day runs from 1 to the last day
 * of the chosen month. One listener shared by month and year resets the day range whenever either
 * changes. Done calls the date listener without a null check, so setDateListener has to be called
 * before the dialog is shown; the cancel listener is optional.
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

/**
 * Picks a day, month and year (or only month and year with HIDE_DAY_FIELD) between MIN_DATE and
 * MAX_DATE. Like MonthYearPickerDialog, months go in (MONTH) and come out 1-based; Done reports the
 * date to the date listener with a null view, Close reports -1, -1, -1 to the cancel listener.
 */
public class DialogDatePicker extends DialogFragment {

    private DatePickerDialog.OnDateSetListener setDateListener;
    private DatePickerDialog.OnDateSetListener cancelDateListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.stencil__dialog_date_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().setCanceledOnTouchOutside(false);
        final NumberPicker dayPicker = (NumberPicker) view.findViewById(R.id.picker_day);
        final NumberPicker monthPicker = (NumberPicker) view.findViewById(R.id.picker_month);
        final NumberPicker yearPicker = (NumberPicker) view.findViewById(R.id.picker_year);

        // Without arguments an empty Bundle is used, so every key takes its default; both bounds
        // become now, which fixes the year range to the current year.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        Calendar now = Calendar.getInstance();
        Calendar min = Calendar.getInstance();
        min.setTimeInMillis(args.getLong("MIN_DATE", now.getTimeInMillis()));
        Calendar max = Calendar.getInstance();
        max.setTimeInMillis(args.getLong("MAX_DATE", now.getTimeInMillis()));
        if (args.getBoolean("HIDE_DAY_FIELD", false)) {
            dayPicker.setVisibility(View.GONE);
        }

        yearPicker.setMinValue(min.get(Calendar.YEAR));
        // Raising the maximum to the minimum year keeps the range valid when MAX_DATE is earlier
        // than MIN_DATE, leaving one selectable year.
        yearPicker.setMaxValue(Math.max(min.get(Calendar.YEAR), max.get(Calendar.YEAR)));
        yearPicker.setValue(args.getInt("YEAR", now.get(Calendar.YEAR)));
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // MONTH is 1-based while Calendar.MONTH is 0-based, so the default adds 1 (March gives 2 +
        // 1 = 3); Math.max turns 0 or a negative argument into January.
        monthPicker.setValue(Math.max(1, args.getInt("MONTH", now.get(Calendar.MONTH) + 1)));
        dayPicker.setMinValue(1);
        // The day range is set before the day value, so DAY is checked against the real length of
        // the month, for example 31 for January.
        updateDays(dayPicker, monthPicker.getValue(), yearPicker.getValue());
        // DAY defaults to the 1st, not to today's day.
        dayPicker.setValue(Math.max(1, args.getInt("DAY", 1)));

        NumberPicker.OnValueChangeListener monthOrYear = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Only the maximum changes; a selected 31 becomes the new last day when the month
                // is shorter, for example 29 for February 2024.
                updateDays(dayPicker, monthPicker.getValue(), yearPicker.getValue());
            }
        };
        monthPicker.setOnValueChangedListener(monthOrYear);
        yearPicker.setOnValueChangedListener(monthOrYear);

        view.findViewById(R.id.dlgDatePickerBtnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the day picker is hidden the reported day is 1, so a month-and-year choice
                // always comes out as the first of the month.
                int day = dayPicker.getVisibility() == View.VISIBLE ? dayPicker.getValue() : 1;
                // The month is passed as 1 to 12, not Calendar's 0 to 11, and the view argument is
                // null.
                setDateListener.onDateSet(null, yearPicker.getValue(), monthPicker.getValue(), day);
                dismiss();
            }
        });
        view.findViewById(R.id.dlgDatePickerBtnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelDateListener != null) {
                    // Real values are always at least 1, so -1 in all three fields lets the
                    // listener tell a cancel apart from any date.
                    cancelDateListener.onDateSet(null, -1, -1, -1);
                }
                // cancel() also runs any OnCancelListener set on the dialog before dismissing it.
                getDialog().cancel();
            }
        });
    }

    /**
     * The day picker runs to the last day of the month shown.
     */
    private static void updateDays(NumberPicker dayPicker, int month, int year) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        // clear() removes the current time fields, so only the year, month and day 1 define the
        // date; month is shifted back to 0-based. February gives 28 in 2023 and 29 in 2024.
        cal.set(year, month - 1, 1);
        dayPicker.setMaxValue(cal.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public void setDateListener(DatePickerDialog.OnDateSetListener listener) {
        this.setDateListener = listener;
    }

    public void cancelDateListener(DatePickerDialog.OnDateSetListener listener) {
        this.cancelDateListener = listener;
    }
}
