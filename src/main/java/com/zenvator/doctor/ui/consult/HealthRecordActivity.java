/*
 * Shows one patient's electronic medical record: a header with name, sex, age and avatar, the drug
 * allergy and current diagnosis rows, the latest consultation advice, and four tabs of record
 * files. initViews wires each tab. initData reads patient_id from the launching Intent, loads the
 * first tab and the patient health data, and each response fills its own views. The tab strip
 * exists twice, once in the content and once in a floating header that updateHeaderPosition pins
 * to the top while scrolling, and both copies call loadTab. Opening a record starts
 * HealthRecordDetailActivity for a result, which makes this screen reload the tab that the detail
 * screen reports back.
 */
package com.zenvator.doctor.ui.consult;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvator.custom.CustomBorderTextActivity;
import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.request2.PatientFileListRequest;
import com.zenvator.doctor.request2.PatientHealthRequest;
import com.zenvator.doctor.bean.ConsultRecord;
import com.zenvator.doctor.bean.HealthRecord;
import com.zenvator.doctor.bean.PatientProfile;
import com.zenvator.doctor.ui.adapter.MedicalRecordAdapter;
import com.zenvator.image.BitmapUtils;
import com.zenvator.image.DateUtils;
import com.zenvator.image.NetworkUtils2;
import com.zenvator.network.ApiRequest;
import com.zenvator.photopicker.intent.PhotoPreviewIntent;
import com.zenvator.widget.MyScrollView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 电子病例
 */

public class HealthRecordActivity extends YibaoActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Parallel to tabTitleIds: position i in both arrays belongs to tab i, which is also the index
     * passed to loadTab and kept as recorderType.
     */
    private static final int[] tabContainerIds = {R.id.llMedicalHistory, R.id.llChemicalCheck, R.id.llImagePathologic, R.id.llByOtherCheck};

    /**
     * Title view ids, looked up once inside fragmentItemLayout and once inside
     * fragmentHeaderLayout, so each tab has two clickable titles that share one selected state.
     */
    private static final int[] tabTitleIds = {R.id.tvPatientMedicalHistory, R.id.tvPatientChemicalCheck, R.id.tvPatientImagePathologic, R.id.tvPatientOtherCheck};

    private MyScrollView scrollView;

    // 标题部分
    private ImageView patientIcon;
    private TextView patientName;
    private TextView patientSex;
    private TextView patientAge;
    private TextView moreInfoButton;
    // 过敏史 和 现病史
    private LinearLayout allergyLayout;
    private TextView allergyText;
    private LinearLayout currentLayout;
    private TextView currentText;
    // 咨询建议
    private LinearLayout advisoryHeaderLayout;
    private TextView advisoryMoreButton;
    private View noAdvisoryLayout;

    private LinearLayout advisoryInfoLayout;
    private TextView advisoryTypeText;
    private TextView advisoryTimeText;
    private TextView advisoryNameText;
    private TextView advisoryContentText;

    private LinearLayout fragmentItemLayout;
    private LinearLayout fragmentHeaderLayout;

    /**
     * One entry per tab, filled in initViews; its length follows tabContainerIds.
     */
    private TabViews[] tabViews = new TabViews[tabContainerIds.length];

    /**
     * Starts empty rather than null, so map lookups made before the health data arrives return
     * null instead of throwing; the 'patient' map of the response replaces it whole.
     */
    private Map<String, String> patientInfo = new HashMap<>();
    /**
     * Stays empty until showPatientInfo runs, which keeps the avatar preview in onClick from
     * opening before loading.
     */
    private String avatarUrl = "";
    /**
     * Index of the tab shown last by loadTab; it is sent to the detail screen so that screen can
     * report which tab to refresh.
     */
    private int recorderType;
    private String patientId = "";
    /**
     * Replaced by the response list; an empty list hides the advice block and blocks opening
     * ConsultAdviceActivity.
     */
    private List<ConsultRecord> adviceList = new ArrayList<>();

    /**
     * Keeps the tab header pinned: it sits at its own place until the scroll offset passes that
     * place, then it follows the offset. Example: with fragmentItemLayout top at 600, y = 200
     * places the header at 600, and y = 900 places it at 900, the top edge of the visible area.
     * The header keeps its measured width and height; only its vertical position changes.
     */
    public void updateHeaderPosition(int y) {
        int top = Math.max(y, fragmentItemLayout.getTop());
        fragmentHeaderLayout.layout(0, top, fragmentHeaderLayout.getWidth(), top + fragmentHeaderLayout.getHeight());
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_health_record;
    }

    @Override
    protected void initViews() {
        setTitleWithBack(R.string.activity_electronic_medical_title, true);
        scrollView = (MyScrollView) findViewById(R.id.scrollView);

        patientIcon = (ImageView) findViewById(R.id.imgPatientIcon);
        patientName = (TextView) findViewById(R.id.tvPatientName);
        patientSex = (TextView) findViewById(R.id.tvPatientSex);
        patientAge = (TextView) findViewById(R.id.tvPatientAge);
        moreInfoButton = (TextView) findViewById(R.id.btn_more_info);


        allergyLayout = (LinearLayout) findViewById(R.id.layoutPatientAllergy);
        allergyText = (TextView) findViewById(R.id.tvPatientAllergy);

        currentLayout = (LinearLayout) findViewById(R.id.layoutPatientCurrent);
        currentText = (TextView) findViewById(R.id.tvPatientCurrent);

        advisoryHeaderLayout = (LinearLayout) findViewById(R.id.layoutAdvisoryOpinionHeader);
        advisoryMoreButton = (TextView) findViewById(R.id.btnAdvisoryOpinionMore);
        noAdvisoryLayout = findViewById(R.id.layoutNoAdvisoryOpinion);

        advisoryInfoLayout = (LinearLayout) findViewById(R.id.layoutAdvisoryOpinionInfo);
        advisoryTypeText = (TextView) advisoryInfoLayout.findViewById(R.id.tvElectronicMedicalType);
        advisoryTimeText = (TextView) advisoryInfoLayout.findViewById(R.id.tvElectronicMedicalTime);
        advisoryNameText = (TextView) advisoryInfoLayout.findViewById(R.id.tvElectronicMedicalName);
        advisoryContentText = (TextView) advisoryInfoLayout.findViewById(R.id.tvElectronicMedicalText);

        fragmentItemLayout = (LinearLayout) findViewById(R.id.layoutFragmentItem);
        fragmentHeaderLayout = (LinearLayout) findViewById(R.id.layoutFragmentItemHeader);

        // Each tab gets its own list, adapter and empty view, found inside that tab's container
        // because all four containers use the same child ids.
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i] = new TabViews();
            tabViews[i].titleView = (TextView) fragmentItemLayout.findViewById(tabTitleIds[i]);
            tabViews[i].headerTitleView = (TextView) fragmentHeaderLayout.findViewById(tabTitleIds[i]);

            tabViews[i].tabContent = findViewById(tabContainerIds[i]);
            tabViews[i].listView = (ListView) tabViews[i].tabContent.findViewById(R.id.lv);
            tabViews[i].listView.setEmptyView(tabViews[i].tabContent.findViewById(R.id.empty));
            tabViews[i].adapter = new MedicalRecordAdapter(this);
            tabViews[i].listView.setAdapter(tabViews[i].adapter);
            // Copied into a final local so the anonymous listener captures this iteration's index
            // rather than the loop variable.
            final int index = i;
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadTab(index, true);
                }
            };
            // Both title copies share one listener, so tapping either selects the same tab and
            // reloads it with a progress indicator.
            tabViews[i].titleView.setOnClickListener(listener);
            tabViews[i].headerTitleView.setOnClickListener(listener);
            // All four lists share onItemClick, which reads the clicked record from the adapter of
            // whichever list was tapped.
            tabViews[i].listView.setOnItemClickListener(this);
        }
    }

    @Override
    protected void initData() {
        // Read before any request, because both loaders send patientId; loadPatientHealth refuses
        // to run when it is missing or empty.
        patientId = getIntent().getStringExtra("patient_id");
        // The first tab loads without a progress indicator, while the health request right after
        // it shows one.
        loadTab(0, false);
        loadPatientHealth();
    }


    @Override
    protected void initListeners() {
        patientIcon.setOnClickListener(this);
        moreInfoButton.setOnClickListener(this);
        allergyLayout.setOnClickListener(this);
        currentLayout.setOnClickListener(this);
        advisoryHeaderLayout.setOnClickListener(this);
        // Scrolling moves the pinned header to the new offset.
        scrollView.setOnScrollListener(new MyScrollView.ScrollListener() {
            @Override
            public void onScroll(int x, int y, int oldX, int oldY) {
                updateHeaderPosition(y);
            }
        });
        // A layout pass puts the header back where the layout file places it, so after every
        // global layout the pinned position is applied again from the current scroll offset.
        findViewById(R.id.parent_layout).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateHeaderPosition(scrollView.getScrollY());
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The avatar preview opens only once a non-empty avatar path has been loaded;
        // getPrefs().getDownloadUrl turns the stored path into a full address.
        if (v == patientIcon) {
            if (!TextUtils.isEmpty(avatarUrl)) {
                PhotoPreviewIntent intent = new PhotoPreviewIntent(this);
                intent.setPhotoPath(getPrefs().getDownloadUrl(avatarUrl, "", 0));
                startActivity(intent);
            }
        } else if (v == advisoryHeaderLayout) {
            // showPatientInfo also disables the header when the list is empty; this check covers
            // taps made before any data has arrived, while the list is still the initial empty
            // one.
            if (!adviceList.isEmpty()) {
                Intent intent = new Intent(v.getContext(), ConsultAdviceActivity.class);
                intent.putExtra("length", adviceList.size());
                // Passes the whole list as one Serializable extra together with its size.
                intent.putExtra("adviceList", (Serializable) adviceList);
                startActivity(intent);
            }
        } else if (v == moreInfoButton) {
            // Copies each known key from the patient map into a PatientProfile; a key absent from
            // the response leaves that property null.
            Intent intent = new Intent(v.getContext(), PatientMoreDetailActivity.class);
            PatientProfile patientProfile = new PatientProfile();
            if (patientInfo != null) {
                patientProfile.setPatientName(patientInfo.get("patName"));
                patientProfile.setSex(patientInfo.get("patSex"));
                patientProfile.setBirthday(patientInfo.get("patBirthday"));
                patientProfile.setIsmarry(patientInfo.get("ismarry"));
                patientProfile.setBirthAddress(patientInfo.get("birthAddress"));
                patientProfile.setHeight(patientInfo.get("height"));
                patientProfile.setWeight(patientInfo.get("weight"));
                patientProfile.setIdentityType(patientInfo.get("identityType"));
                patientProfile.setIdentityCard(patientInfo.get("identityCard"));
                patientProfile.setProvince(patientInfo.get("province"));
                patientProfile.setCity(patientInfo.get("city"));
                patientProfile.setArea(patientInfo.get("area"));
                patientProfile.setAddress(patientInfo.get("address"));
                patientProfile.setPatEmail(patientInfo.get("patEmail"));
                patientProfile.setObstericalHistory(patientInfo.get("obstericalHistory"));
                patientProfile.setFamilyHistory(patientInfo.get("familyHistory"));
                patientProfile.setPastHistory(patientInfo.get("pastHistory"));
                patientProfile.setPersionHsitory(patientInfo.get("persionHsitory"));

                patientProfile.setTcity(patientInfo.get("tcity"));
                patientProfile.setTprovince(patientInfo.get("tprovince"));
                patientProfile.setTcountries(patientInfo.get("tcountries"));
            }
            intent.putExtra("userBean", patientProfile);
            startActivity(intent);

        } else if (v == allergyLayout) {
            // The allergy and current-diagnosis rows both open the same bordered text screen,
            // differing only in title, hint and the map key whose text is shown.
            Intent intent = new Intent(v.getContext(), CustomBorderTextActivity.class);
            intent.putExtra("title", getString(R.string.drug_allergy));
            intent.putExtra("hint", getString(R.string.allergy_hint));
            intent.putExtra("content", patientInfo.get("drugAllergy"));
            startActivity(intent);
        } else if (v == currentLayout) {
            Intent intent = new Intent(v.getContext(), CustomBorderTextActivity.class);
            intent.putExtra("title", getString(R.string.past_diagnosis));
            intent.putExtra("hint", getString(R.string.past_diagnosis_hint));
            intent.putExtra("content", patientInfo.get("currentResult"));
            startActivity(intent);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a network connection only a toast is shown and the detail screen is not opened.
        if (!NetworkUtils2.isNetworkConnected(this)) {
            showToast(R.string.yb_net_connect_failure_toast);
            return;
        }
        HealthRecord item = (HealthRecord) parent.getAdapter().getItem(position);
        Intent intent = new Intent(this, HealthRecordDetailActivity.class);
        intent.putExtra("patientId", patientId);
        intent.putExtra("id", item.getId());
        intent.putExtra("title", item.getFileName());
        intent.putExtra("recorderType", recorderType);
        // onActivityResult matches request code 100 to refresh the list after the detail screen
        // reports a deleted record.
        startActivityForResult(intent, 100);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The detail screen returns RESULT_OK when the record turned out to be deleted, along with
        // the record's recorderType; that tab is selected and reloaded, falling back to tab 0 if
        // the extra is missing.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            loadTab(data.getIntExtra("recorderType", 0), true);
        }
    }

    /**
     * Selects tab index, shows only its container, and replaces that tab's list with the records
     * fetched for patientId. The callback writes into the captured index, so a response always
     * lands in the tab that requested it, even if another tab has been selected meanwhile.
     */
    private void loadTab(final int index, boolean showProgress) {
        recorderType = index;
        // Four iterations, one per tab in tabViews.
        for (int i = 0; i < 4; i++) {
            boolean selected = i == index;
            tabViews[i].titleView.setSelected(selected);
            tabViews[i].headerTitleView.setSelected(selected);
            tabViews[i].tabContent.setVisibility(selected ? View.VISIBLE : View.GONE);
        }

        // The tab index is passed to the request, so each tab fetches its own category of files.
        PatientFileListRequest request = new PatientFileListRequest(this, index);
        request.requestRecords(patientId);
        request.setCallback(new ApiRequest.ResultCallback<List<HealthRecord>>() {
            @Override
            public void onError(String action, String result, int code) {
                showToast(result);
            }

            @Override
            public void onSuccess(String action, String result, List<HealthRecord> data) {
                // Clearing first makes a reload replace the list instead of appending duplicates.
                tabViews[index].adapter.clear();
                tabViews[index].adapter.addAll(data);
            }
        });
        request.executeWithProgress(showProgress);
    }

    /**
     * Fetches the patient profile and the consultation advice list in one request and hands both
     * to showPatientInfo.
     */
    private void loadPatientHealth() {
        if (TextUtils.isEmpty(patientId)) {
            showToast(R.string.get_healthy_message_failure);
            return;
        }
        PatientHealthRequest request = new PatientHealthRequest(this);
        request.setParams(patientId);
        request.setCallback(new ApiRequest.ResultCallback<Map<String, Object>>() {
            @Override
            public void onError(String action, String result, int code) {
                showToast(result);
            }

            @Override
            public void onSuccess(String action, String result, Map<String, Object> data) {
                // Both fields are replaced together before showPatientInfo, which reads them.
                patientInfo = (Map<String, String>) data.get("patient");
                adviceList = (List<ConsultRecord>) data.get("adviceList");
                showPatientInfo();
            }
        });
        request.executeWithProgress(true);
    }

    /**
     * Fills the header, the allergy and current-diagnosis rows and the advice block from
     * patientInfo and adviceList. Age and sex are set only when present, so empty values leave
     * those views as they were.
     */
    private void showPatientInfo() {
        patientName.setText(patientInfo.get("patName"));
        String age = patientInfo.get("patAge");

        if (!TextUtils.isEmpty(age)) {
            patientAge.setText(age + getString(R.string.yb_age));
        }
        String sex = patientInfo.get("patSex");
        if (!TextUtils.isEmpty(sex)) {
            // '0' maps to female; any other non-empty value maps to male.
            patientSex.setText(getString("0".equals(sex) ? R.string.yb_sex_women : R.string.yb_sex_man));
        }
        avatarUrl = patientInfo.get("avatar");
        // The avatar path is also saved under patientId in preferences before the image loads, and
        // a default picture is used when there is none.
        getPrefs().saveAvatar(patientId, avatarUrl);
        BitmapUtils.loadImageWithDefault(patientIcon, avatarUrl, R.drawable.yb_default_patient);

        allergyText.setText(patientInfo.get("drugAllergy"));
        currentText.setText(patientInfo.get("currentResult"));

        // With no advice, the header stops responding, a placeholder replaces the info block, and
        // the more button becomes INVISIBLE so it keeps its space in the header.
        if (adviceList.isEmpty()) {
            advisoryHeaderLayout.setEnabled(false);
            noAdvisoryLayout.setVisibility(View.VISIBLE);
            advisoryInfoLayout.setVisibility(View.GONE);
            advisoryMoreButton.setVisibility(View.INVISIBLE);
        } else {
            advisoryHeaderLayout.setEnabled(true);
            advisoryInfoLayout.setVisibility(View.VISIBLE);

            advisoryMoreButton.setVisibility(View.VISIBLE);
            noAdvisoryLayout.setVisibility(View.GONE);

            // Only the first record is shown here; the full list is opened from the header.
            ConsultRecord consultRecord = adviceList.get(0);
            advisoryTimeText.setText(DateUtils.formatDate(consultRecord.getEndTime()));
            advisoryNameText.setText(consultRecord.getDoctorName());
            // An empty suggestion shows the yb_wu string instead of a blank line.
            advisoryContentText.setText(TextUtils.isEmpty(consultRecord.getSuggestion()) ? getString(R.string.yb_wu) : consultRecord.getSuggestion());
            advisoryTypeText.setText(consultRecord.getStatus());
        }
    }

    /**
     * Views and adapter of one tab, grouped so that loadTab and initViews can address a tab by
     * index.
     */
    private class TabViews {
        private View tabContent;
        private TextView titleView;
        private TextView headerTitleView;
        private ListView listView;
        private MedicalRecordAdapter adapter;
    }
}
