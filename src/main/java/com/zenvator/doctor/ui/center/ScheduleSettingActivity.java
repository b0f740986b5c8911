/*
 * Edits a weekly schedule shown as a 21-cell grid, three cells per day from Monday to Sunday in
 * morning, afternoon, night order. The slots list holds one character per cell, '0' for an
 * unselected cell and '1' for a selected one. It starts as all '0', is replaced by the server
 * values on load and is flipped cell by cell on taps. The save button sends it in full. Load
 * errors with certain result codes show a dialog whose dismissal closes the screen.
 */
package com.zenvator.doctor.ui.center;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.zenvator.autolayout.utils.AutoLayoutHelper;
import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.request.DepartScheduleRequest;
import com.zenvator.doctor.request.DepartTimeRequest;
import com.zenvator.doctor.dialog.RemindCompleteInfoDialog;
import com.zenvator.doctor.ui.adapter.ScheduleAdapter;
import com.zenvator.network.ApiRequest;
import com.zenvator.widget.MessageDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 排班
 */
public class ScheduleSettingActivity extends YibaoActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView saveView;
    private GridView scheduleGrid;
    private ScheduleAdapter adapter;
    private String[] titles;
    /**
     * Index is day times 3 plus part of day, matching both fillSlots and the argument order of
     * submitSchedule; e.g. index 7 is Wednesday afternoon.
     */
    private List<Character> slots = new ArrayList<>();

    @Override
    protected void initViews() {
        setTitleWithBack(R.string.schedule_setting, true);
        saveView = (TextView) findViewById(R.id.tvRight);
        scheduleGrid = (GridView) findViewById(R.id.gv_schedule);
        scheduleGrid.setHorizontalSpacing(AutoLayoutHelper.scale(2));
        scheduleGrid.setVerticalSpacing(AutoLayoutHelper.scale(2));
        titles = getResources().getStringArray(R.array.yb_schedule_title);
    }

    @Override
    protected void initData() {
        saveView.setVisibility(View.VISIBLE);
        saveView.setText(R.string.yb_save);
        adapter = new ScheduleAdapter(this);
        scheduleGrid.setAdapter(adapter);
        // Fills the grid with 21 blank cells so it is usable before the server response arrives.
        clearSlots();

        DepartScheduleRequest request = new DepartScheduleRequest(this);
        request.setParams(getPrefs().getString("userId"));
        request.setCallback(new ApiRequest.ResultCallback<Map<String, Character>>() {
            @Override
            public void onSuccess(String resultCode, String result, Map<String, Character> data) {
                // fillSlots rebuilds the list before the adapter is refilled, so the grid and the
                // list keep the same length and order.
                fillSlots(data);
                adapter.clear();
                adapter.addAll(slots);
            }

            @Override
            public void onError(String resultCode, String msg, int requestResult) {
                // Result 2001 only shows the message; for 2007 the message text picks a dialog,
                // and both dialogs close the screen when dismissed. Other codes and other 2007
                // messages do nothing.
                if (requestResult == 2001) {
                    showToast(msg);
                } else if (requestResult == 2007) {
                    if ("1".equals(msg) || "3".equals(msg)) {
                        RemindCompleteInfoDialog.displayWithListener(ScheduleSettingActivity.this,
                                new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
                    } else if ("0".equals(msg) || "8".equals(msg)) {
                        MessageDialog.showOneButton(ScheduleSettingActivity.this, getString(R.string.yb_tips),
                                getString(R.string.no_auditing_note_dialog_content), getString(R.string.yb_know_the), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                    }
                }
            }
        });
        request.executeWithProgress(true);
    }

    private void clearSlots()
    {
        // (char) 48 is '0', and 21 cells are 7 days times 3 parts of a day. The list is appended
        // to, not cleared, so this yields 21 cells only when called on the empty list, as it is
        // from initData.
        for (int i = 0; i < 21; ++i){
            slots.add((char) 48);
        }
        adapter.clear();
        adapter.addAll(slots);
    }

    @Override
    protected void initListeners() {
        scheduleGrid.setOnItemClickListener(this);
        saveView.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The holder comes from the tapped cell's tag, so the toggle writes straight to the
        // visible cell without going through the adapter.
        ScheduleAdapter.ScheduleHolder holder = (ScheduleAdapter.ScheduleHolder) view.getTag();
        // Empty text marks an unselected cell: a tap labels it with titles[position % 3] and
        // stores '1'; e.g. position 4 is Tuesday afternoon and gets titles[1]. A labelled cell is
        // blanked and stores '0'.
        if (holder.scheduleText.getText().toString().equals("")) {
            holder.scheduleText.setText(titles[position % 3]);
            slots.set(position, (char) 49);
            holder.scheduleText.setBackgroundColor(getResources().getColor(R.color.yb_schedule_selected));
        } else {
            slots.set(position, (char) 48);
            holder.scheduleText.setText("");
            holder.scheduleText.setBackgroundColor(getResources().getColor(R.color.yb_white));
        }
    }


    private void fillSlots(Map<String, Character> timeScheduleList) {
        // The order here fixes each slot's index; a key missing from the map adds a null entry.
        slots.clear();
        slots.add(timeScheduleList.get("mondayMorning"));
        slots.add(timeScheduleList.get("mondayAfternoon"));
        slots.add(timeScheduleList.get("mondayNight"));

        slots.add(timeScheduleList.get("tuesdayMorning"));
        slots.add(timeScheduleList.get("tuesdayAfternoon"));
        slots.add(timeScheduleList.get("tuesdayNight"));

        slots.add(timeScheduleList.get("wednesdayMorning"));
        slots.add(timeScheduleList.get("wednesdayAfternoon"));
        slots.add(timeScheduleList.get("wednesdayNight"));

        slots.add(timeScheduleList.get("thursdayMorning"));
        slots.add(timeScheduleList.get("thursdayAfternoon"));
        slots.add(timeScheduleList.get("thursdayNight"));

        slots.add(timeScheduleList.get("fridayMorning"));
        slots.add(timeScheduleList.get("fridayAfternoon"));
        slots.add(timeScheduleList.get("fridayNight"));

        slots.add(timeScheduleList.get("saturdayMorning"));
        slots.add(timeScheduleList.get("saturdayAfternoon"));
        slots.add(timeScheduleList.get("saturdayNight"));

        slots.add(timeScheduleList.get("sundayMorning"));
        slots.add(timeScheduleList.get("sundayAfternoon"));
        slots.add(timeScheduleList.get("sundayNight"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvRight:
                if (slots == null || slots.size() == 0) {
                    showToast(R.string.doctor_schedule_intenet_out);
                    return;
                }

                DepartTimeRequest timeRequest = new DepartTimeRequest(this);
                // All 21 slots are passed by position, Monday morning first and Sunday night last,
                // in the same order fillSlots reads them.
                timeRequest.submitSchedule(slots.get(0),slots.get(1),slots.get(2),slots.get(3),slots.get(4),slots.get(5),slots.get(6),
                        slots.get(7),slots.get(8),slots.get(9),slots.get(10),slots.get(11),slots.get(12),
                        slots.get(13),slots.get(14),slots.get(15),slots.get(16),slots.get(17),slots.get(18),
                        slots.get(19),slots.get(20));

                timeRequest.setCallback(new ApiRequest.ResultCallback<Void>() {
                    @Override
                    public void onSuccess(String resultCode, String result, Void data) {
                        // On success the server's result text is shown and the screen closes; on
                        // error it stays open.
                        showToast(result);
                        finish();
                    }

                    @Override
                    public void onError(String resultCode, String msg, int requestResult) {
                        showToast(msg);
                    }
                });
                timeRequest.executeWithProgress(true);
                break;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_schedule_setting;
    }
}
