/*
 * Shows a doctor's profile (avatar, name, sex, birthday and email) from a DoctorInfo2 passed in
 * the launching intent, and lets the user change the avatar, birthday and email. Taps open a photo
 * preview, the photo picker or one of two editor screens for a result. onActivityResult writes
 * what comes back into the views and calls setResult(RESULT_OK), so the screen that opened this
 * page can tell something was edited. A receiver is registered in initData and unregistered in
 * onDestroy; it closes the page when a profile-status broadcast carries status "3".
 */
package com.zenvator.doctor.ui.center;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.bean.DoctorInfo2;
import com.zenvator.image.BitmapUtils;
import com.zenvator.image.DateUtils;
import com.zenvator.image.ValueHelper;
import com.zenvator.photopicker.PickMode;
import com.zenvator.photopicker.intent.PhotoPickerIntent;
import com.zenvator.photopicker.intent.PhotoPreviewIntent;

import java.util.ArrayList;

/**
 * 个人信息详情页
 */
public class BasicInfoActivity extends YibaoActivity implements View.OnClickListener {

    /** 点击初始化头像，弹出照相的requestCode */
    public final int avatarRequestCode = 1;
    /** 原始头像地址 */
    private String originalAvatarUrl = "";
    /** 头像地址 */
    private String avatarUrl = "";
    /** 生日 */
    private String birthday = "";

    /** 头像区域 */
    private RelativeLayout headLayout;
    /** 生日区域 */
    private LinearLayout birthdayLayout;
    /** 电子邮箱区域 */
    private LinearLayout emailLayout;
    //==============================================
    /** 头像 */
    private ImageView avatarView;
    /** 姓名 */
    private TextView nameView;
    /** 性别 */
    private TextView sexView;
    /** 生日 */
    private TextView birthdayView;
    /** 生日箭头 */
    private View birthdayArrow;
    /** 电子邮箱 */
    private TextView emailView;

    //====================================================
    private DoctorInfo2 doctor = null;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_basic_info;
    }

    @Override
    protected void initViews() {
        setTitleWithBack(R.string.title_basic_info, true);
        headLayout = (RelativeLayout) findViewById(R.id.rl_head);
        birthdayLayout = (LinearLayout) findViewById(R.id.ll_birthday);
        emailLayout = (LinearLayout) findViewById(R.id.ll_email);

        avatarView = (ImageView) findViewById(R.id.iv_head);
        nameView = (TextView) findViewById(R.id.tv_name);
        sexView = (TextView) findViewById(R.id.tv_sex);
        birthdayView = (TextView) findViewById(R.id.tv_birthday);
        emailView = (TextView) findViewById(R.id.tv_email);
        birthdayArrow = findViewById(R.id.iv_birthday);
    }

    @Override
    protected void initData() {
        registerStatusReceiver();
        // The caller must put a DoctorInfo2 under "doctor"; bindDoctor dereferences it without a
        // null check.
        doctor = (DoctorInfo2) getIntent().getSerializableExtra("doctor");
        bindDoctor();
    }

    /**
     * Copies the avatar, birthday and email into fields that onClick later reads, then fills the
     * views. It uses view fields assigned in initViews, so those must already be set.
     */
    private void bindDoctor() {
        originalAvatarUrl = doctor.getOriginalAvatar();
        avatarUrl = doctor.getAvatar();
        birthday = doctor.getBirthday();
        String emailAddress = doctor.getDoctorEmail();
        // 图像显示
        if (!TextUtils.isEmpty(avatarUrl)) {
            // The stored avatar value is turned into a loadable path through the preferences
            // helper, keyed by the doctor id. The default-doctor drawable is passed for the case
            // where loading fails.
            String filePath = getPrefs().getDownloadUrl(avatarUrl, doctor.getDoctorId(), 1);
            BitmapUtils.loadImageWithDefault(avatarView, filePath, R.drawable.yb_default_doctor);
        } else {
            // With no avatar, an empty path is loaded with the add-avatar selector, so the view
            // shows an add prompt.
            BitmapUtils.loadImageWithDefault(avatarView, "", R.drawable.btn_add_avatar_selector);
        }
        nameView.setText(doctor.getDoctorName());
        sexView.setText(ValueHelper.genderLabel(this, doctor.getSex()));
        //设置生日
        if (!TextUtils.isEmpty(birthday)) {
            birthdayLayout.setEnabled(false);
            birthdayView.setText(DateUtils.formatDate(birthday));
            birthdayArrow.setVisibility(View.INVISIBLE);
        } else {
            birthdayLayout.setEnabled(true);
            birthdayArrow.setVisibility(View.VISIBLE);
        }
        // When the email is empty, the view keeps whatever text the layout gave it.
        if (!TextUtils.isEmpty(emailAddress)) {
            emailView.setText(emailAddress);
        }
    }

    @Override
    protected void initListeners() {
        avatarView.setOnClickListener(this);
        headLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // If the avatar already has an original-size URL, a tap previews it. Otherwise the tap
        // goes to the same crop-and-upload picker that the head row opens.
        if (v == avatarView) { // 头像编辑
            if (!TextUtils.isEmpty(originalAvatarUrl)) {
                PhotoPreviewIntent intent = new PhotoPreviewIntent(this);
                intent.setPhotoUrl(originalAvatarUrl);
                startActivity(intent);
            } else {
                PhotoPickerIntent intent = new PhotoPickerIntent(this);
                intent.setPickMode(PickMode.CROP);
                intent.setUploadUrl("doctor/head/uploadV2");
                intent.setUploadEnabled(true);
                startActivityForResult(intent, avatarRequestCode);
            }
        } else if (v == headLayout) {// 头像更换
            PhotoPickerIntent intent = new PhotoPickerIntent(this);
            intent.setPickMode(PickMode.CROP);
            intent.setUploadUrl("doctor/head/uploadV2");
            intent.setUploadEnabled(true);
            startActivityForResult(intent, avatarRequestCode);
        } else if (v == birthdayLayout) {//生日
            Intent intent = new Intent(this,
                    EditBirthdayInfoActivity.class);
            intent.putExtra("content", birthday);
            // Request code 2 marks a birthday edit in onActivityResult.
            startActivityForResult(intent, 2);
        } else if(v==emailLayout){
            //邮箱
            Intent intent = new Intent(this,
                    CommonEditInfoActivity.class);
            intent.putExtra("type", "email");
            intent.putExtra("name",getString(R.string.yb_mailbox));
            intent.putExtra("content",emailView.getText().toString());
            // Request code 3 marks an email edit. The current text is passed so the editor opens
            // pre-filled.
            startActivityForResult(intent, 3);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results that carry an intent are handled. Cancelled or empty returns
        // leave the page unchanged.
        if (resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            if (avatarRequestCode == requestCode) {
                // 上传头像后跳转过来
                ArrayList<String> pathList = data.getStringArrayListExtra("select_result");
                avatarUrl = pathList.get(1);
                // 原始头像需要保存，用于点击时查看原图
                originalAvatarUrl = pathList.get(2);
                setResult(RESULT_OK);
                if (!TextUtils.isEmpty(avatarUrl)) {
                    BitmapUtils.loadImage(avatarView, avatarUrl,
                            pathList.get(0));
                    // The new avatar URL is also saved under "userAvatar" in preferences. This
                    // happens only when the URL is non-empty.
                    getPrefs().setString("userAvatar", avatarUrl);
                }
            } else if(3==requestCode){
                setResult(RESULT_OK);
                //修改电子邮箱
                String emailAddress = data.getStringExtra("content");
                // The editor allows an empty email, so this can blank the view.
                emailView.setText(emailAddress);
            } else if(2==requestCode){
                //生日
                setResult(RESULT_OK);
                // The birthday row is disabled again only if a non-empty birthday came back.
                birthday = data.getStringExtra("content");
                if(!TextUtils.isEmpty(birthday)){
                    birthdayLayout.setEnabled(false);
                    birthdayView.setText(birthday);
                    birthdayArrow.setVisibility(View.INVISIBLE);
                } else{
                    birthdayLayout.setEnabled(true);
                    birthdayArrow.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void registerStatusReceiver() {
        // 注册资料状态变化的广播接收器
        IntentFilter filter = new IntentFilter();
        // The same action string is listened for in CommonEditInfoActivity, so one broadcast
        // closes both pages.
        filter.addAction("com.zenvator.doctor.lk.profile.status.change");
        registerReceiver(statusReceiver, filter);
    }

    /**
     * This is a field initializer, so the receiver exists before initData registers it.
     */
    public BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.zenvator.doctor.lk.profile.status.change".equals(intent.getAction())) {
                String status = intent.getStringExtra("status");
                if ("3".equals(status)) {
                    // 状态为"3"时关闭页面
                    finish();
                }
            }
        }
    };

    /**
     * Unregistering pairs with the registration made in initData and runs before the superclass
     * teardown.
     */
    @Override
    protected void onDestroy() {
        // 注销资料状态变化的广播接收器
        if (statusReceiver != null) {
            unregisterReceiver(statusReceiver);
        }
        super.onDestroy();
    }
}
