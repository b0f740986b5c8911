/*
 * Read-only list of advice entries passed in by the caller. The "adviceList" serializable extra is
 * shown only when the "length" int extra is positive, so a caller must set both.
 */
package com.zenvator.doctor.ui.consult;

import android.widget.ListView;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.ui.adapter.ConsultAdviceAdapter;

import java.util.List;

public class ConsultAdviceActivity extends YibaoActivity {

    private ListView adviceList;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_consult_advice;
    }

    @Override
    protected void initViews() {
        setTitleWithBack(R.string.ad_advice, true);
        adviceList = (ListView) findViewById(R.id.lv_consult_advice);
    }

    @Override
    protected void initData() {
        ConsultAdviceAdapter adviceAdapter = new ConsultAdviceAdapter(this);
        adviceList.setAdapter(adviceAdapter);
        int length = getIntent().getIntExtra("length", 0);
        // If "length" is missing or 0, the list stays empty even when "adviceList" is supplied. A
        // null list is ignored.
        if (length > 0) {
            List adviceBeanList = (List) getIntent().getSerializableExtra("adviceList");
            if (adviceBeanList != null) {
                adviceAdapter.addAll(adviceBeanList);
            }
        }
    }

    @Override
    protected void initListeners() {

    }
}
