/*
 * Edits one consulting slot's start and end times. It receives beginTime, endTime and timeOfDay as
 * extras, and tapping either row opens a TimePickerDialog bounded by the slot's hour window.
 * Confirming requires both times and a start strictly before the end. Confirming returns the
 * launching intent with the new times; clearing returns empty strings. Reusing the launching
 * intent keeps the caller's other extras, such as week, in the result.
 */
package com.zenvator.doctor.ui.center;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.widget.TimePickerDialog;

/**
 * 咨询时段的起止时间设置
 */
public class ConsultCalendarTimeSettingActivity extends YibaoActivity implements View.OnClickListener {

    /** 保存 */
    private TextView saveView;
    private RelativeLayout startLayout;
    private TextView startView;
    private RelativeLayout endLayout;
    private TextView endView;

    /**
     * "1", "2" and "3" select the hour windows 8-11, 12-16 and 17-23. Any other value allows 0-23.
     */
    private String timeOfDay;

    private Button clearButton;

    private String beginTime;
    private String endTime;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_doctor_consultcalendar_time_setting;
    }


    @Override
    protected void initViews() {
        setTitleWithBack(R.string.center_tv_consulting, true);
        saveView = (TextView) findViewById(R.id.tvRight);
        startLayout = (RelativeLayout) findViewById(R.id.rlayout_start);
        startView = (TextView) findViewById(R.id.tv_start);
        endLayout = (RelativeLayout) findViewById(R.id.rlayout_end);
        endView = (TextView) findViewById(R.id.tv_end);

        clearButton = (Button) findViewById(R.id.btn_clear);
    }

    @Override
    protected void initData() {
        beginTime = getIntent().getStringExtra("beginTime");
        endTime = getIntent().getStringExtra("endTime");
        timeOfDay = getIntent().getStringExtra("timeOfDay");
        saveView.setVisibility(View.VISIBLE);
        saveView.setText(R.string.yb_ok);

        startView.setText(beginTime);
        endView.setText(endTime);

    }

    @Override
    protected void initListeners() {
        saveView.setOnClickListener(this);
        startLayout.setOnClickListener(this);
        endLayout.setOnClickListener(this);

        clearButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvRight:
                //保存
                returnTimes();
                break;
            case R.id.rlayout_start://开始时间
                showTimePicker(startView,timeOfDay,startView.getText().toString(),true);
                break;
            case R.id.rlayout_end://结束时间
                showTimePicker(endView,timeOfDay,endView.getText().toString(),false);
                break;
            case R.id.btn_clear://清空
                // Returning the launching intent keeps week and timeOfDay in the result, so the
                // caller can locate the slot it is clearing.
                Intent intent = getIntent();
                intent.putExtra("beginTime","");
                intent.putExtra("endTime","");
                setResult(RESULT_OK,intent);
                finish();
                break;
        }
    }

    /**
     * Picks the picker's hour range and its starting position. A start field opens at the window's
     * first hour and minute 0; an end field opens at its last hour and minute 59. Existing "H:MM"
     * text overrides that position. For example, timeOfDay "2" with an empty end field opens at
     * 16:59, with hours 12-16 allowed.
     */
    private void showTimePicker(final TextView timeView,String timeOfDay,String text,final boolean isStart) {

        int startHour = 0,endHour = 23,nowHour = 0,nowMin = 0;
        int startMin = 0,endMin = 59;
        if(!"".equals(timeOfDay)){
            if("1".equals(timeOfDay)){//上午
                startHour = 8;
                endHour = 11;
                nowHour = startHour;
                nowMin = startMin;
                if(!isStart){
                    nowHour = endHour;
                    nowMin = endMin;
                }
            }else if("2".equals(timeOfDay)){//下午
                startHour = 12;
                endHour = 16;
                nowHour = startHour;
                nowMin = startMin;
                if(!isStart){
                    nowHour = endHour;
                    nowMin = endMin;
                }
            }else if("3".equals(timeOfDay)){//晚上
                startHour = 17;
                endHour = 23;
                nowHour = startHour;
                nowMin = startMin;
                if(!isStart){
                    nowHour = endHour;
                    nowMin = endMin;
                }
            }
        }

        if(!TextUtils.isEmpty(text)){
            // Only text with exactly one colon repositions the picker. For example, "9:05" gives
            // hour 9 and minute 5.
            String times[] = text.split(":");
            if(times.length==2){
                nowHour = Integer.valueOf(times[0]);
                nowMin = Integer.valueOf(times[1]);
            }
        }

        TimePickerDialog.show(this, startHour, endHour, nowHour, nowMin, new TimePickerDialog.OnTimeSelectedListener() {
            @Override
            public void onTimeSelected(int hourOfDay, int minute) {
                // Minutes are zero-padded and hours are not, so 9 and 5 become "9:05". This is the
                // format that the split above and isTimeRangeValid parse back.
                String min = minute < 10 ? "0" + minute : String.valueOf(minute);
                timeView.setText(hourOfDay + ":" + min);
            }
        });
    }

    private void returnTimes() {
        String start = startView.getText().toString();
        String end = endView.getText().toString();
        // Both times are required before returning.
        if(TextUtils.isEmpty(start)||TextUtils.isEmpty(end)){
            showToast(R.string.hint_calendar_setting_time_consult_tips);
            return;
        }

        if(!TextUtils.isEmpty(start)&&!TextUtils.isEmpty(end)){
            if(!isTimeRangeValid(start,end)){
                showToast(R.string.toast_calendar_setting_time_compare_tips);
                return;
            }
        }

        Intent intent = getIntent();
        intent.putExtra("beginTime",start);
        intent.putExtra("endTime",end);
        setResult(RESULT_OK,intent);
        finish();
    }

    /**
     * Both strings must have the form hours:minutes. Hours are compared first, then minutes, and
     * the start must be strictly earlier. For example, "8:59" to "9:00" is valid, while "8:30" to
     * "8:30" is not.
     */
    private boolean isTimeRangeValid(String start, String end) {
        String startTimes[] = start.split(":");
        String endTimes[] = end.split(":");
        int startH = Integer.valueOf(startTimes[0]);
        int startM = Integer.valueOf(startTimes[1]);
        int endH = Integer.valueOf(endTimes[0]);
        int endM = Integer.valueOf(endTimes[1]);
        if(startH>endH){
            return false;
        }else if(startH==endH){
            if(startM<endM){
                return true;
            }else{
                return false;
            }
        }else if(startH<endH){
            return true;
        }
        return false;
    }

}
