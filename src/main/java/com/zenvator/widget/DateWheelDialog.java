/*
 * Shows a year/month/day wheel picker whose range runs from 1900 up to today, and reports the
 * chosen day as milliseconds when the positive button closes the dialog. One Calendar holds the
 * current selection. The year, month and day wheels each write into it through onItemSelected,
 * which then rebuilds the lower wheels through updateMonths and updateDays so that no day after
 * today can be picked. Every close goes through onClick: a one-shot dismiss listener records which
 * button was pressed, and only the positive button delivers the date before the caller's own
 * dismiss listener runs.
 */
package com.zenvator.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.zenvator.image.DateUtils;
import com.zenvator.library.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DateWheelDialog extends Dialog implements View.OnClickListener, WheelPicker.OnItemSelectedListener {

	public interface OnDateSelectedListener {
		void onDateSelected(long timeMillis);
	}

	/**
	 * The string is handed to DateUtils.parseDayMillis along with the current time, and the
	 * resulting millis set the wheels' starting position.
	 */
	public static void showDateDialog(Context context, String dateStr, OnDateSelectedListener listener) {
		long originMillis = DateUtils.parseDayMillis(dateStr, System.currentTimeMillis());
		DateWheelDialog dialog = new DateWheelDialog(context, originMillis);
		dialog.setOnDateSelectedListener(listener);
		dialog.show();
	}

	private Calendar calendar;
	private int initialYear;
	private int initialMonth;
	private int initialDay;

	private Button mNegativeButton;
	private Button mPositiveButton;

	private DialogInterface.OnDismissListener dismissListener;
	private OnDateSelectedListener dateListener;

	private WheelPicker yearPicker;
	private WheelPicker monthPicker;
	private WheelPicker dayPicker;

	/**
	 * The calendar starts at now, and today's fields are kept as the upper bound for every wheel.
	 */
	private DateWheelDialog(Context context, long originMillis) {
		super(context, R.style.YbDialogStyle);
		calendar = Calendar.getInstance();
		initialYear = calendar.get(Calendar.YEAR);
		initialMonth = calendar.get(Calendar.MONTH);
		// Day is stored zero-based to match wheel positions, so today being the 10th gives
		// initialDay 9.
		initialDay = calendar.get(Calendar.DATE) - 1;
		// An origin later than now leaves the calendar at today, so the starting selection can
		// never lie in the future.
		if (originMillis < calendar.getTimeInMillis()) {
			calendar.setTimeInMillis(originMillis);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_wheel_date_picker);
		setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
		attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;

		// Listeners are attached last, so any callback fired while the wheels are filled and
		// positioned cannot reach onItemSelected.
		bindViews();
		setupYears();
		setupListeners();
	}

	private void bindViews() {
		mNegativeButton = (Button) findViewById(R.id.b_negative);
		mPositiveButton = (Button) findViewById(R.id.b_positive);

		yearPicker = (WheelPicker) findViewById(R.id.wheel_date_picker_year);
		monthPicker = (WheelPicker) findViewById(R.id.wheel_date_picker_month);
		dayPicker = (WheelPicker) findViewById(R.id.wheel_date_picker_day);
	}

	private void setupYears() {
		monthPicker.setMaximumWidthText("00");
		dayPicker.setMaximumWidthText("00");

		int currentYear = calendar.get(Calendar.YEAR);
		List<String> yearList = new ArrayList<>();
		// Year 1900 is position 0, so any year Y sits at position Y - 1900; the same offset is
		// added back in onItemSelected.
		for (int year = 1900; year <= initialYear; year++) {
			String value = String.valueOf(year);
			yearList.add(value + getContext().getString(R.string.yb_year));
		}
		yearPicker.setData(yearList);
		// The widest year sizes the wheel, so it is measured once the years are in.
		setupDayWidth();
		yearPicker.setSelectedItemPosition(currentYear - 1900);

		updateMonths();
		updateDays();
	}

	private void setupListeners() {
		yearPicker.setOnItemSelectedListener(this);
		monthPicker.setOnItemSelectedListener(this);
		dayPicker.setOnItemSelectedListener(this);
		mNegativeButton.setOnClickListener(this);
		mPositiveButton.setOnClickListener(this);
	}

	/**
	 * Sizes the year wheel, not the day wheel: it builds a run of '0's as long as the last year
	 * label, so a five-character label yields "00000".
	 */
	private void setupDayWidth() {
		List<String> list = yearPicker.getData();
		String formatText = String.valueOf(list.get(list.size() - 1));
		StringBuilder textBuilder = new StringBuilder();
		for (int i = 0; i < formatText.length(); i++) {
			textBuilder.append("0");
		}
		yearPicker.setMaximumWidthText(textBuilder.toString());
	}

	private void updateMonths() {
		int currentYear = calendar.get(Calendar.YEAR);
		int selectedMonth = calendar.get(Calendar.MONTH);
		int maxMonth = 12;
		// In today's year only months up to today's are listed, and a later selected month is
		// pulled back through setMonth so the day stays valid.
		if (currentYear == initialYear) {
			maxMonth = initialMonth + 1;
			if (selectedMonth > initialMonth) {
				selectedMonth = initialMonth;
				setMonth(selectedMonth);
			}
		}

		List<String> monthList = new ArrayList<>();
		for (int month = 1; month <= maxMonth; month++) {
			// Pads to two characters with a space, so 1 becomes " 1" and labels line up with "12".
			String value = StringUtils.leftPad(String.valueOf(month), 2, " ");
			monthList.add(value + getContext().getString(R.string.yb_month));
		}
		monthPicker.setData(monthList);
		// Wheel position equals Calendar's zero-based month, so index 0 is the first month.
		monthPicker.setSelectedItemPosition(selectedMonth);
	}

	private void updateDays() {
		int currentYear = calendar.get(Calendar.YEAR);
		int selectedMonth = calendar.get(Calendar.MONTH);
		int selectedDay = calendar.get(Calendar.DAY_OF_MONTH) - 1;
		// The maximum comes from the calendar's current year and month, so leap years and short
		// months are covered.
		int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		// In today's month the list stops at today; a later selected day is moved to today, so
		// from day 25 with today the 10th the day becomes 10 at position 9.
		if (currentYear == initialYear && selectedMonth == initialMonth) {
			maxDay = initialDay + 1;
			if (selectedDay > initialDay) {
				calendar.set(Calendar.DAY_OF_MONTH, maxDay);
				selectedDay = initialDay;
			}
		}

		List<String> dayList = new ArrayList<>();
		for (int day = 1; day <= maxDay; day++) {
			String value = StringUtils.leftPad(String.valueOf(day), 2, " ");
			dayList.add(value + getContext().getString(R.string.yb_day));
		}
		dayPicker.setData(dayList);
		// The month wheel is set again because updateMonths may have clamped the month through the
		// calendar.
		monthPicker.setSelectedItemPosition(selectedMonth);
		dayPicker.setSelectedItemPosition(selectedDay);
	}

	/**
	 * Calendar rolls an overlong day into the next month: day 31 set to month index 1 normalises
	 * to March on read, so the month is set back and the day is cut to that month's last day, 28
	 * or 29.
	 */
	private void setMonth(int month) {
		calendar.set(Calendar.MONTH, month);
		if (calendar.get(Calendar.MONTH) != month) {
			calendar.set(Calendar.MONTH, month);
			calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		}
	}

	@Override
	public void onItemSelected(WheelPicker picker, int position) {
		int viewId = picker.getId();
		if (viewId == R.id.wheel_date_picker_year) {
			// A year change can shorten both the month list and the day list, so both are rebuilt
			// in that order.
			calendar.set(Calendar.YEAR, position + 1900);
			updateMonths();
			updateDays();
		} else if (viewId == R.id.wheel_date_picker_month) {
			setMonth(position);
			updateDays();
		} else if (viewId == R.id.wheel_date_picker_day) {
			// Day positions are zero-based while DAY_OF_MONTH starts at 1.
			calendar.set(Calendar.DAY_OF_MONTH, position + 1);
		}
	}

	@Override
	public void onClick(final View view) {
		// The superclass listener slot holds this wrapper, which captures the clicked view; the
		// caller's listener is kept separately and called after the date is delivered.
		super.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(android.content.DialogInterface dialogInterface) {
				if (view == mPositiveButton && dateListener != null) {
					dateListener.onDateSelected(calendar.getTimeInMillis());
				}
				if (dismissListener != null) {
					dismissListener.onDismiss(dialogInterface);
				}
			}
		});
		super.dismiss();
	}

	@Override
	public void dismiss() {
		// Any dismiss from code is routed as a negative click, so it closes the dialog without
		// reporting a date.
		onClick(mNegativeButton);
	}

	@Override
	public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
		// Stored rather than installed, because onClick replaces the superclass listener on each
		// close and forwards to this one.
		this.dismissListener = dismissListener;
	}

	private void setOnDateSelectedListener(OnDateSelectedListener listener) {
		dateListener = listener;
	}
}
