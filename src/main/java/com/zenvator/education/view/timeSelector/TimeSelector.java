/*
 * Shows a date dialog limited to the days between two bounds, then a 24-hour time dialog, and
 * hands the chosen moment to the listener as "yyyy-MM-dd HH:mm" text clamped to the bounds. Both
 * bounds are parsed once in the constructor with the same format the output uses. A bound in any
 * other form makes the constructor throw IllegalArgumentException.
 */
package com.zenvator.education.view.timeSelector;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a day and then a time between the two "yyyy-MM-dd HH:mm" bounds, and gives the choice in
 * the same form.
 */
public class TimeSelector {

    public interface OnTimeSelectListener {
        void onTimeSelected(String text);
    }

    /**
     * One format instance both parses the bounds and formats the result, so input and output
     * always share the same form.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    private final Context context;
    private final OnTimeSelectListener listener;
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();

    public TimeSelector(Context context, OnTimeSelectListener listener, String startDate, String endDate) {
        this.context = context;
        this.listener = listener;
        try {
            start.setTime(format.parse(startDate));
            end.setTime(format.parse(endDate));
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void show() {
        // A fresh copy of the start is taken on each show, so the start bound itself never changes
        // and an earlier choice does not carry over.
        final Calendar chosen = (Calendar) start.clone();
        DatePickerDialog dates = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker months are zero-based like Calendar's, so they pass straight through;
                // hour and minute stay those of the start until the time is set.
                chosen.set(year, month, day);
                new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        chosen.set(Calendar.HOUR_OF_DAY, hour);
                        chosen.set(Calendar.MINUTE, minute);
                        // The date dialog limits only the day, so the time can still fall outside
                        // the bounds. With bounds from day one 09:00 to day three 18:00, picking
                        // day one 08:30 returns the 09:00 start and day three 19:00 returns the
                        // 18:00 end.
                        Calendar time = chosen.before(start) ? start : chosen.after(end) ? end : chosen;
                        listener.onTimeSelected(format.format(time.getTime()));
                    }
                }, chosen.get(Calendar.HOUR_OF_DAY), chosen.get(Calendar.MINUTE), true).show();
            }
        }, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        // setMinDate and setMaxDate take milliseconds and stop the user from picking a day outside
        // the range.
        dates.getDatePicker().setMinDate(start.getTimeInMillis());
        dates.getDatePicker().setMaxDate(end.getTimeInMillis());
        dates.show();
    }
}
