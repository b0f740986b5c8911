/*
 * Professional certification form: ID type and number, qualification certificate image and number,
 * and practice certificate image and number. initData fills the form from the PracticeInfo extra.
 * applyDoctorStatus then sets editability and the commit button from doctorStatus and
 * updateStatus, and a broadcast receiver can change both later. Images go through the photo
 * picker, and the returned server paths are stored and shown. In editMode the first commit press
 * unlocks the form; otherwise it validates and sends CertificationRequest. updateCommitButton
 * enables commit only when every field and both image paths are filled.
 */
package com.zenvator.doctor.ui.register;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.bean.PracticeInfo;
import com.zenvator.doctor.profile.CertificationRequest;
import com.zenvator.doctor.ui.center.MyProfileActivity;
import com.zenvator.image.BitmapUtils;
import com.zenvator.image.Validator;
import com.zenvator.network.ApiRequest;
import com.zenvator.photopicker.PickMode;
import com.zenvator.photopicker.intent.PhotoPickerIntent;
import com.zenvator.photopicker.intent.PhotoPreviewIntent;
import com.zenvator.widget.BottomListDialog;
import com.zenvator.widget.SimpleTextWatcher;

import java.util.ArrayList;

/**
 * 我的资料-专业认证
 */
public class ProfessionalCertificationActivity extends YibaoActivity implements View.OnClickListener {

    private TextView skipView;// 跳过按钮
    private LinearLayout certTypeLayout;// 证件类型布局
    private TextView certTypeText;// 证件类型文本
    private ImageView certTypeArrow;// 证件类型右侧箭头
    private EditText certCodeInput;// 证件号码输入框
    private RelativeLayout qualificationLayout;// 资质证书图片布局
    private ImageView qualificationImage;// 资质证书图片
    private EditText qualificationCodeInput;// 资质证书编号
    private ImageView qualificationArrow; // 资质证书右侧箭头
    private RelativeLayout practiceLayout;// 执业证图片布局
    private ImageView practiceImage;// 执业证图片
    private ImageView practiceArrow;// 执业证右侧箭头
    private EditText practiceCodeInput;// 执业证编号
    private Button commitButton;// 提交按钮

    /**
     * Loaded from a resource array; the index of the chosen entry is stored in certType as a
     * string.
     */
    private String[] certTypes;// 证件类型
    /**
     * When true, the skip button shows and pressing back also opens MyProfileActivity.
     */
    private boolean isComplete;// 是否资料完善
    /**
     * Both request codes are matched in onActivityResult to tell which certificate image came
     * back.
     */
    public final int qualificationRequestCode = 1; // request code
    public final int practiceRequestCode = 2; // request code

    /**
     * Index string from the type dialog or PracticeInfo; "0" triggers ID-card number validation on
     * submit.
     */
    private String certType = ""; // 证件类型
    /**
     * Either a full http URL or a bare file name; buildFileUrl turns a bare name into a download
     * URL.
     */
    private String practiceImageUrl = "";// 执业证图片
    private String qualificationImageUrl = "";// 资质证书图片

    private String doctorStatus = "";// 医生状态
    private String updateStatus = "";// 我的资料更新状态

    /**
     * While true, the commit button unlocks the form instead of submitting.
     */
    private boolean editMode = false; // 开启编辑状态
    /**
     * One watcher is shared by all three inputs, so every edit re-checks whether commit may be
     * enabled.
     */
    private class InputWatcher extends SimpleTextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            updateCommitButton();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_professional_certification;
    }

    @Override
    protected void initViews() {
        skipView = (TextView) findViewById(R.id.tvRight);
        skipView.setText(R.string.yb_skip);

        certTypeLayout = (LinearLayout) findViewById(R.id.ll_certificate_type);
        certTypeText = (TextView) findViewById(R.id.tv_certificate_type);
        certTypeArrow = (ImageView) findViewById(R.id.iv_certificate_type_right);
        certCodeInput = (EditText) findViewById(R.id.et_certificate_code);

        qualificationLayout = (RelativeLayout) findViewById(R.id.ll_qualification_img);
        qualificationImage = (ImageView) findViewById(R.id.iv_qualification_img);
        qualificationArrow = (ImageView) findViewById(R.id.iv_qualification_img_right);
        qualificationCodeInput = (EditText) findViewById(R.id.et_qualification_code);

        practiceLayout = (RelativeLayout) findViewById(R.id.ll_practice_img);
        practiceImage = (ImageView) findViewById(R.id.iv_practice_img);
        practiceArrow = (ImageView) findViewById(R.id.iv_practice_img_right);
        practiceCodeInput = (EditText) findViewById(R.id.et_practice_code);

        commitButton = (Button) findViewById(R.id.btn_commit_audit);
    }

    @Override
    protected void initData() {
        certTypes = getResources().getStringArray(R.array.yb_certificate_type);
        Intent intent = getIntent();
        isComplete = intent.getBooleanExtra("isComplete", false);
        setTitleWithBack(R.string.professional_certification_title, !isComplete);
        skipView.setVisibility(isComplete ? View.VISIBLE : View.GONE);
        PracticeInfo practiceInfo = (PracticeInfo) intent.getSerializableExtra("practiceBean");
        // Fills the form before the statuses are read; applyDoctorStatus may then lock the fields
        // that were just filled.
        fillForm(practiceInfo);
        doctorStatus = intent.getStringExtra("doctorStatus");
        updateStatus = intent.getStringExtra("updateStatus");

        applyDoctorStatus();
        // Registered here and unregistered in onDestroy.
        registerStatusReceiver();
    }

    @Override
    protected void initListeners() {
        skipView.setOnClickListener(this);
        qualificationImage.setOnClickListener(this);
        practiceImage.setOnClickListener(this);

        certTypeLayout.setOnClickListener(this);
        qualificationLayout.setOnClickListener(this);
        practiceLayout.setOnClickListener(this);
        commitButton.setOnClickListener(this);

        InputWatcher textWatcher = new InputWatcher();
        certCodeInput.addTextChangedListener(textWatcher);
        qualificationCodeInput.addTextChangedListener(textWatcher);
        practiceCodeInput.addTextChangedListener(textWatcher);
    }

    @Override
    public void onClick(View v) {
        if (v == certTypeLayout) {// 证件类型选择
            BottomListDialog listDialog = new BottomListDialog(this, getString(R.string.personal_info_certificate_type_hint), true);
            listDialog.addItems(certTypes);
            // Preselects the earlier choice; certType must be a numeric string here because it is
            // parsed as an int.
            if (!TextUtils.isEmpty(certType))
                listDialog.setSelectedIndex(Integer.parseInt(certType));
            listDialog.setOnItemClickListener(new BottomListDialog.OnSelectListener() {

                @Override
                public void onItemSelected(int position, String text) {
                    // Stores the position as text, e.g. the second entry becomes "1".
                    certType = position + "";
                    certTypeText.setText(text);
                    updateCommitButton();
                }
            });
            listDialog.show();
        } else if (v == qualificationLayout) {// 资质证书图片上传
            PhotoPickerIntent intent = new PhotoPickerIntent(this);
            intent.setPickMode(PickMode.SINGLE);
            // Each certificate uses its own upload path and request code.
            intent.setUploadPath("doctor/qualifications/upload");
            intent.setShowCamera(true);
            startActivityForResult(intent, qualificationRequestCode);
        } else if (v == practiceLayout) {// 执业证图片
            PhotoPickerIntent intent = new PhotoPickerIntent(this);
            intent.setPickMode(PickMode.SINGLE);
            intent.setUploadPath("doctor/practice/upload");
            intent.setShowCamera(true);
            startActivityForResult(intent, practiceRequestCode);
        } else if (v == qualificationImage && !TextUtils.isEmpty(qualificationImageUrl)) {
            PhotoPreviewIntent intent = new PhotoPreviewIntent(this);
            String qualificationUrl = buildFileUrl(qualificationImageUrl, 0);
            intent.setImageUrl(qualificationUrl);
            startActivity(intent);
        } else if (v == practiceImage && !TextUtils.isEmpty(practiceImageUrl)) {
            PhotoPreviewIntent intent = new PhotoPreviewIntent(this);
            String practiceimageurl = buildFileUrl(practiceImageUrl, 1);
            intent.setImageUrl(practiceimageurl);
            startActivity(intent);
        } else if (v == skipView) {
            startActivity(new Intent(this, MyProfileActivity.class));
            this.finish();
        } else if (v == commitButton) {
            // First press in editMode unlocks the fields, relabels the button, leaves editMode and
            // re-checks the form, so the next press submits.
            if (editMode) {
                showLongToast(R.string.please_edit_content_toast);
                setCertificateEditable(true);
                commitButton.setText(R.string.sure_commit);
                editMode = false;
                updateCommitButton();
            } else {
                // Only type "0" is checked as an ID-card number; other types are sent without a
                // format check.
                if ("0".equals(certType)
                        && !Validator.isIdCardNumber(certCodeInput.getText().toString().trim())) {
                    showToast(R.string.cardnumber_format_error_toast);
                    return;
                }
                CertificationRequest request = new CertificationRequest(this);
                request.submitCertification(certType, certCodeInput.getText().toString().trim(),
                        qualificationImageUrl,
                        qualificationCodeInput.getText().toString().trim(), practiceImageUrl,
                        practiceCodeInput.getText().toString().trim());
                request.setCallback(new ApiRequest.ResultCallback<Void>() {

                    @Override
                    public void onError(String error, String message, int errType) {
                        // errType 2001 shows the message and 2002 closes the screen; any other
                        // value is ignored.
                        switch (errType) {
                        case 2001:
                            showToast(message);
                            break;
                        case 2002:
                            finish();
                            break;
                        default:
                            break;
                        }
                    }

                    @Override
                    public void onSuccess(String code, String message, Void result) {
                        showToast(message);
                        // Callers that set isMyProfile get RESULT_OK back; otherwise the profile
                        // screen is opened before closing.
                        boolean isMyProfile = getIntent().getBooleanExtra("isMyProfile", false);
                        if (isMyProfile) {
                            setResult(RESULT_OK);
                        } else {
                            startActivity(new Intent(ProfessionalCertificationActivity.this,
                                    MyProfileActivity.class));
                        }
                        finish();
                    }
                });
                request.executeWithProgress(true);
            }
        }
    }

    /**
     * 自动填写表单
     */
    private void fillForm(PracticeInfo practiceInfo) {
        // A null argument becomes an empty PracticeInfo, which clears the form; the receiver uses
        // this for status "9".
        if (practiceInfo == null)
            practiceInfo = new PracticeInfo();
        certType = practiceInfo.getCerType();
        // Types other than "0" and "1" show an empty label, which keeps commit disabled.
        certTypeText.setText(getCertTypeName(certType));
        String certCode = practiceInfo.getCerCode();
        if (!TextUtils.isEmpty(certCode)) {
            certCodeInput.setText(certCode);
            // Puts the cursor after the filled text.
            certCodeInput.setSelection(certCode.length());
        } else
            certCodeInput.setText("");
        // 资质证书
        qualificationImageUrl = practiceInfo.getQualificationCertificate();
        // The same placeholder is used while loading and on failure, scaled to 100 by 80.
        BitmapUtils.loadImageScaled(qualificationImage, qualificationImageUrl,
                R.drawable.pic_moren, R.drawable.pic_moren, 100, 80);
        qualificationCodeInput.setText(practiceInfo.getQualificationCode());

        // 执业证
        practiceImageUrl = practiceInfo.getPracticeCertificate();
        BitmapUtils.loadImageScaled(practiceImage, practiceImageUrl, R.drawable.pic_moren,
                R.drawable.pic_moren, 100, 80);
        practiceCodeInput.setText(practiceInfo.getPracticeCode());
    }

    /**
     * 根据医生状态设置表单是否可编辑以及提交按钮的状态
     */
    private void applyDoctorStatus() {
        if ("8".equals(doctorStatus) || "10".equals(doctorStatus)) { // 审核中
            setCertificateEditable(false);
            commitButton.setText(R.string.auditing);
            commitButton.setEnabled(false);
        } else if ("4".equals(doctorStatus)) {
            setCertificateEditable(false);
            if (!TextUtils.isEmpty(updateStatus) && updateStatus.equals("1")) {
                commitButton.setText(R.string.auditing);
                commitButton.setEnabled(false);
            } else {
                editMode = true;
                commitButton.setText(R.string.apply_edit);
                commitButton.setEnabled(true);
            }
        } else if ("2".equals(doctorStatus) || "7".equals(doctorStatus)) {
            setCertificateEditable(false);
            commitButton.setText(R.string.apply_edit);
            commitButton.setEnabled(true);
            editMode = true;
        } else if ("3".equals(doctorStatus)) {
            setCertificateEditable(true);
            commitButton.setText(R.string.commint_audit);
            updateCommitButton();
        } else {// 未知
            setCertificateEditable(true);
            commitButton.setText(R.string.commint_audit);
            commitButton.setEnabled(false);
        }
    }

    /**
     * 获取证件类型
     *
     * @param value 0表示身份证，1表示军官证
     */
    public String getCertTypeName(String value) {
        if ("0".equals(value)) {
            return getString(R.string.yb_identity_card);
        } else if ("1".equals(value)) {
            return getString(R.string.yb_officers_card);
        }
        return "";
    }

    /**
     * True gives black text, visible arrows and enabled inputs and picker rows. False gives
     * hint-coloured text and hides the arrows. The two image views are not disabled, so preview
     * still works while locked.
     */
    private void setCertificateEditable(boolean value) {
        int color = getResources().getColor(value ? R.color.yb_black : R.color.yb_hint);
        certTypeText.setTextColor(color);
        certCodeInput.setTextColor(color);
        qualificationCodeInput.setTextColor(color);
        practiceCodeInput.setTextColor(color);
        certTypeLayout.setEnabled(value);
        certCodeInput.setEnabled(value);
        qualificationLayout.setEnabled(value);
        qualificationCodeInput.setEnabled(value);
        practiceLayout.setEnabled(value);
        practiceCodeInput.setEnabled(value);
        int visibility = value ? View.VISIBLE : View.GONE;
        certTypeArrow.setVisibility(visibility); // 证件类型右侧箭头
        qualificationArrow.setVisibility(visibility);// 资质证书右侧箭头
        practiceArrow.setVisibility(visibility);// 执业证右侧箭头
    }

    /**
     * 构造图片路径
     */
    private String buildFileUrl(String fileUrl, int type) {
        // A URL starting with "http" passes unchanged; e.g. "a.jpg" with type 0 becomes the
        // ip_port pref followed by "File/DoctorDownLoad.do?fileName=a.jpg".
        if (!fileUrl.startsWith("http")) {
            if (type == 0) {// 资质证书图片路径
                fileUrl = getPrefs().getString("ip_port")
                        + "File/DoctorDownLoad.do?fileName=" + fileUrl;
            } else {// 执业证图片路径
                fileUrl = getPrefs().getString("ip_port")
                        + "File/DoctorPracticeDownLoad.do?fileName=" + fileUrl;
            }
        }
        return fileUrl;
    }

    /**
     * 表单填写完整时才允许提交
     */
    private void updateCommitButton() {
        // Needs a type label and value, all three numbers after trimming, and both image paths.
        if (!TextUtils.isEmpty(certTypeText.getText().toString().trim())
                && !TextUtils.isEmpty(certType)
                && !TextUtils.isEmpty(certCodeInput.getText().toString().trim())
                && !TextUtils.isEmpty(qualificationCodeInput.getText().toString().trim())
                && !TextUtils.isEmpty(practiceCodeInput.getText().toString().trim())
                && !TextUtils.isEmpty(practiceImageUrl) && !TextUtils.isEmpty(qualificationImageUrl)) {
            commitButton.setEnabled(true);
        } else {
            commitButton.setEnabled(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picker results are ignored.
        if (resultCode == RESULT_OK) {
            if (qualificationRequestCode == requestCode) {
                if (data != null) {
                    ArrayList<String> paths = data.getStringArrayListExtra("select_result");
                    // In select_result, entry 1 is the uploaded server path and entry 0 the local
                    // file; both are passed to loadImage.
                    qualificationImageUrl = paths.get(1);
                    if (!TextUtils.isEmpty(qualificationImageUrl)) {
                        String qualificationUrl = buildFileUrl(qualificationImageUrl, 0);
                        String path = "file://" + paths.get(0);
                        BitmapUtils.loadImage(qualificationImage, qualificationUrl, path);
                    }
                    // Re-checked even when no path came back, so commit is disabled again.
                    updateCommitButton();
                }
            } else if (practiceRequestCode == requestCode) {
                if (data != null) {
                    ArrayList<String> paths = data.getStringArrayListExtra("select_result");
                    practiceImageUrl = paths.get(1);
                    if (!TextUtils.isEmpty(practiceImageUrl)) {
                        String practiceUrl = buildFileUrl(practiceImageUrl, 1);
                        String path = "file://" + paths.get(0);
                        BitmapUtils.loadImage(practiceImage, practiceUrl, path);
                    }
                    updateCommitButton();
                }
            }

        }
    }

    private void registerStatusReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zenvator.doctor.lk.profile.status.change");
        registerReceiver(statusReceiver, intentFilter);
    }

    public BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zenvator.doctor.lk.profile.status.change".equals(action)) {
                String type = intent.getStringExtra("type");
                if (!TextUtils.isEmpty(type)) {
                    // type is comma-separated; e.g. "2,3" reaches "3", sets updateStatus to "1",
                    // calls finish and stops the loop.
                    String[] types = type.split(",");
                    for (String s : types) {
                        if ("0".equals(s)
                                || "3".equals(s)) {
                            // finish() does not return, so the status handling below still runs.
                            ProfessionalCertificationActivity.this.updateStatus ="1";
                            finish();
                            break;
                        }
                    }
                }
                // doctorStatus is replaced even when the extra is missing, and a null value falls
                // to the final branch of applyDoctorStatus.
                doctorStatus = intent.getStringExtra("status");
                if ("3".equals(doctorStatus)) {
                    finish();
                }else if ("9".equals(doctorStatus)) {
                    // Status "9" clears the form.
                    fillForm(null);
                }
                // Applied after every broadcast so the lock state and button match the new status.
                applyDoctorStatus();
            }
        }
    };

    @Override
    protected void onDestroy() {
        if (statusReceiver != null) {
            unregisterReceiver(statusReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The profile screen is started first, then the default back handling closes this one.
        if (isComplete) {
            startActivity(new Intent(this, MyProfileActivity.class));
        }
        super.onBackPressed();
    }
}
