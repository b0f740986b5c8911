/*
 * Lets the user edit one piece of text and sends it back. The caller passes "title", "hint", an
 * optional "content" and an int "maxLength", and the Done button in the title bar returns the
 * edited text under the "content" extra with RESULT_OK, then finishes.
 */
package com.zenvator.custom;

import android.content.Intent;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.library.R;

/**
 * 自定义 输入界面
 */
public class CustomEditTextActivity extends BaseActivity {

    private EditText editText;
    private TextView doneView;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_custom_edittext;
    }

    @Override
    protected void initViews() {
        doneView = findViewById(R.id.tvRight);
        doneView.setVisibility(View.VISIBLE);
        doneView.setText(R.string.yb_done);
        editText = findViewById(R.id.et_text);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        setTitleWithBack(intent.getStringExtra("title"), true);
        editText.setHint(intent.getStringExtra("hint"));
        // Without a "content" extra the field starts empty and the cursor step is skipped.
        if (getIntent().hasExtra("content")) {
            editText.setText(getIntent().getStringExtra("content"));
            //将光标置于文字后面
            editText.setSelection(editText.getText().toString().length());
        }
        // Falls back to 200 characters when the caller sends no limit; setFilters replaces any
        // filters the layout declared.
        int maxLength = getIntent().getIntExtra("maxLength", 200);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    @Override
    protected void initListeners() {
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Uses the same key as the incoming extra, so a caller can pass the result
                // straight back in as the content of a later edit.
                intent.putExtra("content", editText.getText().toString());
                setResult(RESULT_OK, intent);
                CustomEditTextActivity.this.finish();
            }
        });
    }
}
