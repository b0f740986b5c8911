/*
 * Shows a read-only page of one patient's profile, taken from the PatientProfile passed as the
 * "userBean" extra. Coded fields (sex, marital status, ID type) map to string resources, and the
 * birthday is formatted through DateUtils. All remaining fields are copied into their text views
 * as they are. The screen makes no requests and sets no listeners.
 */
package com.zenvator.doctor.ui.consult;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.bean.PatientProfile;
import com.zenvator.image.DateUtils;

public class PatientMoreDetailActivity extends YibaoActivity {

    private TextView nameText;
    private TextView sexText;
    private TextView birthdayText;
    private TextView marriageText;
    private TextView nativePlaceText;
    private TextView heightText;
    private TextView weightText;
    private TextView cardTypeText;
    private TextView cardNumberText;
    private TextView provinceText;
    private TextView cityText;
    private TextView areaText;
    private TextView addressText;
    private TextView emailText;
    private TextView pastHistoryText;
    private TextView personalHistoryText;
    private TextView marriageHistoryText;
    private TextView familyHistoryText;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_patient_more_detail;
    }

    @Override
    protected void initViews() {
        setTitleWithBack(R.string.yb_detail_info, true);
        TextView rightTextView = (TextView) findViewById(R.id.tvRight);
        // The shared title bar's right-side action is not used on this screen, so it is hidden.
        rightTextView.setVisibility(View.GONE);
        nameText = (TextView) findViewById(R.id.tv_name);
        sexText = (TextView) findViewById(R.id.tv_sex);
        birthdayText = (TextView) findViewById(R.id.tv_birthday);
        marriageText = (TextView) findViewById(R.id.tv_marriage);
        nativePlaceText = (TextView) findViewById(R.id.tv_nativePlace);
        heightText = (TextView) findViewById(R.id.tv_patientHeight);
        weightText = (TextView) findViewById(R.id.tv_patientWeight);
        cardTypeText = (TextView) findViewById(R.id.tv_cardType);
        cardNumberText = (TextView) findViewById(R.id.tv_cardNumber);
        provinceText = (TextView) findViewById(R.id.tv_province);
        cityText = (TextView) findViewById(R.id.tv_city);
        areaText = (TextView) findViewById(R.id.tv_area);
        addressText = (TextView) findViewById(R.id.tv_detailAddress);
        emailText = (TextView) findViewById(R.id.tv_emailAddress);
        pastHistoryText = (TextView) findViewById(R.id.tv_pastHistory);
        personalHistoryText = (TextView) findViewById(R.id.tv_personHistory);
        marriageHistoryText = (TextView) findViewById(R.id.tv_marriageHistory);
        familyHistoryText = (TextView) findViewById(R.id.tv_familyHistory);
    }

    @Override
    protected void initData() {
        // The extra must be present, because its getters are called without a null check.
        PatientProfile userBean = (PatientProfile) getIntent().getSerializableExtra("userBean");
        nameText.setText(userBean.getPatientName());
        String sex = userBean.getSex();
        // An empty code leaves the view at its layout default. "0" maps to women, and any other
        // non-empty value, such as "1" or "2", maps to man.
        if (!TextUtils.isEmpty(sex)) {
            sexText.setText(sex.equals("0") ? R.string.yb_sex_women : R.string.yb_sex_man);
        }
        String birthday = userBean.getBirthday();
        if (!TextUtils.isEmpty(birthday)) {
            // Only a non-empty birthday is passed to DateUtils.formatDate.
            birthdayText.setText(DateUtils.formatDate(birthday));
        }
        String marriage = userBean.getIsmarry();
        if (!TextUtils.isEmpty(marriage)) {
            // "0" maps to married, and any other non-empty value maps to unmarried.
            marriageText.setText(marriage.equals("0") ? R.string.yb_married : R.string.yb_unmarried);
        }
        String cardType = userBean.getIdentityType();
        if (!TextUtils.isEmpty(cardType)) {
            // "0" maps to identity card, and any other non-empty value maps to officers card.
            cardTypeText.setText(cardType.equals("0") ? R.string.yb_identity_card : R.string.yb_officers_card);
        }
        // These fields are copied without checks. TextView shows a null value as empty text.
        provinceText.setText(userBean.getTprovince());
        cityText.setText(userBean.getTcity());
        areaText.setText(userBean.getTcountries());
        nativePlaceText.setText(userBean.getBirthAddress());
        heightText.setText(userBean.getHeight());
        weightText.setText(userBean.getWeight());
        cardNumberText.setText(userBean.getIdentityCard());
        addressText.setText(userBean.getAddress());
        emailText.setText(userBean.getPatEmail());
        marriageHistoryText.setText(userBean.getObstericalHistory());
        familyHistoryText.setText(userBean.getFamilyHistory());
        pastHistoryText.setText(userBean.getPastHistory());
        personalHistoryText.setText(userBean.getPersionHsitory());
    }

    /**
     * Nothing to wire, since the screen only displays data.
     */
    @Override
    protected void initListeners() {

    }

}
