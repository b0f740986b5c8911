/*
 * Shows a 24-hour time picker whose hour wheel runs from a start hour to an end hour. Its minute
 * wheel stops at an end minute, but only while the end hour is selected. The static show methods
 * build the dialog, attach the time listener and show it, and onCreate then fills the wheels and
 * wires the listeners. As the wheels move, onItemSelected keeps hour and minute current and swaps
 * the minute list when the end hour is entered or left. Every close goes through onClick, which
 * reports the time only for the positive button, after the dialog has been dismissed.
 */
package com.zenvator.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.zenvator.library.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 时间选择框（24小时制）
 */
public class TimePickerDialog extends Dialog implements View.OnClickListener,
        WheelPicker.OnItemSelectedListener {

    // 回调接口
    public interface OnTimeSelectedListener{
        void onTimeSelected(int hour, int minute);
    }

    // 提供快捷方法
    public static void show(Context context, int startHour, int endHour, int hour, int minute,
                            OnTimeSelectedListener listener) {
        // An end minute of 59 leaves the end hour with all sixty minutes.
        show(context, startHour, endHour, 59, hour, minute, listener);
    }
    public static void show(Context context, int startHour, int endHour, int endMinute,
                            int hour, int minute, OnTimeSelectedListener listener) {
        TimePickerDialog dialog = new TimePickerDialog(context, startHour, endHour, endMinute, hour, minute);
        dialog.setOnTimeSelectedListener(listener);
        dialog.show();
    }

    /**
     * hour is expected between startHour and endHour and minute within the list shown for that
     * hour, because initWheels turns both directly into wheel positions.
     */
    private TimePickerDialog(Context context, int startHour, int endHour, int endMinute, int hour, int minute) {
        super(context, R.style.YbDialogStyle);
        this.startHour = startHour;
        this.endHour = endHour;
        this.hour = hour;
        this.minute = minute;
        this.endMinute = endMinute;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.view_wheel_time_picker);
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        initViews();
        initWheels();
        bindListeners();
    }

    private void initViews() {
        negativeButton = findViewById(R.id.b_negative);
        positiveButton = findViewById(R.id.b_positive);
        hourPicker = findViewById(R.id.wheel_date_picker_hour);
        minutePicker = findViewById(R.id.wheel_date_picker_minute);
        allMinutes = new ArrayList<>();
        limitedMinutes = new ArrayList<>();
    }

    private void initWheels() {
        hourPicker.setMaximumWidthText("00");
        minutePicker.setMaximumWidthText("00");
        List<String> hours = new ArrayList<>();
        // One label per hour, inclusive at both ends: 8 to 18 gives eleven labels, 08 to 18, and
        // position p stands for hour startHour + p.
        for (int i = this.startHour; i <= endHour; i++) {
            // 不足两位数在前面补零
            hours.add(StringUtils.leftPad(String.valueOf(i),2,"0"));
        }
        hourPicker.setData(hours);
        // Every minute goes into allMinutes and those up to endMinute also into limitedMinutes, so
        // endMinute 30 gives 00 to 30. Both lists start at 00, so a minute's position equals its
        // value.
        for ( int i = 0; i < 60; i++ ) {
            String s_min=StringUtils.leftPad(String.valueOf(i),2,"0");
            allMinutes.add(s_min);
            if ( i <= endMinute ) {
                limitedMinutes.add(s_min);
            }
        }
        minutePicker.setData(hour==endHour ? limitedMinutes : allMinutes);
        hourPicker.setSelectedItemPosition(hour-startHour);
        minutePicker.setSelectedItemPosition(minute);
    }

    /**
     * 封装监听器
     */
    private void bindListeners() {
        hourPicker.setOnItemSelectedListener(this);
        minutePicker.setOnItemSelectedListener(this);
        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
    }

    @Override
    public void onItemSelected(WheelPicker picker, int position) {
        int id = picker.getId();
        if (id == R.id.wheel_date_picker_hour) {
            // Restores the full list when leaving the end hour, then limits it again if the new
            // hour is the end hour. For example, start 8, end 18 and position 10 give hour 18 and
            // minutes 00 to endMinute.
            if (this.hour == this.endHour) {
                minutePicker.setData(allMinutes);
            }
            this.hour = startHour + position;
            if (this.hour == this.endHour) {
                minutePicker.setData(limitedMinutes);
            }
            // Re-reads the minute from the wheel because replacing its data can move its
            // selection.
            this.minute = minutePicker.getCurrentItemPosition();
        }
        else if (id == R.id.wheel_date_picker_minute) {
            this.minute = position;
        }
    }

    // 当前选中的小时、分钟
    private int hour, minute;

    private int startHour = 0;
    private int endHour = 23;
    private int endMinute = 59;
    private WheelPicker hourPicker;
    private WheelPicker minutePicker;
    private List<String> allMinutes;
    private List<String> limitedMinutes;
    private Button negativeButton;
    private Button positiveButton;

    private OnTimeSelectedListener listener;
    private OnDismissListener dismissListener;

    /**
     * 封装回调参数
     * @param view 被点击的View
     */
    @Override
    public void onClick(View view) {
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Only the positive button reports a time, read after closing, so it carries the
                // last wheel selection.
                if (view == positiveButton && listener != null) {
                    listener.onTimeSelected(hour, minute);
                }
                if ( dismissListener != null ) {
                    dismissListener.onDismiss(dialog);
                }
            }
        });
        // Calls the base dismiss, since the override would re-enter onClick.
        super.dismiss();
    }

    @Override
    public void dismiss() {
        // A dismiss from code closes like the negative button, with no time reported.
        onClick(negativeButton);
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    private void setOnTimeSelectedListener(OnTimeSelectedListener listener) {
        this.listener = listener;
    }

}
