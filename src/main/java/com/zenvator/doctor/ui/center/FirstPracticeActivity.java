/*
 * Shows the doctor's current primary practice and lets them replace it by picking province, city,
 * hospital and room in an embedded SearchAreaFragment. A confirmation dialog comes before the
 * change is submitted. initViews reads the "firstPractice" extra, shows its two level names and
 * installs the fragment. initListeners wires the fragment's completion callback, which fills the
 * four area fields and updates the labels, and the confirm button, which either closes directly or
 * submits. areaFragment must exist before initListeners runs, because the listener is attached to
 * it.
 */
package com.zenvator.doctor.ui.center;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.zenvator.area.AreaBean;
import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.bean.DepartmentCategory;
import com.zenvator.doctor.request.PracticeUpdateRequest;
import com.zenvator.doctor.ui.doctor.SearchAreaFragment;
import com.zenvator.network.ApiRequest;
import com.zenvator.widget.MessageDialog;

/**
 * 首要执业
 */
public class FirstPracticeActivity extends YibaoActivity {

    private TextView oneLevelNameView;
    private TextView secLevelNameView;

    private TextView rightView;

    /**
     * Practice passed in by the caller. Its level ids are compared with the new pick to detect
     * that nothing changed.
     */
    private DepartmentCategory firstPractice;

    private SearchAreaFragment areaFragment;

    /**
     * All four stay null until the fragment reports a completed selection, which sets them
     * together.
     */
    private AreaBean province;
    private AreaBean city;
    private AreaBean hospital;
    private AreaBean room;

    @Override
    protected void initViews() {
        setTitleWithBack(R.string.first_practice, true);
        rightView = (TextView) findViewById(R.id.tvRight);
        rightView.setVisibility(View.VISIBLE);
        rightView.setText(R.string.yb_ok);

        // Required extra: its level names are read right away below.
        firstPractice = (DepartmentCategory) getIntent().getSerializableExtra("firstPractice");

        oneLevelNameView = (TextView) findViewById(R.id.tvOneLevelName);
        secLevelNameView = (TextView) findViewById(R.id.tvSecLevelName);
        oneLevelNameView.setText(firstPractice.getOneLevelName());
        secLevelNameView.setText(firstPractice.getSecLevelName());
        areaFragment = new SearchAreaFragment();
        // Makes the fragment's selection go down to the room level, which supplies the room used
        // for the second label and for the submit.
        areaFragment.setSelectRoom(true);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // replace rather than add, so whatever the frame held is swapped for this fragment.
        transaction.replace(R.id.frame_plant_practice, areaFragment);
        transaction.commit();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        areaFragment.setOnAreaSelectCompleteListener(new SearchAreaFragment.OnAreaSelectCompleteListener() {
            @Override
            public void onAreaSelectComplete(Intent data) {
                province = (AreaBean) data.getSerializableExtra("province");
                city = (AreaBean) data.getSerializableExtra("city");
                hospital = (AreaBean) data.getSerializableExtra("hospital");
                room = (AreaBean) data.getSerializableExtra("room");
                // The hospital and room names replace the two level labels, so the pending choice
                // is visible before it is saved.
                oneLevelNameView.setText(hospital.getAreaName());
                secLevelNameView.setText(room.getAreaName());
            }
        });

        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Without a full selection the screen closes with RESULT_OK and nothing is
                // submitted.
                if (province == null || city == null || hospital == null || room == null) {
                    setResult(RESULT_OK);
                    finish();
                    return;
                }
                // Hospital and room ids equal to the existing ones mean no change, so the screen
                // closes without setting a result.
                if (firstPractice.getOneLevelId().equals(hospital.getAreaId())
                        && firstPractice.getSecLevelId().equals(room.getAreaId())){
                    finish();
                    return;
                }

                MessageDialog.showTwoButtons(view.getContext(), getString(R.string.note_warm),
                        getString(R.string.update_practice_note),
                        getString(R.string.yb_cancel),
                        getString(R.string.yb_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the positive button submits; cancel just dismisses the
                                // dialog and keeps the screen open.
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        PracticeUpdateRequest updateRequest = new PracticeUpdateRequest(FirstPracticeActivity.this);
                                        // The area values are handed over before the callback is
                                        // set; nothing is sent until executeWithProgress below.
                                        updateRequest.submitPractice(province, city, hospital, room);
                                        updateRequest.setCallback(new ApiRequest.ResultCallback<Void>() {
                                            @Override
                                            public void onSuccess(String resultCode, String resultDesc, Void data) {
                                                showToast(resultDesc);
                                                setResult(RESULT_OK);
                                                finish();
                                            }

                                            @Override
                                            public void onError(String resultCode, String resultDesc, int errorCode) {
                                                showToast(resultDesc);
                                            }
                                        });
                                        updateRequest.executeWithProgress(true);
                                        break;
                                }
                            }
                        });


            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_first_practice;
    }

}
