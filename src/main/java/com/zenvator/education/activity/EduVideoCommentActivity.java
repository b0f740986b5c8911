/*
 * Collects a comment and hands it back to the calling screen instead of sending it itself: the
 * send button checks the text, sets RESULT_OK with the comment in the "comment" extra, and closes.
 */
package com.zenvator.education.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvator.education.R;

/**
 * Writes a comment on a video article; the article screen posts what comes back as "comment".
 */
public class EduVideoCommentActivity extends EducationActivity {
    private EditText commentInput;
    private TextView sendView;

    @Override
    protected int getLayoutResId() {
        return R.layout.edu_activity_video_comment;
    }

    @Override
    protected void initViews() {
        setTitleWithBack(R.string.edu_comment_hint, true);
        commentInput = (EditText) findViewById(R.id.et_comment);
        sendView = (TextView) findViewById(R.id.tvRight);
        sendView.setText(R.string.edu_comment_send);
        sendView.setVisibility(View.VISIBLE);
    }

    /**
     * Nothing is loaded; the screen starts with an empty input.
     */
    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is both checked and returned, so surrounding spaces never reach
                // the caller and blank input is refused with a message.
                String comment = commentInput.getText().toString().trim();
                if (TextUtils.isEmpty(comment)) {
                    showToast(R.string.edu_comment_empty);
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra("comment", comment));
                finish();
            }
        });
    }
}
