/*
 * Lists the patients of one tag group, given by the "item" extra, in a pull-to-refresh list, with
 * a separate list for name searches. loadPatients with an empty keyword refills the main list,
 * toggles the search bar and ends the refresh. With a keyword it refills only the search results
 * shown in resultLayout. Tapping a patient either returns it as this screen's result in select
 * mode or opens PatientDetailsActivity. A remark edited there comes back as a result and is
 * applied by id to both adapters.
 */
package com.zenvator.doctor.ui.consult;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.request2.PatientListRequest;
import com.zenvator.doctor.bean.PatientGroup;
import com.zenvator.doctor.bean.PatientInfo;
import com.zenvator.doctor.ui.adapter.PatientAdapter;
import com.zenvator.network.ApiRequest;
import com.zenvator.widget.OnViewItemClickListener;
import com.zenvator.widget.RefreshListView;
import com.zenvator.widget.SimpleTextWatcher;

import java.io.Serializable;
import java.util.List;

public class PatientListActivity extends YibaoActivity implements AdapterView.OnItemClickListener {

    private EditText searchEdit;
    private ImageView clearSearchIcon;
    private RelativeLayout searchLayout;
    private LinearLayout resultLayout;
    private RefreshListView patientList;
    private PatientAdapter patientAdapter;
    /**
     * Taken from the group passed in and sent with every list and search request.
     */
    private int tagId;
    private boolean selectMode;

    private ListView searchList;

    private PatientAdapter searchAdapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_patientlist;
    }

    @Override
    protected void initViews() {
        searchEdit = (EditText) findViewById(R.id.etDoctorSearch);
        clearSearchIcon = (ImageView) findViewById(R.id.ivDoctorSearchDelete);
        searchLayout = (RelativeLayout) findViewById(R.id.layoutSearch);
        patientList = (RefreshListView) findViewById(R.id.lvMyPatientList);
        searchList = (ListView) findViewById(R.id.lvMyPatientSearchList);
        TextView tvEmpty = (TextView) findViewById(R.id.noPatientSearch);
        searchList.setEmptyView(tvEmpty);
        resultLayout = (LinearLayout) findViewById(R.id.layoutResult);
    }

    @Override
    protected void initData() {
        selectMode = getIntent().getBooleanExtra("select", false);
        // The "item" extra must be present, because it is used without a null check.
        PatientGroup item = (PatientGroup) getIntent().getSerializableExtra("item");
        setTitleWithBack(item.getTagName(), true);
        patientList.setEmptyText(R.string.search_patient_haveno_remind_content);
        tagId = item.getTagId();

        // This adapter listener opens details with request code 100, while row clicks use code 0.
        // onActivityResult ignores the code, so both paths update remarks.
        patientAdapter = new PatientAdapter(this, new OnViewItemClickListener() {

            @Override
            public void onViewItemClick(View view, int position) {
                Intent intent = new Intent(PatientListActivity.this, PatientDetailsActivity.class);
                intent.putExtra("patient_detail_data", (Serializable) patientAdapter.getItem(position));
                startActivityForResult(intent, 100);
            }
        });
        patientList.setAdapter(patientAdapter);

        searchAdapter = new PatientAdapter(this, new OnViewItemClickListener() {

            @Override
            public void onViewItemClick(View view, int position) {
                Intent intent = new Intent(PatientListActivity.this, PatientDetailsActivity.class);
                intent.putExtra("patient_detail_data", (Serializable) searchAdapter.getItem(position));
                startActivityForResult(intent, 100);
            }
        });
        searchList.setAdapter(searchAdapter);

        // 获取患者列表
        loadPatients("");
    }

    @Override
    protected void initListeners() {
        clearSearchIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchEdit.setText("");
                // Clearing the text empties the old results and hides the result panel.
                // afterTextChanged then hides the clear icon.
                searchAdapter.clear();
                resultLayout.setVisibility(View.GONE);
            }
        });
        patientList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPatients("");
            }
        });
        patientList.setOnItemClickListener(this);
        searchList.setOnItemClickListener(this);
        // 搜索
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter is handled, so one press searches once. Both
                // branches return false, so the key event is not marked as consumed.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    hideSoftInput();
                    String text = searchEdit.getText().toString();
                    // 空字符的查询提示
                    if (TextUtils.isEmpty(text)) {
                        showToast(R.string.my_patient_name_null_toast);
                    } else {
                        resultLayout.setVisibility(View.VISIBLE);
                        loadPatients(text);
                    }
                    return false;
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while there is text, and emptying the box also hides
                // stale search results.
                clearSearchIcon.setVisibility(TextUtils.isEmpty(s.toString()) ? View.GONE : View.VISIBLE);
                if(TextUtils.isEmpty(s.toString())){
                    resultLayout.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read from the clicked list's own adapter, so one handler serves both the
        // main list and the search list.
        PatientInfo patient = (PatientInfo) parent.getAdapter().getItem(position);

        if (selectMode) {
            Intent intent = new Intent();
            intent.putExtra("patient_detail_data", patient);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        Intent intent = new Intent(PatientListActivity.this, PatientDetailsActivity.class);
        intent.putExtra("patient_detail_data", patient);
        startActivityForResult(intent, 0);
    }

    /**
     * An empty keyword means the whole group. The keyword decides which adapter receives the
     * reply, and each reply replaces that adapter's contents instead of appending to them.
     */
    private void loadPatients(final String keyword) {
        PatientListRequest request = new PatientListRequest(this);
        request.loadPatients(tagId, keyword);
        request.setCallback(new ApiRequest.ResultCallback<List<PatientInfo>>() {
            @Override
            public void onSuccess(String tag, String msg, List<PatientInfo> list) {
                if (TextUtils.isEmpty(keyword)) {
                    patientAdapter.clear();
                    patientAdapter.addAll(list);
                } else {
                    searchAdapter.clear();
                    searchAdapter.addAll(list);
                }
            }

            @Override
            public void onError(String tag, String msg, int resultCode) {
                showToast(msg);
            }
        });
        // Only full-list loads attach this listener. When the request finishes, it shows the
        // search bar only if the group has patients and ends the pull-to-refresh. Search requests
        // leave both of these alone.
        if (TextUtils.isEmpty(keyword)) {
            request.setOnPostRequestListener(new ApiRequest.OnPostRequestListener() {
                @Override
                public void onRequestFinished() {
                    searchLayout.setVisibility(patientAdapter.isEmpty() ? View.GONE : View.VISIBLE);
                    patientList.finishRefresh();
                }
            });
        }
        request.executeWithProgress(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The id and remark come from PatientDetailsActivity's result. Updating both adapters
            // keeps the main list and the search results in agreement.
            String id = data.getStringExtra("id");
            String remark = data.getStringExtra("remark");
            patientAdapter.updateRemark(id, remark);
            searchAdapter.updateRemark(id, remark);
        }
    }

}
