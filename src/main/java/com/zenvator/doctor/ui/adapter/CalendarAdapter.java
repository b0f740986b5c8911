/*
 * Builds a six-month daily schedule list for a ListView, one row per day starting today. Each item
 * is a millisecond timestamp, and the position of an item is its day offset from today.
 * setSchedule supplies a JSON object of per-day booking counts, which bindSlots writes into the
 * morning, noon and afternoon cells. When todayLimited is set, getView greys out and disables
 * today's slots whose start hour has passed. Every slot click goes to the OnViewItemClickListener
 * with the clicked view and the row position.
 */
package com.zenvator.doctor.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenvator.autolayout.utils.AutoLayoutHelper;
import com.zenvator.doctor.R;
import com.zenvator.image.DateUtils;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;
import com.zenvator.utils.NumberUtils;
import com.zenvator.widget.OnViewItemClickListener;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * 排班表的Adapter
 *
 */
public class CalendarAdapter extends ArrayAdapter<Long> {
    private LayoutInflater inflater;
    /**
     * Hour of day, from 0 to 23, read once in the constructor and never refreshed. getView
     * compares it with 8, 12 and 17 to decide which of today's slots are over.
     */
    private int currentHour;
    /**
     * When true, row 0 (today) is drawn as restricted: a grey date cell, plus grey, unclickable
     * slots for the parts of the day already started.
     */
    private boolean todayLimited;

    /**
     * Maps a date key to a comma-separated string of three booking counts. While it is null, every
     * slot is left blank.
     */
    private JSONObject schedule;

    private OnViewItemClickListener clickListener;

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, because that field runs from 1 for Sunday to 7
     * for Saturday.
     */
    private static final String[] WEEKDAY_NAMES = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    public CalendarAdapter(Context context, boolean todayLimit, OnViewItemClickListener clickListener) {
        super(context, R.layout.item_mzcalendar_lv);
        inflater = LayoutInflater.from(context);
        todayLimited = todayLimit;
        this.clickListener = clickListener;

        // Each timestamp keeps the construction time of day. before() is strict, so the day that
        // falls exactly six months later is left out.
        Calendar lastDay = Calendar.getInstance();
        currentHour = lastDay.get(Calendar.HOUR_OF_DAY);
        lastDay.add(Calendar.MONTH, 6);
        Calendar currentDay = Calendar.getInstance();
        while (currentDay.before(lastDay)) {
            add(currentDay.getTimeInMillis());
            currentDay.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * 设置日历数据
     */
    public void setSchedule(JSONObject data) {
        // Replaces the whole schedule. notifyDataSetChanged makes visible rows rebind so they pick
        // up the new counts.
        schedule = data;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View contentView = convertView;

        if (convertView == null) {
            holder = new ViewHolder();
            contentView = inflater.inflate(R.layout.item_mzcalendar_lv, parent, false);
            holder.dateText = (TextView) contentView.findViewById(R.id.tvDate);
            holder.morningText = (TextView) contentView.findViewById(R.id.tvMorning);
            holder.noonText = (TextView) contentView.findViewById(R.id.tvNoon);
            holder.afternoonText = (TextView) contentView.findViewById(R.id.tvAfternoon);
            holder.startMonthText = (TextView) contentView.findViewById(R.id.tvStartMonth);
            holder.startWeekText = (TextView) contentView.findViewById(R.id.tvStartWeek);

            contentView.setTag(holder);
            AutoLayoutHelper.autoSize(contentView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 重置样式
        holder.dateText.setBackgroundResource(R.drawable.mz_item_bg_while);
        holder.morningText.setBackgroundResource(R.drawable.mz_item_bg_while_xml);
        holder.noonText.setBackgroundResource(R.drawable.mz_item_bg_while_xml);
        holder.afternoonText.setBackgroundResource(R.drawable.mz_item_bg_while_xml);
        holder.dateText.setTextColor(getContext().getResources().getColor(R.color.yb_black));
        // 设置time-slot的点击监听器
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves all three slots. The receiver tells them apart by the view
                // v, and position identifies the day.
                clickListener.onViewItemClick(v, position);
            }
        };
        holder.morningText.setOnClickListener(onClickListener);
        holder.noonText.setOnClickListener(onClickListener);
        holder.afternoonText.setOnClickListener(onClickListener);

        // Re-enabled on every bind because a recycled view may have been made unclickable while
        // showing today's row.
        holder.morningText.setClickable(true);
        holder.noonText.setClickable(true);
        holder.afternoonText.setClickable(true);

        // bindSlots must run before the today check, so that grey backgrounds on past slots
        // override the blue background of booked slots.
        Long current = getItem(position);
        // 设置time-slots的已预约人数，无预约不显示
        bindSlots(holder, current);

        // For example, with currentHour 13 the morning and noon slots turn grey and unclickable
        // while the afternoon stays open. Before 8, only the date cell is greyed.
        if (todayLimited && (position == 0)) {
            // 设置天背景色
            holder.dateText.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
            holder.dateText.setBackgroundResource(R.drawable.mz_item_bg_grey);
            // 设置time-slots背景色
            if (currentHour >= 8) {
                holder.morningText.setBackgroundResource(R.drawable.mz_item_bg_grey);
                holder.morningText.setClickable(false);
                if (currentHour >= 12) {
                    holder.noonText.setBackgroundResource(R.drawable.mz_item_bg_grey);
                    holder.noonText.setClickable(false);
                    if (currentHour >= 17) {
                        holder.afternoonText.setBackgroundResource(R.drawable.mz_item_bg_grey);
                        holder.afternoonText.setClickable(false);
                    }
                }
            }
        }

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(current);
        int dayOfMonth = c.get(Calendar.DAY_OF_MONTH); // 一个月的第几天
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK); // 一个星期的第几天
        holder.dateText.setText(NumberUtils.formatTwoDigits(dayOfMonth) + "  " + WEEKDAY_NAMES[dayOfWeek - 1]); // 日  周几
        // 月份顶部
        if (dayOfMonth == 1) {
            holder.startMonthText.setVisibility(View.VISIBLE);
            int monthOfYear = c.get(Calendar.MONTH) + 1;
            holder.startMonthText.setText(c.get(Calendar.YEAR) + "年" + NumberUtils.formatTwoDigits(monthOfYear) + "月");
            holder.startWeekText.setVisibility(View.GONE);
        } else {
            // 一周分割线
            if ((dayOfWeek == Calendar.MONDAY) && (position != 0)) holder.startWeekText.setVisibility(View.VISIBLE);
            else holder.startWeekText.setVisibility(View.GONE);

            holder.startMonthText.setVisibility(View.GONE);
        }

        return contentView;
    }

    /**
     * Clears all three slot texts first, so a recycled row keeps no old counts when the schedule
     * is missing or has no entry for this day.
     */
    private void bindSlots(ViewHolder holder, long current) {
        holder.morningText.setText("");
        holder.noonText.setText("");
        holder.afternoonText.setText("");
        if (schedule == null) {
            return;
        }
        try {
            String dateKey = DateUtils.formatDateKey(current);
            String noon = JsonUtils.getString(schedule, dateKey);
            if ("".equals(noon)) {
                return;
            }
            // For example, the value "0,3,1" leaves morning blank and shows noon as 3 and
            // afternoon as 1, each followed by the person suffix.
            String[] slots = noon.split(",");
            setSlotText(slots[0], holder.morningText);
            setSlotText(slots[1], holder.noonText);
            setSlotText(slots[2], holder.afternoonText);
        } catch (Exception e) {
            // A value with fewer than three comma parts throws here and is only logged. Slots
            // filled before the failure keep their text.
            Logger.logException(e);
        }
    }

    // 当已预约人数不为0时显示，否则清空文字
    private void setSlotText(String slot, TextView text) {
        // Only the exact string "0" counts as no bookings. The else branch leaves the background
        // alone because getView has already reset it.
        if (!"0".equals(slot)) {
            text.setText(slot + getContext().getString(R.string.yb_person));
            text.setBackgroundResource(R.drawable.mz_item_bg_blue_xml);
        } else text.setText("");
    }

    /**
     * Child views are cached in the row's tag, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView dateText;
        TextView morningText;
        TextView noonText;
        TextView afternoonText;
        TextView startMonthText;
        TextView startWeekText;
    }
}
