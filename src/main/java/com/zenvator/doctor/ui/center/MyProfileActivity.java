/*
 * Shows and edits the signed-in doctor's profile. initData first shows the cached name and avatar.
 * loadDoctorInfo then fetches the full record with BaseInfoRequest, fills every section and caches
 * the id, name, status and avatar in prefs. Each row opens an editor from onClick, and screens
 * started with a request code return through onActivityResult, which either reloads everything
 * (codes 2 and 5) or patches one field locally (3 and 4). The education title is chosen in a
 * bottom dialog and saved at once with ProfileUpdateRequest, while the doctor status string
 * decides which rows stay editable and a receiver registered in initData and removed in onDestroy
 * reloads on each profile status-change broadcast.
 */
package com.zenvator.doctor.ui.center;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.request.BaseInfoRequest;
import com.zenvator.doctor.bean.DoctorInfo2;
import com.zenvator.doctor.bean.PracticeInfo;
import com.zenvator.doctor.bean.IcdBean;
import com.zenvator.doctor.dialog.RemindCompleteInfoDialog;
import com.zenvator.doctor.profile.ProfileUpdateRequest;
import com.zenvator.doctor.ui.register.AddSpecialityActivity;
import com.zenvator.doctor.ui.register.ProfessionalCertificationActivity;
import com.zenvator.image.BitmapUtils;
import com.zenvator.image.NetworkUtils2;
import com.zenvator.network.ApiRequest;
import com.zenvator.widget.BottomListDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 个人资料
 */
public class MyProfileActivity extends YibaoActivity implements View.OnClickListener {

    //基本信息
    private LinearLayout basicInfoLayout;
    private ImageView headerImage;
    private TextView nameText;
    private ProgressBar goodProgress;
    private ProgressBar normalProgress;
    private ProgressBar badProgress;
    //个人介绍
    private LinearLayout introLayout;
    private TextView introText;
    //有力疾病
    private LinearLayout goodDiseaseLayout;
    private TextView goodDiseaseText;
    private View goodDiseaseArrow;
    //执业机构
    private LinearLayout practiceOrgLayout;
    private TextView hospitalText;
    private TextView roomText;
    private View practiceOrgArrow;
    //门诊职称
    private LinearLayout clinicPositionLayout;
    private TextView clinicPositionText;
    private View clinicPositionArrow;
    //教育职称
    private LinearLayout eduPositionLayout;
    private TextView eduPositionText;
    //执业资质
    private LinearLayout practiceQualificationLayout;
    private TextView practiceQualificationStatusText;


    /**
     * Filled from R.array.yb_teacher_title in initData; the dialog row index is the title id plus
     * one, so id -1 maps to row 0 and the default -2 maps to -1.
     */
    private String[] teacherTitles;
    /**
     * Freshly constructed until loadDoctorInfo replaces it with the server object;
     * BasicInfoActivity and PracticeOrgActivity receive whichever instance is current when the row
     * is tapped.
     */
    private DoctorInfo2 doctor = new DoctorInfo2();
    /**
     * Replaced by the practiceBean entry of each successful load and handed to the certification
     * screen.
     */
    private PracticeInfo practiceInfo = new PracticeInfo();
    //有力疾病集合
    private List<IcdBean> experts = new ArrayList<>();
    //教育职称ID,默认-2
    private String teacherTitleId = "-2";
    //科室ID
    private String roomId = "";
    //医生状态
    private String doctorStatus = "";
    //执业资料更新状态
    private String updateStatus = "";


    @Override
    protected void initViews() {
        setTitleWithBack(R.string.activity_doctorinfo_my_title, true);

        basicInfoLayout = findViewById(R.id.ll_basic_info);
        headerImage = findViewById(R.id.iv_header);
        nameText = findViewById(R.id.tv_name);
        goodProgress = findViewById(R.id.pb_good);
        normalProgress = findViewById(R.id.pb_normal);
        badProgress = findViewById(R.id.pb_bad);

        introLayout = findViewById(R.id.ll_introduction);
        introText = findViewById(R.id.tv_introduction);

        goodDiseaseLayout = findViewById(R.id.ll_good_disease);
        goodDiseaseText = findViewById(R.id.tv_good_disease);
        goodDiseaseArrow = findViewById(R.id.iv_good_disease);

        practiceOrgLayout = findViewById(R.id.ll_practice_org);
        hospitalText = findViewById(R.id.tv_hospital);
        roomText = findViewById(R.id.tv_room);
        practiceOrgArrow = findViewById(R.id.iv_practice_org);

        clinicPositionLayout = findViewById(R.id.ll_clinic_position);
        clinicPositionText = findViewById(R.id.tv_clinic_position);
        clinicPositionArrow = findViewById(R.id.iv_clinic_position);

        eduPositionLayout = findViewById(R.id.ll_edu_position);
        eduPositionText = findViewById(R.id.tv_edu_position);
        practiceQualificationLayout = findViewById(R.id.ll_practice_qualification);
        practiceQualificationStatusText = findViewById(R.id.tv_practice_qualification_status);
    }

    @Override
    protected void initData() {
        // Loaded before any click can open the education-title dialog, which lists exactly these
        // entries.
        teacherTitles = getResources().getStringArray(R.array.yb_teacher_title);
        // Registered before the network check, so even when the screen finishes at once onDestroy
        // still has a registration to undo.
        registerStatusReceiver();
        String avatar = getPrefs().getString("userAvatar");
        String name = getPrefs().getString("userName");
        // The cached name is shown immediately; loadDoctorInfo overwrites it with the server
        // value.
        nameText.setText(name);
        // Without a connection the screen closes instead of showing cached data.
        if (!NetworkUtils2.isNetworkAvailable(this)) {
            showToast(R.string.yb_net_connect_failure_toast);
            finish();
        } else {
            // The cached avatar is shown as a first picture using the id of the not-yet-loaded
            // doctor object; the image is fetched again with the server id once loadDoctorInfo
            // succeeds.
            String realUrl = getPrefs().getDownloadUrl(avatar, doctor.getDoctorId(), 1);
            BitmapUtils.displayImage(headerImage, realUrl, R.drawable.yb_default_doctor);
            loadDoctorInfo();
        }
    }

    @Override
    protected void initListeners() {
        // These seven rows are the only tap targets; updateQualificationState can disable three of
        // them, and a disabled view no longer delivers clicks.
        basicInfoLayout.setOnClickListener(this);
        introLayout.setOnClickListener(this);
        goodDiseaseLayout.setOnClickListener(this);
        practiceOrgLayout.setOnClickListener(this);
        clinicPositionLayout.setOnClickListener(this);
        eduPositionLayout.setOnClickListener(this);
        practiceQualificationLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity, and the request codes 2 to 5 used here must match the
        // cases in onActivityResult.
        if (view == basicInfoLayout) {
            Intent intent = new Intent(this, BasicInfoActivity.class);
            intent.putExtra("doctor", doctor);
            startActivityForResult(intent, 2);
        } else if (view == introLayout) {
            Intent intent = new Intent(this, CommonEditInfoActivity.class);
            intent.putExtra("type", "doctorDescription");
            intent.putExtra("name", getString(R.string.personal_info_introduct_specialty_label));
            intent.putExtra("content", doctor.getDoctorDescription());
            startActivityForResult(intent, 3);
        } else if (view == goodDiseaseLayout) {
            Intent intent = new Intent(this, AddSpecialityActivity.class);
            // The current list is sent as Serializable, and the selection comes back under the
            // same key for request 4.
            intent.putExtra("select_speciality", (Serializable) experts);
            intent.putExtra("roomId", roomId);
            intent.putExtra("isUpload", true);
            startActivityForResult(intent, 4);
        } else if (view == practiceOrgLayout) {
            // Started without a request code, so returning from the organisation or clinic-title
            // screen does not pass through onActivityResult; these rows refresh only on a later
            // loadDoctorInfo, for example from the status broadcast.
            Intent intent = new Intent(this, PracticeOrgActivity.class);
            intent.putExtra("doctorInfo", doctor);
            startActivity(intent);
        } else if (view == clinicPositionLayout) {
            Intent intent = new Intent(this, MyPositionActivity.class);
            intent.putExtra("title_id", doctor.getDoctorTitle());
            startActivity(intent);
        } else if (view == eduPositionLayout) {
            final BottomListDialog dialog = new BottomListDialog(this, getString(R.string.personal_info_edu_clinic_professional_hint), true);
            dialog.addItems(teacherTitles);
            // The title id is shifted by one into a row index: id 0 selects row 1 and the default
            // -2 gives -1. Integer.parseInt throws if the stored teacherTitle is not numeric text.
            dialog.setSelectedIndex(Integer.parseInt(teacherTitleId) + 1);
            dialog.setOnItemClickListener(new BottomListDialog.OnSelectListener() {
                @Override
                public void onItemSelected(int position, final String content) {
                    // Reverse of the shift above: tapping row 3 stores id "2". The id is changed
                    // before the request, so it stays changed even if the update fails, while the
                    // label changes only on success.
                    teacherTitleId = position - 1 + "";
                    //在线更新
                    ProfileUpdateRequest request = new ProfileUpdateRequest(MyProfileActivity.this);
                    request.setTeacherTitle(teacherTitleId);
                    request.setCallback(new ApiRequest.ResultCallback<Void>() {
                        @Override
                        public void onSuccess(String tag, String message, Void result) {
                            eduPositionText.setText(content);
                            showLongToast(message);
                        }

                        @Override
                        public void onError(String tag, String message, int status) {
                            // Status 2001 shows the server message and 2002 closes the screen; any
                            // other status is ignored silently.
                            switch (status) {
                                case 2001:
                                    showLongToast(message);
                                    break;
                                case 2002:
                                    finish();
                                    break;
                            }
                        }
                    });
                    request.executeWithProgress(true);
                }
            });
            dialog.show();
        } else if (view == practiceQualificationLayout) {
            Intent intent = new Intent(this, ProfessionalCertificationActivity.class);
            // Passes the current qualification data and both status strings; a RESULT_OK return
            // with code 5 triggers a full reload.
            intent.putExtra("isMyProfile", true);
            intent.putExtra("practiceBean", practiceInfo);
            intent.putExtra("doctorStatus", doctorStatus);
            intent.putExtra("updateStatus", updateStatus);
            startActivityForResult(intent, 5);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled returns are ignored, so nothing changes unless the child screen set RESULT_OK.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 2: //修改基本信息
            case 5: //修改执业资质
                // Basic info and qualification edits can touch many fields, so the whole record is
                // fetched again.
                loadDoctorInfo();
                break;
            case 3: //修改个人特长
                if (data != null) {
                    // Only the description changes, so it is patched locally without a reload; a
                    // missing extra gives null, which TextView shows as empty text.
                    doctor.setDoctorDescription(data.getStringExtra("content"));
                    introText.setText(data.getStringExtra("content"));
                }
                break;
            case 4: //添加特长
                if (data != null) {
                    // The old list is emptied before the reference is swapped for the returned
                    // one; if the extra is missing, experts becomes null and the check below
                    // blanks the label.
                    experts.clear();
                    experts = (List<IcdBean>) data.getSerializableExtra("select_speciality");
                    //设置值
                    StringBuilder builder = new StringBuilder();
                    if (null != experts && experts.size() != 0) {
                        int len = experts.size();
                        // Each name is followed by a space, so names A and B become "A B " with a
                        // trailing space.
                        for (int i = 0; i < len; ++i) {
                            builder.append(experts.get(i).getIcdName());
                            builder.append(" ");
                        }
                        //设置值
                        goodDiseaseText.setText(builder.toString());
                    } else {
                        goodDiseaseText.setText("");
                    }

                }
                break;
            default:
                break;
        }
    }

    //获取医生信息
    private void loadDoctorInfo() {
        // Shared refresh used by initData, onActivityResult and the broadcast receiver; onSuccess
        // rewrites every cached field, the prefs and all rows.
        BaseInfoRequest request = new BaseInfoRequest(this);
        request.setCallback(new ApiRequest.ResultCallback<Map<String, Object>>() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(String tag, String message, Map<String, Object> result) {
                //更新状态
                updateStatus = result.get("updateStatus").toString();
                //有利疾病
                experts = (List<IcdBean>) result.get("experts");
                doctor = (DoctorInfo2) result.get("doctor");
                practiceInfo = (PracticeInfo) result.get("practiceBean");
                //科室ID
                roomId = doctor.getRoomId();
                doctorStatus = doctor.getStatus();
                // finish only schedules closing, so the rest of this method still runs and still
                // writes the prefs below.
                if ("1".equals(doctorStatus) || "3".equals(doctorStatus)) {
                    finish();
                }
                //医生姓名
                nameText.setText(doctor.getDoctorName());
                String avatarName = doctor.getAvatar();
                //保存头像
                getPrefs().saveAvatar(doctor.getDoctorId(), avatarName);
                //保存医生id和姓名到本地
                getPrefs().setString("userId", doctor.getDoctorId());
                getPrefs().setString("userName", doctor.getDoctorName());
                //保存医生状态
                getPrefs().setString("userStatus", doctorStatus);
                // The avatar URL is rebuilt with the server id now that the real record is known.
                String realUrl = getPrefs().getDownloadUrl(avatarName, doctor.getDoctorId(), 1);
                BitmapUtils.displayImage(headerImage, realUrl, R.drawable.yb_default_doctor);
                //刷新执业资质状态
                updateQualificationState(doctorStatus);
                // Each rate string becomes a float and is scaled by 100 with truncation: "0.356"
                // gives progress 35, and an empty rate gives 0.
                Float goodWidth = parseRate(doctor.getPositive());
                Float middleWidth = parseRate(doctor.getModerate());
                Float badWidth = parseRate(doctor.getNegative());
                goodProgress.setProgress((int) (goodWidth * 100));
                normalProgress.setProgress((int) (middleWidth * 100));
                badProgress.setProgress((int) (badWidth * 100));
                String doctorTeacherTitleTemp = doctor.getTeacherTitle();
                // An empty title falls back to -2, the same default that the dialog's plus-one
                // offset turns into row -1.
                teacherTitleId = TextUtils.isEmpty(doctorTeacherTitleTemp) ? "-2" : doctorTeacherTitleTemp;
                //医院名
                hospitalText.setText(doctor.getHospitalName());
                //科室
                roomText.setText(doctor.getRoomName());
                // Missing values clear their rows, so text from an earlier load cannot linger.
                setTextOrEmpty(doctor.getDoctorTitleName(), clinicPositionText);
                setTextOrEmpty(doctor.getTeacherTitleName(), eduPositionText);
                setTextOrEmpty(doctor.getDoctorDescription(), introText);
                setTextOrEmpty(doctor.getDoctorExports(), goodDiseaseText);
            }

            @Override
            public void onError(String tag, String message, int status) {
                switch (status) {
                    case 2001:
                        showToast(message);
                        break;
                    case 2007:
                        // For 2007 the message text is taken as the status; "1" or "3" shows the
                        // completion reminder and closes the screen when it is dismissed, and
                        // other values leave the screen as it is.
                        doctorStatus = message;
                        if ("1".equals(doctorStatus) || "3".equals(doctorStatus)) {
                            RemindCompleteInfoDialog.displayWithListener(MyProfileActivity.this, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            });
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        request.executeWithProgress(true);
    }

    //内容为空时清空文本
    private void setTextOrEmpty(String desc, TextView textView) {
        // Null and empty strings both clear the view.
        if (TextUtils.isEmpty(desc)) {
            textView.setText("");
        } else {
            textView.setText(desc);
        }
    }

    //解析比例
    private Float parseRate(String rate) {
        // Null or empty gives 0; any other text must parse as a float, or Float.valueOf throws
        // NumberFormatException.
        if (TextUtils.isEmpty(rate)) {
            return 0f;
        } else {
            return Float.valueOf(rate);
        }
    }

    //刷新执业资质状态
    private void updateQualificationState(String status) {
        // Branches are tested in order and the first match wins. Each sets the three editable rows
        // and their arrows together, plus the badge background and label. Statuses 0, 1, 3 and 8
        // lock the rows, while 2, 4, 9 and 10 unlock them. Any other value leaves the previous
        // state untouched.
        if ("0".equals(status)) {
            goodDiseaseLayout.setEnabled(false);
            practiceOrgLayout.setEnabled(false);
            clinicPositionLayout.setEnabled(false);
            goodDiseaseArrow.setVisibility(View.GONE);
            practiceOrgArrow.setVisibility(View.GONE);
            clinicPositionArrow.setVisibility(View.GONE);
            practiceQualificationStatusText.setBackgroundResource(R.drawable.icon_red_ellipse_bg);
            practiceQualificationStatusText.setText(R.string.qualification_status_1);
        } else if ("2".equals(status) || "7".equals(doctorStatus)) {
            goodDiseaseLayout.setEnabled(true);
            practiceOrgLayout.setEnabled(true);
            clinicPositionLayout.setEnabled(true);
            goodDiseaseArrow.setVisibility(View.VISIBLE);
            practiceOrgArrow.setVisibility(View.VISIBLE);
            clinicPositionArrow.setVisibility(View.VISIBLE);
            practiceQualificationStatusText.setBackgroundResource(R.drawable.icon_blue_ellipse_bg);
            practiceQualificationStatusText.setText(R.string.qualification_status_3);
        } else if ("4".equals(status)) {
            goodDiseaseLayout.setEnabled(true);
            practiceOrgLayout.setEnabled(true);
            clinicPositionLayout.setEnabled(true);
            goodDiseaseArrow.setVisibility(View.VISIBLE);
            practiceOrgArrow.setVisibility(View.VISIBLE);
            clinicPositionArrow.setVisibility(View.VISIBLE);
            // For status 4 the badge also depends on updateStatus from the last load: "1" gives
            // the red badge with qualification_status_2, anything else the blue badge with
            // qualification_status_3.
            if (!TextUtils.isEmpty(updateStatus) && updateStatus.equals("1")) {
                practiceQualificationStatusText.setBackgroundResource(R.drawable.icon_red_ellipse_bg);
                practiceQualificationStatusText.setText(R.string.qualification_status_2);
            } else {
                practiceQualificationStatusText.setBackgroundResource(R.drawable.icon_blue_ellipse_bg);
                practiceQualificationStatusText.setText(R.string.qualification_status_3);
            }
        } else if ("1".equals(status) || "3".equals(status)) {
            goodDiseaseLayout.setEnabled(false);
            practiceOrgLayout.setEnabled(false);
            clinicPositionLayout.setEnabled(false);
            goodDiseaseArrow.setVisibility(View.GONE);
            practiceOrgArrow.setVisibility(View.GONE);
            clinicPositionArrow.setVisibility(View.GONE);
            practiceQualificationStatusText.setBackgroundResource(R.drawable.icon_red_ellipse_bg);
            practiceQualificationStatusText.setText(R.string.qualification_status_1);
        } else if ("8".equals(status)) {
            goodDiseaseLayout.setEnabled(false);
            practiceOrgLayout.setEnabled(false);
            clinicPositionLayout.setEnabled(false);
            goodDiseaseArrow.setVisibility(View.GONE);
            practiceOrgArrow.setVisibility(View.GONE);
            clinicPositionArrow.setVisibility(View.GONE);
            practiceQualificationStatusText.setBackgroundResource(R.drawable.icon_red_ellipse_bg);
            practiceQualificationStatusText.setText(R.string.qualification_status_2);
        } else if ("9".equals(status)) {
            goodDiseaseLayout.setEnabled(true);
            practiceOrgLayout.setEnabled(true);
            clinicPositionLayout.setEnabled(true);
            goodDiseaseArrow.setVisibility(View.VISIBLE);
            practiceOrgArrow.setVisibility(View.VISIBLE);
            clinicPositionArrow.setVisibility(View.VISIBLE);
            practiceQualificationStatusText.setBackgroundResource(R.drawable.icon_red_ellipse_bg);
            practiceQualificationStatusText.setText(R.string.qualification_status_1);
        } else if ("10".equals(status)) {
            goodDiseaseLayout.setEnabled(true);
            practiceOrgLayout.setEnabled(true);
            clinicPositionLayout.setEnabled(true);
            goodDiseaseArrow.setVisibility(View.VISIBLE);
            practiceOrgArrow.setVisibility(View.VISIBLE);
            clinicPositionArrow.setVisibility(View.VISIBLE);
            practiceQualificationStatusText.setBackgroundResource(R.drawable.icon_red_ellipse_bg);
            practiceQualificationStatusText.setText(R.string.qualification_status_2);
        }
    }

    //注册资料状态变化广播
    private void registerStatusReceiver() {
        //设置广播过滤器,过滤出自己需要的广播
        IntentFilter IntentFilter = new IntentFilter();
        //监听资料状态变化
        IntentFilter.addAction("com.zenvator.doctor.lk.profile.status.change");
        //注册广播
        registerReceiver(statusReceiver, IntentFilter);
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in initData; unregistering a receiver that was never
        // registered would throw IllegalArgumentException.
        if (statusReceiver != null) {
            unregisterReceiver(statusReceiver);
        }
        super.onDestroy();
    }

    //广播事件监听
    public BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the profile status-change action triggers a reload; any other intent is
            // ignored.
            if (null == intent) {
                return;
            }
            if ("com.zenvator.doctor.lk.profile.status.change".equals(intent.getAction())) {
                //状态变化后重新加载
                loadDoctorInfo();
            }
        }

    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_profile;
    }
}
