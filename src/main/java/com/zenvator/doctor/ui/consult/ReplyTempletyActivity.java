/*
 * Lets the user pick a reply template and returns its text to the caller as the "content" result
 * extra. A RadioGroup switches between two lists. TemplateRequest returns a map: its "YuYue" entry
 * feeds the first list, keeping items of type "0", and its "BingQing" entry feeds the second,
 * keeping items of type "1". Templates load on every onStart, and again when
 * TemplatSettingActicity returns RESULT_OK for request code 100. The left text finishes without a
 * result, and the right text opens the settings screen.
 */
package com.zenvator.doctor.ui.consult;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenvator.doctor.R;
import com.zenvator.doctor.YibaoActivity;
import com.zenvator.doctor.request.TemplateRequest;
import com.zenvator.doctor.bean.TemplateItem;
import com.zenvator.doctor.ui.adapter.TemplateAdapter;
import com.zenvator.doctor.ui.center.TemplatSettingActicity;
import com.zenvator.network.ApiRequest;

import java.util.List;
import java.util.Map;

/**
 * 回复模板
 */
public class ReplyTempletyActivity extends YibaoActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView leftText, rightText;
    private RadioGroup radioGroup;
    private View unhandleLayout, handleLayout;
    private ListView unhandleList, handleList;

    private TemplateAdapter unhandleAdapter, handleAdapter;

    @Override
    protected void initViews() {
        setTitleWithBack(R.string.consult_reply_template, false);
        leftText = (TextView) findViewById(R.id.tvLeft);
        leftText.setVisibility(View.VISIBLE);
        rightText = (TextView) findViewById(R.id.tvRight);
        rightText.setVisibility(View.VISIBLE);
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);

        unhandleLayout = findViewById(R.id.ll_unhandle);
        unhandleList = (ListView) findViewById(R.id.lv_unhandle);
        // Each ListView shows its own empty text automatically whenever its adapter has no items.
        unhandleList.setEmptyView(findViewById(R.id.tv_unhandle_empty));

        handleLayout = findViewById(R.id.ll_handle);
        handleList = (ListView) findViewById(R.id.lv_handle);
        handleList.setEmptyView(findViewById(R.id.tv_handle_empty));
    }

    @Override
    protected void initData() {
        rightText.setText(R.string.consult_setting_template);

        unhandleAdapter = new TemplateAdapter(this);
        handleAdapter = new TemplateAdapter(this);
        unhandleList.setAdapter(unhandleAdapter);
        handleList.setAdapter(handleAdapter);
    }

    @Override
    protected void initListeners() {
        leftText.setOnClickListener(this);
        rightText.setOnClickListener(this);
        unhandleList.setOnItemClickListener(this);
        handleList.setOnItemClickListener(this);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Shows exactly one layout when checkedId is one of the two radio ids; any other
                // id hides both.
                unhandleLayout.setVisibility(checkedId == R.id.rb_unhandle ? View.VISIBLE : View.GONE);
                handleLayout.setVisibility(checkedId == R.id.rb_handle ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == rightText) {
            // Request code 100 is matched in onActivityResult to reload templates after the
            // settings screen.
            startActivityForResult(new Intent(v.getContext(), TemplatSettingActicity.class), 100);
        } else if (v == leftText) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the settings screen reports RESULT_OK.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            loadTemplates();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible, so templates are re-fetched after coming
        // back from any other screen.
        loadTemplates();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Stops the list from taking further clicks before the activity finishes with the chosen
        // template.
        parent.setClickable(false);
        if (parent == unhandleList) {
            Intent result = new Intent();
            // The picked template's content is returned under "content" with RESULT_OK, and the
            // activity closes.
            result.putExtra("content", unhandleAdapter.getItem(position).getContent());
            setResult(RESULT_OK, result);
            finish();
        } else if (parent == handleList) {
            Intent result = new Intent();
            result.putExtra("content", handleAdapter.getItem(position).getContent());
            setResult(RESULT_OK, result);
            finish();
        }
    }

    /**
     * 获取回复模板
     */
    private void loadTemplates() {
        TemplateRequest request = new TemplateRequest(this);
        request.setCallback(new ApiRequest.ResultCallback<Map<String, List<TemplateItem>>>() {
            @Override
            public void onSuccess(String action, String message, Map<String, List<TemplateItem>> result) {
                // Each list is cleared and refilled from its own map entry. An item is kept only
                // if it is non-null, has non-empty content and has the matching type, so a type
                // "1" item inside "YuYue" is dropped.
                unhandleAdapter.clear();
                for (TemplateItem item : result.get("YuYue")) {
                    if (item != null && !TextUtils.isEmpty(item.getContent()) && "0".equals(item.getType())) {
                        unhandleAdapter.add(item);
                    }
                }
                handleAdapter.clear();
                for (TemplateItem item : result.get("BingQing")) {
                    if (item != null && !TextUtils.isEmpty(item.getContent()) && "1".equals(item.getType())) {
                        handleAdapter.add(item);
                    }
                }
            }

            @Override
            public void onError(String action, String message, int errorCode) {
                // On failure the lists keep their previous contents and only a toast is shown.
                showToast(message);
            }
        });
        request.executeWithProgress(true);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_reply_templety;
    }
}
