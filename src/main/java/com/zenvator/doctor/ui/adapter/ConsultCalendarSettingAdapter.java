/*
 * An adapter for a weekly schedule. It always has seven rows, one per day, and each row has three
 * time-slot cells. Slot data comes from a JSONObject under "weekendInfo", keyed by day "1" to "7"
 * and then by slot "1" to "3". A cell with both beginTime and endTime shows "begin-end" on a
 * selected background. Any other cell is blank. A click on any cell reports a map with beginTime,
 * endTime, week and timeOfDay to the listener.
 */
package com.zenvator.doctor.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenvator.autolayout.utils.AutoLayoutHelper;
import com.zenvator.doctor.R;
import com.zenvator.image.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * <B>说明：</B><br>
 * 时间表设置Adapter
 */
public class ConsultCalendarSettingAdapter extends ArrayAdapter<Object> {
    /**
     * May be null, in which case cell clicks do nothing.
     */
    private OnCalendarItemClickListener listener;

    private LayoutInflater inflater;
    /**
     * Stays null until setData is called; until then every cell renders as an empty slot.
     */
    private JSONObject calendarData;

    public interface OnCalendarItemClickListener {
        void onItemClick(View view, Map<String, String> map);
    }

    public ConsultCalendarSettingAdapter(Context context, OnCalendarItemClickListener listener) {
        super(context, R.layout.item_consult_calendar_setting);
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }


    /**
     * Replaces the whole schedule and redraws all seven rows.
     */
    public void setData(JSONObject calendarData) {
        this.calendarData = calendarData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The count is fixed at seven and ignores any items added to the ArrayAdapter, so rows
        // depend only on calendarData.
        return 7;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_consult_calendar_setting, parent, false);
            viewHolder.tvCalendar1 = (TextView) convertView.findViewById(R.id.tv_calendar_1);
            viewHolder.tvCalendar2 = (TextView) convertView.findViewById(R.id.tv_calendar_2);
            viewHolder.tvCalendar3 = (TextView) convertView.findViewById(R.id.tv_calendar_3);
            convertView.setTag(viewHolder);
            AutoLayoutHelper.autoSize(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Walks calendarData, then "weekendInfo", then the day key, where position 0 maps to "1".
        // If any level is missing, dayInfo stays null.
        JSONObject dayInfo = null;
        if (null != calendarData){
            JSONObject jsonObject = JsonUtils.getJsonObject(calendarData,"weekendInfo");
            if (null != jsonObject){
                dayInfo = JsonUtils.getJsonObject(jsonObject,String.valueOf(position+1));
            }
        }
        // Each cell reads its slot object from dayInfo. For example, the second cell of row 0
        // reads weekendInfo["1"]["2"]. A null slot takes the empty-cell path in bindCell.
        bindCell(viewHolder.tvCalendar1,dayInfo != null ? JsonUtils.getJsonObject(dayInfo,"1") : null,String.valueOf(position+1),"1");
        bindCell(viewHolder.tvCalendar2,dayInfo != null ? JsonUtils.getJsonObject(dayInfo,"2") : null,String.valueOf(position+1),"2");
        bindCell(viewHolder.tvCalendar3,dayInfo != null ? JsonUtils.getJsonObject(dayInfo,"3") : null,String.valueOf(position+1),"3");
        return convertView;
    }

    /**
     * Both paths set the background, the text and the click listener. Rows are recycled, so a cell
     * would otherwise keep the previous day's state.
     */
    private void bindCell(TextView cell, JSONObject obj,  final String week, final String timeOfDay){
        // A missing slot reports empty begin and end times, together with its week and timeOfDay.
        if (obj == null){
            cell.setBackgroundResource(R.drawable.btn_consult_calendar_item_selector);
            cell.setText("");
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        Map<String, String> map = new HashMap<>();
                        map.put("beginTime", "");
                        map.put("endTime", "");
                        map.put("week", week);
                        map.put("timeOfDay", timeOfDay);
                        listener.onItemClick(v, map);
                    }
                }
            });
            return;
        }
        final String beginTime = JsonUtils.getString(obj, "beginTime");
        final String endTime = JsonUtils.getString(obj, "endTime");
        // Both times must be non-empty to show a range. For example, "08:00" and "12:00" show
        // "08:00-12:00". If only one is set, the cell looks empty.
        if (!TextUtils.isEmpty(beginTime) && !TextUtils.isEmpty(endTime)){
            cell.setBackgroundResource(R.drawable.consult_calendar_selector);
            cell.setText(beginTime + "-" + endTime);
        }else{
            cell.setBackgroundResource(R.drawable.btn_consult_calendar_item_selector);
            cell.setText("");
        }

        // The click still reports the raw values, so a slot with only one time passes that value
        // through to the listener.
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    Map<String, String> map = new HashMap<>();
                    map.put("beginTime",beginTime);
                    map.put("endTime",endTime);
                    map.put("week",week);
                    map.put("timeOfDay",timeOfDay);
                    listener.onItemClick(v, map);
                }
            }
        });


    }
    /**
     * Holds the three slot cells of one row, for reuse across recycled views.
     */
    private class ViewHolder {
        TextView tvCalendar1, tvCalendar2, tvCalendar3;
    }

}
