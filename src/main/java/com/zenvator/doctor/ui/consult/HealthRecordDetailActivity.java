/*
 * Shows one health record, loaded by id and patientId from the Intent: check time, hospital,
 * department, description, type, pictures and the doctor's instruction. The instruction row opens
 * the instruction list and the button opens the instruction editor, both for a result. A
 * deleted-record report, from the server here or from either child screen, ends this screen with
 * isDelete and the record's recorderType so HealthRecordActivity can reload the right tab. After
 * the editor saves, the new text is shown at once and the record is fetched again.
 */
package com.zenvator.doctor.ui.consult;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.request2.HealthRecordRequest;
import com.zenvator.doctor.bean.HealthRecord;
import com.zenvator.image.DateUtils;
import com.zenvator.network.ApiRequest;
import com.zenvator.photopicker.PhotoAdapter;
import com.zenvator.photopicker.PhotoGridActivity;
import com.zenvator.widget.OnViewItemClickListener;

/**
 * 电子病例 详情
 */

public class HealthRecordDetailActivity extends YibaoActivity implements View.OnClickListener {

    private TextView recordTimeText;
    private TextView hospitalText;
    private TextView roomText;
    private TextView descriptionText;
    private TextView typeText;
    private LinearLayout imageLayout;
    /**
     * Created in initData before loadRecordDetail is called, so setPicList in the success callback
     * has an adapter to fill.
     */
    private PhotoAdapter photoAdapter;
    private GridView imageGrid;

    private LinearLayout approvaLayout;
    private TextView approvaText;
    private Button approvaButton;

    private String healthRecordId;
    private String patientId;
    /**
     * Null until the first successful load; the instruction button does nothing until then because
     * it needs this record's approvaId.
     */
    private HealthRecord healthRecord;
    /**
     * Starts as the value passed by the list screen and is replaced by the loaded record's own
     * type.
     */
    private int recorderType;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_health_record_detail;
    }


    @Override
    protected void initViews() {
        recordTimeText = (TextView) findViewById(R.id.tv_record_time);
        hospitalText = (TextView) findViewById(R.id.tv_record_hostital);
        roomText = (TextView) findViewById(R.id.tv_record_room);
        descriptionText = (TextView) findViewById(R.id.tv_record_desc);
        typeText = (TextView) findViewById(R.id.tv_record_type);
        imageLayout = (LinearLayout) findViewById(R.id.ll_record_img);
        imageGrid = (GridView) findViewById(R.id.gv_record);

        approvaLayout = (LinearLayout) findViewById(R.id.ll_record_approva);
        approvaText = (TextView) findViewById(R.id.tv_record_approva);
        approvaButton = (Button) findViewById(R.id.btn_record);
    }

    @Override
    protected void initData() {
        /*
         * 初始化数据
		 */
        photoAdapter = new PhotoAdapter(this, 2,
                new OnViewItemClickListener() {
                    @Override
                    public void onViewItemClick(View view, int position) {
                        switch (view.getId()) {
                            // Tapping the picture mask opens the grid screen with the adapter's
                            // whole picture list.
                            case R.id.mask:
                                Intent intent = new Intent(view.getContext(), PhotoGridActivity.class);
                                intent.putExtra("type", 3);
                                intent.putExtra("pictureList", photoAdapter.getPicList());
                                startActivity(intent);
                                break;
                        }
                    }
                });
        imageGrid.setAdapter(photoAdapter);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        // The title is the clicked record's file name, passed by the list screen.
        setTitleWithBack(title, true);
        healthRecordId = intent.getStringExtra("id");
        patientId = intent.getStringExtra("patientId");
        recorderType = intent.getIntExtra("recorderType", 0);
        loadRecordDetail();
    }

    @Override
    protected void initListeners() {
        approvaLayout.setOnClickListener(this);
        approvaButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == approvaLayout) {
            Intent intent = new Intent(this, HealthRecordApprovaListActivity.class);
            intent.putExtra("patientId", patientId);
            intent.putExtra("healthRecordId", healthRecordId);
            // Request code 101 comes back here only to pass on an isDelete result; other results
            // from the list are not acted on.
            startActivityForResult(intent, 101);
        } else if (v == approvaButton) {
            if (healthRecord == null) return;
            Intent intent = new Intent(this, HealthRecordApprovaActivity.class);
            // The instruction text currently shown is passed along so the editor opens pre-filled.
            intent.putExtra("content", approvaText.getText().toString());
            intent.putExtra("patientId", patientId);
            intent.putExtra("healthRecordId", healthRecordId);
            intent.putExtra("approvaId", healthRecord.getApprovaId());
            startActivityForResult(intent, 102);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            boolean isDelete = data.getBooleanExtra("isDelete", false);
            if (isDelete) {
                // The child's own result Intent is forwarded with recorderType added, preferring
                // the loaded record's type and falling back to the one received from the list.
                data.putExtra("recorderType", healthRecord != null ? healthRecord.getRecorderType() : recorderType);
                setResult(RESULT_OK, data);
                finish();
            } else {
                // Only the editor's result (102) updates the view: the new text is shown
                // immediately, then the record is reloaded to match the server.
                if (requestCode == 102) {
                    // 批示修改后 改变批示内容
                    String approva = data.getStringExtra("content");
                    if (!TextUtils.isEmpty(approva)) {
                        approvaText.setText(approva);
                        approvaText.setVisibility(View.VISIBLE);
                    } else {
                        approvaText.setVisibility(View.GONE);
                    }
                    loadRecordDetail();
                }
            }
        }
    }


    private void loadRecordDetail() {
        HealthRecordRequest request = new HealthRecordRequest(this);
        request.putParams(healthRecordId, patientId);
        request.setCallback(new ApiRequest.ResultCallback<HealthRecord>() {
            @Override
            public void onError(String action, String result, int code) {
                showToast(result);
                // 2010 means the record is gone; the screen closes and reports isDelete with the
                // last known recorderType.
                if (code == 2010) {
                    Intent intent = new Intent();
                    intent.putExtra("isDelete", true);
                    intent.putExtra("recorderType", recorderType);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onSuccess(String action, String result, HealthRecord data) {
                healthRecord = data;
                // The record's own type replaces the one from the Intent, so a later deletion
                // report names the tab the record belongs to.
                recorderType = healthRecord.getRecorderType();
                recordTimeText.setText(DateUtils.formatDate(healthRecord.getCheckTime()));  // 检查时间
                hospitalText.setText(healthRecord.getHospitalName());   // 医院
                roomText.setText(healthRecord.getRoomName());           // 科室
                String desc = healthRecord.getDescripiton();
                // An empty description shows the yb_wu string instead of a blank field.
                descriptionText.setText(TextUtils.isEmpty(desc) ? getString(R.string.yb_wu) : desc);
                descriptionText.setVisibility(View.VISIBLE);
                typeText.setText(healthRecord.getHealthRecordName());   // 类型
                // 批示
                String healthRecordDiagnose = data.getApprovaContent();
                if (!TextUtils.isEmpty(healthRecordDiagnose)) {
                    approvaText.setText(healthRecordDiagnose);
                    approvaText.setVisibility(View.VISIBLE);
                } else {
                    approvaText.setVisibility(View.GONE);
                }

                photoAdapter.setPicList(healthRecord.getPicList());
                // The picture section is hidden when the record has no pictures.
                imageLayout.setVisibility(photoAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        request.executeWithProgress(true);
    }
}
