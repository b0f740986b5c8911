/*
 * Shows read-only text in the bordered layout: the caller passes "title", "hint" and "content"
 * string extras, initData copies them into the title bar and the TextView, and nothing is
 * returned.
 */
package com.zenvator.custom;

import android.content.Intent;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.library.R;

/**
 * 自定义 仅浏览带border的文本
 */
public class CustomBorderTextActivity extends BaseActivity {

    private TextView textView;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_custom_bordertext;
    }

    @Override
    protected void initViews() {
        textView = findViewById(R.id.tv_text);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        setTitleWithBack(intent.getStringExtra("title"), true);
        // The hint is seen only while the content extra is missing or empty.
        textView.setHint(intent.getStringExtra("hint"));
        textView.setText(intent.getStringExtra("content"));
    }

    @Override
    protected void initListeners() {

    }

}
