/*
 * Turns a day-keyed JSON calendar into one text row per day for a plain list item. setCalendar
 * empties the adapter, walks the keys in the order calendar.keys() gives, and joins each day's
 * windows after the day key.
 */
package com.zenvator.adapter;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * A doctor's online consultation calendar, one row a day with that day's time windows.
 */
public class CalendarAdapter extends android.widget.ArrayAdapter<String> {

    public CalendarAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
    }

    /**
     * The calendar as the server gives it: each day's key with its windows (a text, or an array of
     * texts).
     */
    public void setCalendar(JSONObject calendar) {
        // Clearing first makes a repeated call replace the rows rather than add to them.
        clear();
        Iterator<String> days = calendar.keys();
        while (days.hasNext()) {
            String day = days.next();
            Object windows = calendar.opt(day);
            // Example: key Mon with ["9-11","14-16"] becomes "Mon  9-11, 14-16".
            StringBuilder row = new StringBuilder(day).append("  ");
            if (windows instanceof JSONArray) {
                JSONArray array = (JSONArray) windows;
                for (int i = 0; i < array.length(); i++) {
                    row.append(i > 0 ? ", " : "").append(array.optString(i));
                }
            } else {
                // A value that is not an array is appended in its string form.
                row.append(windows);
            }
            add(row.toString());
        }
    }
}
