/*
 * Collects a doctor's profile (name, sex, hospital, department, title and specialities) and
 * submits it. initData loads the saved profile through BaseInfoRequest and fills the form and the
 * id fields. The hospital, speciality and title pickers are separate screens whose answers arrive
 * in onActivityResult, while sex and department are chosen from bottom dialogs. Every change calls
 * refreshSubmitState, which enables submit only when the form is complete. Submission sends the
 * typed name, the ids held in fields, and the speciality text and list; leaving with anything
 * entered asks for confirmation first.
 */
package com.zenvator.doctor.ui.register;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvator.area.AreaBean;
import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.bean.DoctorInfo2;
import com.zenvator.doctor.bean.DoctorTitle;
import com.zenvator.doctor.bean.IcdBean;
import com.zenvator.doctor.bean.PracticeInfo;
import com.zenvator.doctor.request3.HospitalRoomRequest;
import com.zenvator.doctor.request.BaseInfoRequest;
import com.zenvator.doctor.profile.ProfileCompletionRequest;
import com.zenvator.doctor.ui.center.MyPositionActivity;
import com.zenvator.network.ApiRequest;
import com.zenvator.image.ValueHelper;
import com.zenvator.widget.BottomListDialog;
import com.zenvator.widget.MessageDialog;
import com.zenvator.widget.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 完善资料
 */
public class StairCompleteDoctorInfoActivity extends YibaoActivity implements View.OnClickListener {
    private LinearLayout sexLayout;
    private EditText nameInput;
    private TextView sexText;
    private LinearLayout hospitalLayout;
    private TextView hospitalText;
    private LinearLayout roomLayout;
    private TextView roomText;
    private LinearLayout titleLayout;
    private TextView titleText;
    private LinearLayout illnessLayout;
    private TextView illnessText;
    private Button submitButton;

    /**
     * Request codes that onActivityResult uses to tell the hospital, speciality and title pickers
     * apart.
     */
    private final int hospitalRequestCode = 1;
    private final int specialityRequestCode = 2;
    private final int titleRequestCode  = 3;

    private String[] sexOptions;
    private String doctorName;                             // 医生姓名
    /**
     * Department list for the current hospital; emptied when another hospital is chosen and
     * refilled by loadRooms.
     */
    private List<AreaBean> rooms = new ArrayList<>();   // 科室列表
    /**
     * These ids are what submit sends. They start empty and are overwritten from the loaded
     * profile and from each picker.
     */
    private String sexCode = "";
    private String provinceId = "";
    private String cityId = "";
    private String hospitalId = "";
    private String roomId = "";
    private String titleId = "";
    private ArrayList<IcdBean> specialities =new ArrayList<>();
    /**
     * practiceInfo, doctorStatus and updateStatus come from the profile load and are only
     * forwarded to the certification screen after a successful submit.
     */
    private PracticeInfo practiceInfo = null;
    private String doctorStatus = "";
    private String updateStatus = "";

    @Override
    protected void initViews() {
        setTitleWithBack(R.string.activity_personal_info_title, true);
        nameInput = (EditText)findViewById(R.id.et_name);
        sexLayout = (LinearLayout) findViewById(R.id.ll_sex);
        sexText = (TextView)findViewById(R.id.tv_sex);
        hospitalLayout = (LinearLayout) findViewById(R.id.ll_hospital);
        hospitalText = (TextView)findViewById(R.id.tv_hospital);
        roomLayout = (LinearLayout) findViewById(R.id.ll_room);
        roomText = (TextView)findViewById(R.id.tv_room);
        illnessLayout = (LinearLayout) findViewById(R.id.ll_illness);
        illnessText = (TextView)findViewById(R.id.tv_illness);
        titleLayout = (LinearLayout) findViewById(R.id.ll_title);
        titleText = (TextView) findViewById(R.id.tv_title);

        submitButton = (Button)findViewById(R.id.btn_commit);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With any field filled, a confirmation dialog decides: the positive button finishes and
        // the negative one keeps the screen open. The method returns false for every key,
        // including back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {  //如果是返回键
            if(hasInput()){
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                finish();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };
                MessageDialog.showTwoButtons(this, getString(R.string.yb_tips),
                        getString(R.string.complete_doctor_note_content), getString(R.string.yb_cancel),
                        getString(R.string.yb_ok),
                        listener);
            }else{
                finish();
            }
        }
        return false;
    }

    @Override
    protected void initData() {
        // Labels are in index order women, man, matching the sexCode values 0 and 1 that the sex
        // dialog reads and writes.
        sexOptions = new String[]{getString(R.string.yb_women), getString(R.string.yb_man)};
        BaseInfoRequest request = new BaseInfoRequest(this);
        request.setCallback(new ApiRequest.ResultCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(String code, String message, Map<String, Object> result) {
                // The result map carries updateStatus, experts (the speciality list), doctor and
                // practiceBean; the casts assume those types.
                updateStatus = result.get("updateStatus").toString();
                specialities = (ArrayList<IcdBean>)result.get("experts");
                DoctorInfo2 bean = (DoctorInfo2)result.get("doctor");
                practiceInfo = (PracticeInfo)result.get("practiceBean");
                doctorStatus = bean.getStatus();
                // 医生姓名
                String name = bean.getDoctorName();
                if (!TextUtils.isEmpty(name)) {
                    nameInput.setText(name);
                    // Puts the cursor after the loaded name so typing continues from its end.
                    nameInput.setSelection(name.length());
                }
                // 性别
                sexCode = bean.getSex();
                if(!TextUtils.isEmpty(sexCode)) {
                    sexText.setText(ValueHelper.genderLabel(StairCompleteDoctorInfoActivity.this, bean.getSex()));
                }

                // Ids are copied from the profile so a submit without changes sends the stored
                // hospital, department and title.
                provinceId = bean.getProvinceId();
                cityId = bean.getCityId();
                hospitalId = bean.getHospitalId();
                roomId = bean.getRoomId();
                titleId = bean.getDoctorTitle();

                hospitalText.setText(bean.getHospitalName());
                roomText.setText(bean.getRoomName());
                illnessText.setText(bean.getDoctorExports());
                titleText.setText(bean.getDoctorTitleName());

                // 点亮按钮
                refreshSubmitState();
                // 已有科室时预加载该医院的科室列表
                if(!TextUtils.isEmpty(roomId))
                    loadRooms();
            }

            @Override
            public void onError(String code, String message, int requestTag) {
                showToast(message);
            }
        });
        request.executeWithProgress(true);
    }

    @Override
    protected void initListeners() {
        submitButton.setOnClickListener(this);
        hospitalLayout.setOnClickListener(this);
        titleLayout.setOnClickListener(this);
        illnessLayout.setOnClickListener(this);
        roomLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        nameInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                refreshSubmitState();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == sexLayout) {   // 选择性别
            BottomListDialog dialog = new BottomListDialog(this, getString(R.string.personal_info_sex_hint), true);
            dialog.addItems(sexOptions);
            // Preselects the current sex when it is known; the chosen index then becomes the new
            // sexCode.
            if (!TextUtils.isEmpty(sexCode)) {
                dialog.setSelectedIndex(Integer.parseInt(sexCode));
            }
            dialog.setOnItemClickListener(new BottomListDialog.OnSelectListener() {
                @Override
                public void onItemSelected(int index, String label) {
                    sexCode = index + "";
                    sexText.setText(label);
                    refreshSubmitState();
                }
            });
            dialog.show();
        } else if(v == hospitalLayout){
            Intent intent = new Intent(this, SelectAreaActivity.class);
            startActivityForResult(intent, hospitalRequestCode);
        } else if(v == roomLayout){  // 科室
            // Departments depend on the hospital, so none can be picked before a hospital is
            // chosen.
            if(TextUtils.isEmpty(hospitalId)){
                showToast(R.string.please_select_hospital);
                return;
            }

            // With no departments loaded yet, the tap only starts loadRooms; the dialog appears on
            // a later tap once the list has arrived.
            if(rooms.size() > 0) {
                BottomListDialog dialog = new BottomListDialog(this, getString(R.string.personal_info_my_room_hint), true);

                // select stays -1 when roomId matches no listed department, e.g. right after a
                // hospital change cleared it.
                int select = -1;
                for (int i = 0; i < rooms.size(); i++) {
                    String id = rooms.get(i).getAreaId();
                    String name = rooms.get(i).getAreaName();

                    if (id.equals(roomId)) {
                        select = i;
                    }
                    // Each item is added with its department id parsed as an int, so the ids must
                    // be numeric strings.
                    dialog.addItem(Integer.parseInt(id), name);
                }

                dialog.setSelectedIndex(select);
                dialog.setOnItemClickListener(new BottomListDialog.OnSelectListener() {
                    @Override
                    public void onItemSelected(int index, String label) {
                        roomText.setText(label);
                        // The index reported by the dialog is stored, as a string, as the new
                        // roomId.
                        String id = index + "";
                        if (!id.equals(roomId)) {
                            roomId = id;
                        }
                        refreshSubmitState();
                    }
                });
                dialog.show();
            }else {
                loadRooms();
            }
        } else if(v == illnessLayout){
            // Passes the current speciality list and department so the speciality screen can start
            // from them; its answer comes back under select_speciality.
            Intent intent = new Intent(this, AddSpecialityActivity.class);
            intent.putExtra("select_speciality", specialities);
            intent.putExtra("roomId",roomId);
            startActivityForResult(intent, specialityRequestCode);
        } else if (v == titleLayout) {          //选择职称
            // Opens the title list in select mode with the current title id; the chosen
            // DoctorTitle returns as titleBean.
            Intent intent = new Intent(this, MyPositionActivity.class);
            intent.putExtra("title_id", titleId);
            intent.putExtra("isSelect", true);
            startActivityForResult(intent, titleRequestCode);
        } else if (v == submitButton) {
            doctorName = nameInput.getText().toString().trim();
            // The button is only enabled with a non-empty trimmed name, but the check is repeated
            // here before sending.
            if(doctorName.length() <1){
                showToast(R.string.doctor_info_name_too_short_toast);
                return;
            }
            // The profile is sent with the trimmed speciality text as well as the IcdBean list.
            ProfileCompletionRequest request = new ProfileCompletionRequest(this);
            // 保存医生信息
            request.submitProfile(doctorName, sexCode, provinceId, cityId, hospitalId, roomId, titleId,
                    illnessText.getText().toString().trim(),specialities);
            request.setCallback(new ApiRequest.ResultCallback<Void>() {
                @Override
                public void onSuccess(String code, String message, Void result) {
                    // On success the name is saved as userName. The status values loaded at start
                    // go on to the certification screen with isComplete set, and this screen then
                    // closes.
                    getPrefs().setString("userName", doctorName);
                    showToast(message);
                    Intent skip = new Intent(StairCompleteDoctorInfoActivity.this, ProfessionalCertificationActivity.class);
                    skip.putExtra("isComplete", true);
                    skip.putExtra("practiceBean", practiceInfo);
                    skip.putExtra("doctorStatus", doctorStatus);
                    skip.putExtra("updateStatus", updateStatus);
                    startActivity(skip);
                    finish();
                }

                @Override
                public void onError(String code, String message, int requestTag) {
                    showToast(message);
                }
            });
            request.executeWithProgress(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Same confirmation as the back key in onKeyDown; without input, the default back handling
        // runs.
        if(hasInput()){
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            finish();
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }
            };
            MessageDialog.showTwoButtons(this, getString(R.string.yb_tips),
                    getString(R.string.complete_doctor_note_content), getString(R.string.yb_cancel),
                    getString(R.string.yb_ok),
                    listener);
            return;
        }
        super.onBackPressed();
    }

    // 加载所选医院的科室列表
    private void loadRooms(){
        // No hospital id means nothing to load. On success the list is replaced in place, not
        // appended to.
        if(!TextUtils.isEmpty(hospitalId)) {
            HospitalRoomRequest request = new HospitalRoomRequest(this);
            request.setHospitalId(hospitalId);
            request.setCallback(new ApiRequest.ResultCallback<List<AreaBean>>() {
                @Override
                public void onSuccess(String code, String message, List<AreaBean> result) {
                    rooms.clear();
                    rooms.addAll(result);
                }

                @Override
                public void onError(String code, String message, int requestTag) {
                    showToast(message);
                }
            });
            request.executeWithProgress(true);
        }
    }

    // 是否要提示
    private boolean hasInput(){
        // True if any of the six form texts is non-blank; the speciality list itself is not
        // checked.
        return (!TextUtils.isEmpty(nameInput.getText().toString().trim()) ||
                !TextUtils.isEmpty(sexText.getText().toString().trim()) ||
                !TextUtils.isEmpty(hospitalText.getText().toString().trim()) ||
                !TextUtils.isEmpty(roomText.getText().toString().trim())||
                !TextUtils.isEmpty(illnessText.getText().toString().trim()) ||
                !TextUtils.isEmpty(titleText.getText().toString().trim()));
    }

    private void refreshSubmitState(){
        // Needs all six texts non-blank and at least one speciality, e.g. a filled form with an
        // empty speciality list keeps the button disabled.
        if(!TextUtils.isEmpty(nameInput.getText().toString().trim()) &&
                !TextUtils.isEmpty(sexText.getText().toString().trim()) &&
                !TextUtils.isEmpty(hospitalText.getText().toString().trim()) &&
                !TextUtils.isEmpty(roomText.getText().toString().trim()) &&
                !TextUtils.isEmpty(illnessText.getText().toString().trim()) &&
                !TextUtils.isEmpty(titleText.getText().toString().trim()) &&
                specialities.size() >0) {
            submitButton.setEnabled(true);
        }else{
            submitButton.setEnabled(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picking the same hospital again keeps the department. A different hospital replaces
        // province, city and name, clears the department choice and list, and loads the new
        // hospital's departments.
        if (requestCode == hospitalRequestCode && resultCode == RESULT_OK) {
            // The keys read here match those SelectHospitalActivity puts in its result.
            String id = data.getStringExtra("hosId");
            if (!id.equals(hospitalId)) { //说明选中了其他医院
                hospitalId = id;
                provinceId = data.getStringExtra("provinceId");
                cityId = data.getStringExtra("cityId");
                hospitalText.setText(data.getStringExtra("hosName"));
                roomId="";
                rooms.clear();
                roomText.setText("");
                loadRooms();
            }
            refreshSubmitState();
        } else if (requestCode == specialityRequestCode &&
                resultCode == RESULT_OK) {
            specialities.clear();
            specialities = (ArrayList<IcdBean>) data
                    .getSerializableExtra("select_speciality"); // 选定后特长列表
            // Joins the speciality names, each followed by a space, e.g. names A and B show as "A
            // B ". An empty or missing list clears the text.
            StringBuilder stringBuilder = new StringBuilder();
            if(specialities!=null && specialities.size()!=0) {
                for (int i = 0, total = specialities.size(); i < total; i++) {
                    stringBuilder.append(specialities.get(i).getIcdName());
                    stringBuilder.append(" ");
                }
                illnessText.setText(stringBuilder.toString());
            }else {
                illnessText.setText("");
            }

            refreshSubmitState();
        }else if(requestCode == titleRequestCode && resultCode == RESULT_OK){
            // A result without titleBean leaves the title and the button state unchanged.
            DoctorTitle bean = (DoctorTitle) data.getSerializableExtra("titleBean");
            if (bean != null) {
                titleText.setText(bean.getTitleName());
                titleId = bean.getTitleId();
                refreshSubmitState();
            }

        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_stair_complete_doctor_info;
    }

}
