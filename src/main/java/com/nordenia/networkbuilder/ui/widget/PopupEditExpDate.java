/*
 * Turns a text field into one that is filled only through a date picker. Focusing or tapping it
 * opens a picker dialog, and the picked date is stored as a Calendar and written as text in a
 * format chosen by the mode flag that is set (birthday, expiration, GST expiration or party date).
 * Typing and deleting are blocked by toggling an input filter, which is lifted briefly so that
 * setText can write the picked value. The mode setters must be called before the dialog opens,
 * because showDialog reads the flags to choose the dialog, its date limits and whether the day
 * field is hidden.
 */
package com.nordenia.networkbuilder.ui.widget;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;

import com.nordenia.stencil.lib.ui.util.Utils;
import com.nordenia.stencil.lib.ui.widget.DialogDatePicker;
import com.nordenia.stencil.lib.ui.widget.MonthYearPickerDialog;
import com.nordenia.stencil.lib.ui.widget.PopupEditText;

import java.util.Calendar;
import java.util.Date;

public class PopupEditExpDate extends PopupEditText {

	/**
	 * Must be an Activity, because both dialog methods cast it to get the fragment manager.
	 */
	private Context ctx;
	private Calendar date;
	private boolean isBirthday;
	private boolean isExpirationDate;
	private boolean isGSTExpirationDate;
	private boolean isPartyDate;
	private int mMonth;
	private int mDay;
	private int mYear;
	/**
	 * Stops a second dialog from opening when both the focus change and the touch call showDialog;
	 * the two listeners clear it when the dialog closes.
	 */
	private boolean isDialogVisible;
	/**
	 * Installing this empty array removes all filters so setText can write. The next field holds
	 * the blocking filter while it is not installed and is null while it is, so disableInput and
	 * enableInput each act only once per switch.
	 */
	private InputFilter[]  emptyInputFilter = new InputFilter[0];
	// Blocks typed input by keeping the replaced text as it was
	private InputFilter[] savedInputFilters = new InputFilter[] {
			new InputFilter() {
				public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
					return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
				}
			}
	};
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// The pickers report the month 1-based; Calendar counts it from 0.
			Calendar cal = Calendar.getInstance();
			cal.set(year, monthOfYear - 1, dayOfMonth);
			setDate(cal);
			// Input is enabled before setText because the installed filter would otherwise reject
			// the new text; it is blocked again right afterwards.
			enableInput();
			String text = "";
			// The flags are tested in this order, so birthday wins if several are set. For 7 March
			// 1990, birthday gives 1990-03-7 (day unpadded), expiration gives 03-1990, GST gives
			// 1990-03-07 and party gives 03-07-1990. With no flag set, the text becomes empty.
			if(isBirthday){
				String month = "";
				if(monthOfYear < 10){
					month = 0 + "";
				}
				month += monthOfYear;
				text = year + "-" + month + "-" + dayOfMonth;

			} else if(isExpirationDate){
				String month;
				if(monthOfYear<10) {
					month = "0" + monthOfYear;
				}else{
					month = String.valueOf(monthOfYear);
				}
				text = month + "-" + year;

			}else if(isGSTExpirationDate){
				String month;
				if(monthOfYear<10) {
					month = "0" + monthOfYear;
				}else{
					month = String.valueOf(monthOfYear);
				}
				String day;
				if(dayOfMonth<10) {
					day = "0" + dayOfMonth;
				}else{
					day = String.valueOf(dayOfMonth);
				}
				text = year + "-" + month + "-" + day ;
			}else if(isPartyDate){
				String month;
				if(monthOfYear<10) {
					month = "0" + monthOfYear;
				}else{
					month = String.valueOf(monthOfYear);
				}
				String day;
				if(dayOfMonth<10) {
					day = "0" + dayOfMonth;
				}else{
					day = String.valueOf(dayOfMonth);
				}
				text = month + "-" + day + "-" + year;

			}
			setText(text);
			disableInput();
			isDialogVisible = false;

		}
	};



	/**
	 * Runs on cancel: it only re-blocks input and clears the visible flag, so a later tap can open
	 * a dialog again.
	 */
	private DatePickerDialog.OnDateSetListener dateCancelListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			disableInput();
			isDialogVisible = false;
		}
	};
	public Calendar getDate() {
		return date;
	}
	public void setDate(Calendar date) {
		this.date = date;
	}


	public PopupEditExpDate(Context context) {
		super(context);
		initView(context);
	}
	public PopupEditExpDate(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	public PopupEditExpDate(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}



	private void initView(Context ctx) {
		this.ctx = ctx;

		final Calendar c = Calendar.getInstance();

		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH) + 1;
		mDay = c.get(Calendar.DAY_OF_MONTH);

		isBirthday = false;
		isExpirationDate = false;
		isGSTExpirationDate = false;
		isPartyDate = false;
	}
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// Gaining focus blocks input and opens the picker; losing focus lifts the filter.
		if (focused) {
			disableInput();
			showDialog();
		}
		else
		{
			enableInput();
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isEnabled()) {
			if ( event.getAction() == MotionEvent.ACTION_UP ) {
				requestFocus();
				showDialog();
			}
		}
		// Every touch is consumed and the base class never sees it, so no cursor placement
		// happens. Only a release on an enabled field focuses it and opens the dialog.
		return true;
	}
	private void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}
	private void showDialog(){
		if(!isDialogVisible){
			hideKeyBoard();
			isDialogVisible=true;
			// The month-year dialog is used only in expiration mode above KITKAT; every other case
			// goes to the date-picker dialog.
			if(isExpirationDate && Build.VERSION.SDK_INT>Build.VERSION_CODES.KITKAT){
				showDialogLollipop();
			}else{
				showDialogPreLollipop();
			}
		}


	}
	private void showDialogLollipop(){
		MonthYearPickerDialog dateDialog = new MonthYearPickerDialog();
		dateDialog.setDateListener(dateSetListener);
		dateDialog.cancelDateListener(dateCancelListener);
		Bundle args = new Bundle();

		// The allowed range runs from one day after now to 7200 days after now, both in epoch
		// milliseconds.
		long dayMax = (24L * 7200 * 60 * 60 * 1000); //7200 days
		args.putLong("MAX_DATE", Calendar.getInstance().getTimeInMillis() + dayMax);
		long DAY_MILISECONDS = (24L * 60 * 60 * 1000);
		args.putLong("MIN_DATE", Calendar.getInstance().getTimeInMillis() + DAY_MILISECONDS);
		args.putBoolean("HIDE_DAY_FIELD", true);
		// The picker opens on the stored date, or on today if none is set, and the month is passed
		// 1-based.
		if (date!=null) {
			args.putInt("DAY", date.get(Calendar.DAY_OF_MONTH));
			args.putInt("MONTH", date.get(Calendar.MONTH) + 1);
			args.putInt("YEAR", date.get(Calendar.YEAR));
		} else {
			args.putInt("DAY", Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
			args.putInt("MONTH", Calendar.getInstance().get(Calendar.MONTH) + 1);
			args.putInt("YEAR", Calendar.getInstance().get(Calendar.YEAR));
		}
		dateDialog.setArguments(args);
		dateDialog.show(((Activity) ctx).getFragmentManager(), "DateDialog");
	}
	private void showDialogPreLollipop() {
		DialogDatePicker dateDialog = new DialogDatePicker();
		dateDialog.setCancelable(false);
		dateDialog.setDateListener(dateSetListener);
		dateDialog.cancelDateListener(dateCancelListener);
		Bundle args = new Bundle();
		// In birthday mode the latest selectable date is now minus one day plus the days in the
		// last 18 years, and the earliest is 37800 days back.
		if(isBirthday) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.YEAR, -18);
			long daysIn18Years = Utils.daysBetween(cal.getTime(), new Date()) ;
			long dayMax = 24L * daysIn18Years * 60 * 60 * 1000;
			long DAY_MILISECONDS = (24L * 60 * 60 * 1000);
			args.putLong("MAX_DATE", Calendar.getInstance().getTimeInMillis() - (DAY_MILISECONDS + dayMax)); // 18 years
			long daysMin = (24L * 37800 * 60 * 60 * 1000); //37800 days
			args.putLong("MIN_DATE", Calendar.getInstance().getTimeInMillis() - daysMin);
			args.putBoolean("HIDE_DAY_FIELD", false);
		}else if(isExpirationDate) {
			long dayMax = (24L * 7200 * 60 * 60 * 1000); //7200 days
			args.putLong("MAX_DATE", Calendar.getInstance().getTimeInMillis() + dayMax);
			long DAY_MILISECONDS = (24L * 60 * 60 * 1000);
			args.putLong("MIN_DATE", Calendar.getInstance().getTimeInMillis() + DAY_MILISECONDS);
			args.putBoolean("HIDE_DAY_FIELD", true);
		}else if(isGSTExpirationDate || isPartyDate) {
			long dayMax = (24L * 7200 * 60 * 60 * 1000); //7200 days
			args.putLong("MAX_DATE", Calendar.getInstance().getTimeInMillis() + dayMax);
			args.putLong("MIN_DATE", Calendar.getInstance().getTimeInMillis());
			args.putBoolean("HIDE_DAY_FIELD", false);
		}

		if (date!=null) {
			args.putInt("DAY", date.get(Calendar.DAY_OF_MONTH));
			args.putInt("MONTH", date.get(Calendar.MONTH) + 1);
			args.putInt("YEAR", date.get(Calendar.YEAR));
		} else {
			args.putInt("DAY", Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
			args.putInt("MONTH", Calendar.getInstance().get(Calendar.MONTH) + 1);
			args.putInt("YEAR", Calendar.getInstance().get(Calendar.YEAR));
		}
		dateDialog.setArguments(args);
		dateDialog.show(((Activity) ctx).getFragmentManager(), "DateDialog");
	}
	private void disableInput(){
		if(savedInputFilters!=null){
			setFilters(savedInputFilters);
			savedInputFilters =null;
		}
	}
	private void enableInput(){
		if(savedInputFilters == null){
			savedInputFilters = getFilters();
			setFilters(emptyInputFilter);
		}
	}
	public void setBirthday(boolean isBirthday) {
		this.isBirthday = isBirthday;
	}
	public void setExpirationDate(boolean isExpirationDate) {
		this.isExpirationDate = isExpirationDate;
	}
	public void setGSTExpirationDate(boolean GSTExpirationDate) {
		isGSTExpirationDate = GSTExpirationDate;
	}
	public void setPartyDate(boolean isPartyDate) {
		this.isPartyDate = isPartyDate;
	}


}
