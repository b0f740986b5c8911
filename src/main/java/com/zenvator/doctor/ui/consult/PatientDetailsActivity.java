/*
 * Shows one patient's profile, first from the PatientInfo passed as "patient_detail_data" and then
 * from the full PatientInfo2 fetched by PatientDetailRequest. Each successful fetch replaces the
 * patient object and rebinds the screen. It also caches the avatar in prefs, inserts or updates
 * the patient in the IM contacts provider, and rebuilds the tag views. A broadcast receiver,
 * registered in initData and unregistered in onDestroy, fetches again when a VIP push for this
 * same patient arrives. Clicks open the health record, an avatar preview, the remark editor or the
 * message sender. A saved remark is passed back as this screen's result together with the patient
 * id.
 */
package com.zenvator.doctor.ui.consult;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.request2.PatientDetailRequest;
import com.zenvator.doctor.bean.PatientInfo;
import com.zenvator.doctor.bean.PatientInfo2;
import com.zenvator.image.BitmapUtils;
import com.zenvator.im.db.IMDBProvider;
import com.zenvator.network.ApiRequest;
import com.zenvator.photopicker.intent.PhotoPreviewIntent;

import java.util.List;

public class PatientDetailsActivity extends YibaoActivity implements View.OnClickListener {

    private TextView rightTextView;
    private ImageView headImage;
    private TextView nameText;
    private LinearLayout tagLayout;
    private ProgressBar goodProgress;
    private ProgressBar normalProgress;
    private ProgressBar badProgress;
    private LinearLayout remarkLayout;
    private TextView remarkText;
    private Button pushButton;

    /**
     * The single data source for the screen. It is replaced, not merged, on each successful load,
     * so a remark set locally gives way to the server copy on the next load.
     */
    private PatientInfo2 patient;
    private Drawable arrowUpDrawable;
    private Drawable arrowDownDrawable;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_patient_detail;
    }

    @Override
    protected void initViews() {
        setTitleWithBack(R.string.activity_patient_detail_modify_title, true);
        rightTextView = (TextView) findViewById(R.id.tvRight);
        rightTextView.setText(R.string.health_record);
        rightTextView.setVisibility(View.VISIBLE);
        headImage = (ImageView) findViewById(R.id.iv_head);
        nameText = (TextView) findViewById(R.id.tv_name);
        tagLayout = (LinearLayout) findViewById(R.id.ll_tag_list);
        goodProgress = (ProgressBar) findViewById(R.id.pb_good);
        normalProgress = (ProgressBar) findViewById(R.id.pb_normal);
        badProgress = (ProgressBar) findViewById(R.id.pb_bad);
        remarkLayout = (LinearLayout) findViewById(R.id.ll_remark);
        remarkText = (TextView) findViewById(R.id.tv_remark);
        pushButton = (Button) findViewById(R.id.btn_push_notice);
    }

    @Override
    protected void initData() {
        // The extra must be present, because its getters are called without a null check.
        PatientInfo clientBean = (PatientInfo) getIntent().getSerializableExtra("patient_detail_data");
        // 填充原始数据
        patient = new PatientInfo2();
        patient.setPatientId(clientBean.getPatientid());
        patient.setAvatar(clientBean.getPatientid());
        patient.setPatientName(clientBean.getPatientName());

        arrowUpDrawable = getResources().getDrawable(R.drawable.yb_arrow_up);
        arrowDownDrawable = getResources().getDrawable(R.drawable.yb_arrow_down);
        // A drawable loaded this way has empty bounds, and setting them to its minimum size is
        // what lets it be drawn as a compound drawable.
        arrowUpDrawable.setBounds(0, 0, arrowUpDrawable.getMinimumWidth(), arrowUpDrawable.getMinimumHeight());
        arrowDownDrawable.setBounds(0, 0, arrowDownDrawable.getMinimumWidth(), arrowDownDrawable.getMinimumHeight());

        // Shows the seeded name and avatar at once, before the network reply. It passes false
        // because the seed carries no tag list to render.
        bindPatient(false);
        loadPatientDetail(); // 根据患者ID 去后台获取详情
        // Registered after the first request starts. A matching push can therefore start a second
        // load while the first is still in flight.
        registerVipReceiver();
    }

    @Override
    protected void initListeners() {
        rightTextView.setOnClickListener(this);
        headImage.setOnClickListener(this);
        remarkLayout.setOnClickListener(this);
        pushButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // One listener serves four views, so the tapped view is matched by identity.
        if (view == rightTextView) {
            Intent intent = new Intent(this, HealthRecordActivity.class);
            intent.putExtra("patient_id", patient.getPatientId());
            startActivity(intent);
        } else if (view == headImage) {
            // The preview opens only when an avatar is set; otherwise the tap does nothing.
            if (!TextUtils.isEmpty(patient.getAvatar())) {
                final PhotoPreviewIntent intent = new PhotoPreviewIntent(this);
                intent.setPhotoUrl(getPrefs().getDownloadUrl(patient.getAvatar(), patient.getPatientId(), 0));
                startActivity(intent);
            }
        } else if (view == remarkLayout) {
            Intent intent = new Intent(this, AddRemarkActivity.class);
            intent.putExtra("id", patient.getPatientId());
            intent.putExtra("remark", patient.getRemark());
            // Only this call starts an activity for a result, so onActivityResult accepts any
            // RESULT_OK without checking the request code.
            startActivityForResult(intent, 0);
        } else if (view == pushButton) {
            Intent intent = new Intent(this, SendPatientMsgActivity.class);
            intent.putExtra("patientId", patient.getPatientId());
            intent.putExtra("patientName", patient.getPatientName());
            intent.putExtra("patientAvatar", patient.getAvatar());
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            String remark = data.getStringExtra("remark");
            patient.setRemark(remark);
            remarkText.setText(remark);
            // Reuses the returned intent and adds the patient id. PatientListActivity reads "id"
            // and "remark" from it to update the matching row.
            data.putExtra("id", patient.getPatientId());
            setResult(RESULT_OK, data);
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is registered only in initData, so this null check covers the case where
        // the screen closes before that call.
        if(vipPushReceiver != null){
            this.unregisterReceiver(vipPushReceiver);
        }

        super.onDestroy();
    }

    // 注册加入VIP的推送广播，收到当前患者的推送后重新获取详情
    private void registerVipReceiver() {
        // The action string must match the sender's broadcast exactly, and onReceive checks it
        // again.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenvator.doctor.lk.push.vip");
        registerReceiver(vipPushReceiver, filter);
    }

    /**
     * Pushes with an empty patientId, or with another patient's id, are ignored. Only a push for
     * the patient shown triggers a new load.
     */
    public BroadcastReceiver vipPushReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            if("com.zenvator.doctor.lk.push.vip".equals(intent.getAction())){
                String patientId = intent.getStringExtra("patientId");
                if(!TextUtils.isEmpty(patientId)){
                    if(patientId.equals(patient.getPatientId())){
                        loadPatientDetail();
                    }
                }
            }
        }
    };

    /**
     * Uses the current patient id. On success it swaps in the server's PatientInfo2 and rebinds
     * with isUpdate set to true; on error it shows the message.
     */
    private void loadPatientDetail() {
        PatientDetailRequest request = new PatientDetailRequest(this);
        request.setParams(patient.getPatientId());
        request.setCallback(new ApiRequest.ResultCallback<PatientInfo2>() {
            @Override
            public void onSuccess(String tag, String msg, PatientInfo2 patientInfo) {
                // 替换数据源刷新界面
                patient = patientInfo;
                bindPatient(true);
            }

            @Override
            public void onError(String tag, String msg, int resultCode) {
                showToast(msg);
            }
        });
        request.executeWithProgress(true);
    }

    /**
     * The isUpdate flag marks a full server record. Only then are the avatar cache, the contacts
     * table and the tags written. The tag list is iterated without a null check, so a full record
     * must carry a list, even an empty one.
     */
    private void bindPatient(boolean isUpdate) {
        if (isUpdate) {
            getPrefs().saveAvatar(patient.getPatientId(), patient.getAvatar());
            saveToImContacts(patient);
            List<PatientInfo2.PatientTag> tags = patient.getTagList();
            // The old tag views are removed first, so repeated loads, such as one after a VIP
            // push, do not duplicate the tags.
            tagLayout.removeAllViews();
            for (PatientInfo2.PatientTag tag : tags) {
                TextView tagTextView = (TextView) getLayoutInflater().inflate(R.layout.item_patient_tag, tagLayout, false);
                tagTextView.setText(tag.getTagName());
                tagLayout.addView(tagTextView);
            }
        }
        String url = getPrefs().getDownloadUrl(patient.getAvatar(), patient.getPatientId(), 0);
        // The default image stays shown while the avatar URL loads or when it fails.
        BitmapUtils.loadImageWithDefault(headImage, url, R.drawable.yb_default_patient);
        nameText.setText(patient.getPatientName());
        remarkText.setText(patient.getRemark());
        // 进度填充
        Float pf = parseRatio(patient.getPositive());
        Float mf = parseRatio(patient.getModerate());
        Float nf = parseRatio(patient.getNegative());
        // Each ratio is a fraction sent as text. For example, "0.357" parses to 0.357f, times 100
        // gives 35.7, and the int cast truncates this to 35.
        goodProgress.setProgress((int) (pf * 100));
        normalProgress.setProgress((int) (mf * 100));
        badProgress.setProgress((int) (nf * 100));
    }

    /**
     * Inserts or updates the contact keyed by customer_id: if the query finds a row, that row is
     * updated; otherwise a new one is inserted. A null cursor counts as no row and leads to an
     * insert.
     */
    private void saveToImContacts(PatientInfo2 clientBean) {
        ContentValues values = new ContentValues();
        Cursor cur = getContentResolver().query(IMDBProvider.bjxhContactUri, null, " customer_id =?", new String[]{clientBean.getPatientId()}, null);
        values.put("name", clientBean.getPatientName());
        values.put("customer_id", clientBean.getPatientId());
        values.put("im_id", clientBean.getIMID());
        values.put("type", "0");
        values.put("img", clientBean.getAvatar());
        values.put("rel", clientBean.getRelation());
        if (cur != null && cur.getCount() != 0) {
            getContentResolver().update(IMDBProvider.bjxhContactUri, values, " customer_id =?", new String[]{clientBean.getPatientId()});
        } else {
            getContentResolver().insert(IMDBProvider.bjxhContactUri, values);
        }
        if (cur != null)
            cur.close();
    }

    /**
     * A null or empty value gives 0. Any other value goes to Float.valueOf, which throws
     * NumberFormatException on non-numeric text.
     */
    private Float parseRatio(String stringValue) {
        return TextUtils.isEmpty(stringValue) ? 0.0f : Float.valueOf(stringValue);
    }

}
