/*
 * Shows a string list on a NumberPicker. The values are the indices 0 to size − 1 and the strings
 * are the displayed values, so a position is simply the picker's value.
 */
package com.zenvator.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of texts; turning it selects one and tells the listener its position.
 */
public class WheelPicker extends NumberPicker {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, int position);
    }

    private final List<String> data = new ArrayList<>();

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Keeps the inner text field from taking focus, so the wheel cannot be typed into.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public void setData(List<String> items) {
        data.clear();
        data.addAll(items);
        // Cleared first because NumberPicker reads displayed values by index while its range
        // changes. Growing from 3 to 5 items with the old array still in place would index past
        // its end.
        setDisplayedValues(null);
        setMinValue(0);
        // An empty list gives a range of 0 to 0 with no texts, so the wheel shows the number 0.
        setMaxValue(Math.max(0, data.size() - 1));
        setDisplayedValues(data.isEmpty() ? null : data.toArray(new String[0]));
    }

    public List<String> getData() {
        return data;
    }

    public void setSelectedItemPosition(int position) {
        // NumberPicker's setValue does not call the value-change listener, so setting a position
        // here is not reported to it.
        setValue(position);
    }

    public int getCurrentItemPosition() {
        return getValue();
    }

    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                listener.onItemSelected(WheelPicker.this, newVal);
            }
        });
    }

    /**
     * The picker is as wide as its widest text; it measures that itself.
     */
    public void setMaximumWidthText(String text) {
    }
}
