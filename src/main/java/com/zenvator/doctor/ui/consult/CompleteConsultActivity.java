/*
 * Screen where a doctor finishes a follow-up consultation. loadConsultDetail fills in the patient
 * header and other doctors' suggestions. The doctor can append a suggestion or a template (only
 * while the total stays within 300 characters), choose a rating level with the radio buttons and
 * submit. Only consultType "1" has a submit path: on success it sends an advice IM message, marks
 * the matching contact row complete in the IMDBProvider contact table, may set its rel column to
 * "5", and finishes with RESULT_OK. The IM service is bound in initData and unbound in onDestroy.
 * Pressing back with text in the editor asks for confirmation first.
 */
package com.zenvator.doctor.ui.consult;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoIMActivity;
import com.zenvator.doctor.bean.ConsultFollowUpBean;
import com.zenvator.doctor.bean.PatientInfo;
import com.zenvator.doctor.request2.FollowUpCompleteRequest;
import com.zenvator.doctor.request2.FollowupInitRequest;
import com.zenvator.doctor.ui.adapter.SuggestionAdapter;
import com.zenvator.doctor.ui.center.TemplateSelectActivity;
import com.zenvator.image.BitmapUtils;
import com.zenvator.image.DateUtils;
import com.zenvator.im.db.IMDBProvider;
import com.zenvator.network.ApiRequest;
import com.zenvator.widget.MessageDialog;
import com.zenvator.widget.OnViewItemClickListener;

import java.util.List;
import java.util.Map;

/**
 * 完成会诊
 */
public class CompleteConsultActivity extends YibaoIMActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private ImageView avatarView;
    private TextView patientNameView;
    private TextView consultNameView;
    private TextView consultTimeView;
    private ListView suggestionList;
    private TextView consultTitleView;
    private EditText contentEdit;

    private RadioButton positiveRadio, neutralRadio, negativeRadio;
    private Button completeButton, templateButton;
    private TextView remindView;
    /**
     * 0 is positive, 1 neutral, 2 negative. It stays 0 if no radio button is ever checked.
     */
    private int selectedLevel = 0;

    private SuggestionAdapter suggestionAdapter;

    // ----------传入数据-------------
    private String imId;
    private String uid;
    private String consultType;
    private ConsultFollowUpBean followUpBean;
    private String lengthErrorText = "";

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_complete_consult;
    }

    @Override
    protected void initViews() {
        avatarView = (ImageView) findViewById(R.id.iv_icon);
        patientNameView = (TextView) findViewById(R.id.tv_patient_name);
        consultTimeView = (TextView) findViewById(R.id.tv_consult_time);
        consultNameView = (TextView) findViewById(R.id.tv_consult_name);
        suggestionList = (ListView) findViewById(R.id.lv_other_suggestion);
        consultTitleView = (TextView) findViewById(R.id.tv_my_consult_title);
        templateButton = (Button) findViewById(R.id.btn_consult_template);
        contentEdit = (EditText) findViewById(R.id.et_consult);
        remindView = (TextView) findViewById(R.id.tv_consult_remind);
        positiveRadio = (RadioButton) findViewById(R.id.rb_positive);
        neutralRadio = (RadioButton) findViewById(R.id.rb_neutral);
        negativeRadio = (RadioButton) findViewById(R.id.rb_negative);
        completeButton = (Button) findViewById(R.id.btn_complete);
    }

    @Override
    protected void initData() {
        // Paired with unbindImService in onDestroy.
        bindImService();
        consultType = getIntent().getStringExtra("consultType");// 会诊类型
        imId = getIntent().getStringExtra("imid");
        uid = getIntent().getStringExtra("uid");
        patientNameView.setText(getIntent().getStringExtra("name"));
        suggestionAdapter = new SuggestionAdapter(this, new OnViewItemClickListener() {
            @Override
            public void onViewItemClick(View v, int position) {
                // Each suggestion item is a Map whose text is under the "suggestion" key.
                Object obj = suggestionAdapter.getItem(position);
                String string = (String) ((Map) obj).get("suggestion");
                int currentLength = contentEdit.getText().toString().length();
                // Exactly 300 characters in total is allowed. Example: 280 existing characters
                // plus a 30-character suggestion gives 310, so a toast is shown and nothing is
                // appended. This check covers only appended suggestions.
                if (currentLength + string.length() > 300) {
                    showToast(R.string.complete_consult_templete_out_length_4);
                } else {
                    showToast(R.string.complete_cunsult_copy_toast);
                    contentEdit.append(string);
                }
            }
        });
        suggestionList.setAdapter(suggestionAdapter);
        // For any other consultType, followUpBean stays null and completeConsult does nothing.
        if ("1".equals(consultType)) {
            followUpBean = (ConsultFollowUpBean) getIntent().getSerializableExtra("consultFllowUpBean");
            setTitleWithBack(R.string.complete_consult_zx_title, true);
            remindView.setVisibility(View.VISIBLE);
            consultTitleView.setText(R.string.complete_consult_zx_suggest);
        }
        // Runs after the adapter is attached, because its callback fills suggestionAdapter.
        loadConsultDetail();
    }

    @Override
    protected void initListeners() {
        templateButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        positiveRadio.setOnCheckedChangeListener(this);
        neutralRadio.setOnCheckedChangeListener(this);
        negativeRadio.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == completeButton) {
            completeConsult();
        } else if (v == templateButton) {
            Intent intent = new Intent(this, TemplateSelectActivity.class);
            startActivityForResult(intent, 100);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a button becoming checked changes the level, so the level always matches the last
        // button checked. Unchecking events are ignored.
        if (isChecked) {
            if (buttonView == positiveRadio) {
                selectedLevel = 0;
            } else if (buttonView == neutralRadio) {
                selectedLevel = 1;
            } else if (buttonView == negativeRadio) {
                selectedLevel = 2;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A template is appended only if the total stays within 300 characters. Otherwise
        // the same length toast as for a copied suggestion is shown.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                if (data != null) {
                    String templateContent = data.getStringExtra("content");
                    int currentLength = contentEdit.getText().toString().length();
                    if (currentLength + templateContent.length() > 300) {
                        showToast(R.string.complete_consult_templete_out_length_4);
                    } else {
                        contentEdit.append(templateContent);
                    }
                }
            }
        }
    }

    private void completeConsult() {
        // The trimmed text is checked for emptiness and submitted. The IM message in onSuccess
        // re-reads the field without trimming, so it can differ by surrounding whitespace.
        final String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToast(R.string.complete_cunsult_content_null_toast);
            return;
        }
        if ("1".equals(consultType)) {
            FollowUpCompleteRequest requestFlollow = new FollowUpCompleteRequest(this);
            // followUpBean must have come from the "consultFllowUpBean" extra; for type "1" it is
            // not null-checked before getId().
            requestFlollow.submitEvaluation(followUpBean.getId(), uid, content, selectedLevel);
            requestFlollow.setCallback(new ApiRequest.ResultCallback<Void>() {
                @Override
                public void onSuccess(String responseCode, String responseMessage, Void result) {
                    // Order on success: send the IM message, update the local contact row, adjust
                    // rel, then return RESULT_OK and close.
                    sendAdviceMessage(imId, contentEdit.getText().toString(), "1", consultType, 0);
                    ContentValues contentValues = new ContentValues();
                    // Both status columns get the localized "complete" string, and isConsult is
                    // set to true, on every row whose im_id matches.
                    contentValues.put("status", getString(R.string.sz_complete));
                    contentValues.put("status_consult", getString(R.string.sz_complete));

                    contentValues.put("isConsult", true);
                    getContentResolver().update(IMDBProvider.bjxhContactUri, contentValues, " im_id =?", new String[]{imId});
                    updateConsultRelation();
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onError(String responseCode, String responseMessage, int responseType) {
                    showToast(responseMessage);
                }
            });
            requestFlollow.executeWithProgress(true);
        }
    }

    /**
     * Reads the contact's rel value. Anything other than "0", "1", "2" or "5" is changed to "5". A
     * missing row or a null rel leaves the table unchanged. The cursor is closed whenever it is
     * non-null.
     */
    private void updateConsultRelation() {
        Cursor cursor = getContentResolver().query(IMDBProvider.bjxhContactUri, new String[]{"rel"}, "im_id=?", new String[]{imId}, null);
        if (cursor != null && cursor.moveToFirst()) {
            String oldRel = cursor.getString(0);
            if (oldRel != null) {
                if (!oldRel.equals("0") && !oldRel.equals("1") && !oldRel.equals("2") && !oldRel.equals("5")) {
                    ContentValues cv = new ContentValues();
                    cv.put("rel", "5");
                    getContentResolver().update(IMDBProvider.bjxhContactUri, cv, " im_id =?",
                            new String[]{imId});
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    private void loadConsultDetail() {
        FollowupInitRequest request = new FollowupInitRequest(this);
        request.setParams(uid);
        request.setCallback(new ApiRequest.ResultCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(String responseCode, String responseMessage, Map<String, Object> result) {
                // The result map carries "patient", "followupName", "followupTime" and
                // "consulationList". Each one is cast or dereferenced without a null check.
                PatientInfo patientInfo = (PatientInfo) result.get("patient");
                // The avatar URL comes from the patient's avatar and id. The default patient
                // drawable is used as the fallback image.
                String path = getPrefs().getDownloadUrl(patientInfo.getAvatar(), patientInfo.getPatientid(), 0);
                BitmapUtils.loadImageWithDefault(avatarView, path, R.drawable.yb_default_patient);
                patientNameView.setText(patientInfo.getPatientName());
                consultNameView.setText(result.get("followupName").toString());
                consultTimeView.setText(DateUtils.formatDateTime(result.get("followupTime").toString()));
                List adviceBeanList = (List) result.get("consulationList");
                suggestionAdapter.clear();
                suggestionAdapter.addAll(adviceBeanList);
                // The suggestion list is hidden when the server returns no suggestions.
                suggestionList.setVisibility(suggestionAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
                // For type "1", the title, section heading, hint and reminder use the "collect"
                // texts when suggestions exist and the "zx" texts when there are none.
                if ("1".equals(consultType)) {
                    if (suggestionAdapter.getCount() > 0) {
                        setTitleWithBack(R.string.complete_consult_collect_title, true);
                        consultTitleView.setText(R.string.complete_consult_collect_suggest);
                        contentEdit.setHint(R.string.complete_consult_collect_hint);
                        remindView.setText(R.string.complete_consult_collect_remind);
                    } else {
                        setTitleWithBack(R.string.complete_consult_zx_title, true);
                        consultTitleView.setText(R.string.complete_consult_zx_suggest);
                        contentEdit.setHint(R.string.complete_consult_zx_hint);
                        remindView.setText(R.string.complete_consult_zx_remind);
                    }
                }
            }

            @Override
            public void onError(String responseCode, String responseMessage, int responseType) {
                showToast(responseMessage);
            }
        });
        request.executeWithProgress(true);
    }

    @Override
    public void onBackPressed() {
        // Checks the untrimmed text, so whitespace-only content also triggers the dialog.
        if (!TextUtils.isEmpty(contentEdit.getText().toString())) {
            MessageDialog.showTwoButtons(this, getString(R.string.yb_tips), getString(R.string.yb_goback_toast), getString(R.string.yb_cancel), getString(R.string.yb_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        // Only the positive button leaves the screen. It calls finish directly
                        // instead of super.onBackPressed.
                        case DialogInterface.BUTTON_POSITIVE:
                            finish();
                            break;

                        default:
                            break;
                    }
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindImService();
    }
}
