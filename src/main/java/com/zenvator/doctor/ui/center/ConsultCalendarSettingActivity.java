/*
 * Edits a weekly consulting schedule. The schedule is held as one JSONObject (settingJson), loaded
 * from the server and handed to the list adapter. Tapping a slot opens
 * ConsultCalendarTimeSettingActivity, and the returned times are written into settingJson at
 * weekendInfo[week][timeOfDay]. The clear button blanks every slot. Save submits the whole object
 * through DoctorOnlineRequest. Each change re-sets the adapter with the same object and sets
 * modified, which makes the back key ask before leaving.
 */
package com.zenvator.doctor.ui.center;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.dialog.RemindCompleteInfoDialog;
import com.zenvator.doctor.request.DoctorOnlineRequest;
import com.zenvator.doctor.request.OnlineChatListRequest;
import com.zenvator.doctor.ui.adapter.ConsultCalendarSettingAdapter;
import com.zenvator.image.JsonUtils;
import com.zenvator.image.Logger;
import com.zenvator.image.NetworkUtils2;
import com.zenvator.network.ApiRequest;
import com.zenvator.widget.MessageDialog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 咨询日历设置
 */
public class ConsultCalendarSettingActivity extends YibaoActivity implements View.OnClickListener {

    private ListView listView;
    private ConsultCalendarSettingAdapter adapter;
    /** 保存 */
    private TextView saveView;

    private Button clearButton;
    /**
     * Stays null until the load succeeds and parses. While it is null, saving shows a toast, and
     * clearing and slot results change nothing.
     */
    private JSONObject settingJson;
    /** 日历时间是否被改变 */
    boolean modified = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_consult_calendar_setting;
    }


    @Override
    protected void initViews() {
        setTitleWithBack(R.string.center_tv_consulting, true);
        saveView = (TextView) findViewById(R.id.tvRight);
        listView = (ListView) findViewById(R.id.lv_main);
        clearButton = (Button) findViewById(R.id.btn_clear);
    }

    @Override
    protected void initData() {
        saveView.setVisibility(View.VISIBLE);
        saveView.setText(R.string.yb_save);
        // The adapter passes the tapped slot as a map with the keys week, timeOfDay, beginTime and
        // endTime. These are forwarded as extras of the same names.
        adapter = new ConsultCalendarSettingAdapter(ConsultCalendarSettingActivity.this,new ConsultCalendarSettingAdapter.OnCalendarItemClickListener() {
            @Override
            public void onItemClick(View view, Map<String, String> resultMap) {

                Intent intent = new Intent(ConsultCalendarSettingActivity.this,ConsultCalendarTimeSettingActivity.class);
                intent.putExtra("week",resultMap.get("week"));
                intent.putExtra("timeOfDay",resultMap.get("timeOfDay"));
                intent.putExtra("beginTime",resultMap.get("beginTime"));
                intent.putExtra("endTime",resultMap.get("endTime"));
                // Request code 100 marks a slot edit in onActivityResult.
                startActivityForResult(intent,100);
            }
        });
        listView.setAdapter(adapter);
        //检查网络
        if (!NetworkUtils2.isNetworkConnected(this)) {
            showToast(R.string.yb_net_connect_failure_toast);
            finish();
        }
        loadCalendar();
    }

    private void loadCalendar() {
        OnlineChatListRequest request = new OnlineChatListRequest(this);
        request.setCallback(new ApiRequest.ResultCallback<String>() {
            @Override
            public void onSuccess(String action, String desc, String result) {
                try {
                    // A parse failure is only logged. settingJson then keeps its previous value,
                    // so the page shows nothing new.
                    settingJson = new JSONObject(result);
                    adapter.setData(settingJson);
                } catch (JSONException e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onError(String action, String desc, int result) {
                // Error code 2001 shows the message. For 2007 the message is read as a status: "1"
                // or "3" shows the complete-info reminder and finishes when it is dismissed, while
                // "0" or "8" shows a one-button notice and finishes when it is clicked. Any other
                // status or code leaves the page open.
                switch (result) {
                    case 2001:
                        showToast(desc);
                        break;
                    case 2007:
                        if ("1".equals(desc) || "3".equals(desc)) {
                            RemindCompleteInfoDialog.displayWithListener(ConsultCalendarSettingActivity.this, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            });
                        }else if("0".equals(desc) || "8".equals(desc)){
                            MessageDialog.showOneButton(ConsultCalendarSettingActivity.this, getString(R.string.yb_tips),
                                    getString(R.string.no_auditing_note_dialog_content), getString(R.string.yb_know_the), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    });
                        }
                        break;
                }
            }
        });
        request.executeWithProgress(true);
    }

    @Override
    protected void initListeners() {
        saveView.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvRight:
                //保存
                saveCalendar();
                break;
            case R.id.btn_clear://清空
                clearTimes();
                break;
        }
    }

    private void saveCalendar() {
        // Saving is refused until a schedule has been loaded.
        if(settingJson==null){
            showToast(R.string.doctor_schedule_intenet_out);
            return;
        }
        // The whole settingJson is submitted, including slots blanked by clearTimes. A success
        // finishes the page; an error only shows the message, so the user can retry.
        DoctorOnlineRequest request = new DoctorOnlineRequest(this);
        request.submitOnlineInfo(settingJson);
        request.setCallback(new ApiRequest.ResultCallback<Void>() {
            @Override
            public void onSuccess(String action, String desc, Void result) {
                showToast(desc);
                finish();
            }

            @Override
            public void onError(String action, String desc, int result) {
                showToast(desc);
            }
        });
        request.executeWithProgress(true);
    }

    @Override
    public void onBackPressed() {
        // With unsaved changes, BUTTON_NEGATIVE finishes without saving. BUTTON_POSITIVE calls
        // saveCalendar, which finishes only after the server accepts. Returning early skips the
        // default back handling, so the page stays open while the dialog is shown.
        if(modified){
            MessageDialog.showTwoButtons(this, getString(R.string.yb_tips), getString(R.string.consult_calendar_save_dialog_content),
                    getString(R.string.yb_cancel), getString(R.string.yb_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_NEGATIVE:
                            finish();
                            break;
                        case DialogInterface.BUTTON_POSITIVE:
                            saveCalendar();
                            break;
                    }
                }
            });
            return;
        }
        super.onBackPressed();
    }

    /**
     * 清空时间
     */
    private void clearTimes() {
        if(settingJson!=null){
            JSONObject object = null;
            // Walks the keys "1" to "7" (day) and "1" to "3" (period), 21 slots in all. For
            // example, day 2 and period 3 set weekendInfo["2"]["3"].beginTime and endTime to "".
            // weekendInfo is looked up again on each pass because object is reused as the cursor.
            // A day key that is missing is skipped.
            for(int day=1;day<=7;day++){
                for(int period = 1;period<=3;period++){
                    object = JsonUtils.getJsonObject(settingJson, "weekendInfo");
                    if(object!=null){
                        object = JsonUtils.getJsonObject(object, ""+day);
                        if(object!=null){
                            object = JsonUtils.getJsonObject(object, ""+period);
                            try {
                                object.put("beginTime","");
                                object.put("endTime","");
                            } catch (JSONException e) {
                                Logger.logException(e);
                            }
                        }
                    }
                }
            }
            adapter.setData(settingJson);
            modified = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The time screen returns its own launching intent, so the week and timeOfDay extras sent
        // from this page come back unchanged with the new times. Those extras pick the slot to
        // overwrite.
        if(requestCode == 100 && resultCode == RESULT_OK){
            if(settingJson!=null){
                JSONObject object = JsonUtils.getJsonObject(settingJson, "weekendInfo");
                if(object!=null){
                    object = JsonUtils.getJsonObject(object, data.getStringExtra("week"));
                    if(object!=null){
                        object = JsonUtils.getJsonObject(object, data.getStringExtra("timeOfDay"));
                        try {
                            object.put("beginTime",data.getStringExtra("beginTime"));
                            object.put("endTime",data.getStringExtra("endTime"));
                        } catch (JSONException e) {
                            Logger.logException(e);
                        }
                    }
                }
                // The adapter is re-set and modified raised only when a schedule is loaded. An
                // edit that comes back before the load is dropped.
                adapter.setData(settingJson);
                modified = true;
            }
        }
    }

}
