/*
 * Edits a text article and sends it, either as a new article or as a change to an existing one.
 * initData decides the mode once and, when changing, loads the current title and content into the
 * inputs. The send button calls publish, which picks AddArticleRequest or ModifyArticleRequest by
 * that same mode. Success shows a message, sends ARTICLE_MODIFY_BROADCAST_ACTION and closes the
 * screen.
 */
package com.zenvator.education.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvator.education.R;
import com.zenvator.education.model.ArticleResult;
import com.zenvator.education.model.EduArticle;
import com.zenvator.education.request.AddArticleRequest;
import com.zenvator.education.request.ArticleInfoRequest;
import com.zenvator.education.request.ModifyArticleRequest;
import com.zenvator.network.ApiRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes a text article, or with "state" 1 changes the article "articleId"; what is sent goes to
 * review, and the doctor's article list reloads (ARTICLE_MODIFY_BROADCAST_ACTION).
 */
public class EduPublicArticleActivity extends EducationActivity {
    private EditText titleInput;
    private EditText contentInput;
    private TextView sendView;
    private String articleId;
    /**
     * True only when "state" is 1 and an article id was given; publish reads it to pick the
     * request and to decide whether to add the id.
     */
    private boolean editing;

    @Override
    protected int getLayoutResId() {
        return R.layout.edu_activity_public_article;
    }

    @Override
    protected void initViews() {
        setTitleWithBack(R.string.edu_public_article_title, true);
        titleInput = (EditText) findViewById(R.id.et_article_title);
        contentInput = (EditText) findViewById(R.id.et_article_content);
        sendView = (TextView) findViewById(R.id.tvRight);
        sendView.setText(R.string.edu_public_article_send);
        sendView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        articleId = getIntent().getStringExtra("articleId");
        // A "state" of 1 without an id falls back to writing a new article, so the Long.parseLong
        // calls never see a null or empty id.
        editing = getIntent().getIntExtra("state", 0) == 1 && !TextUtils.isEmpty(articleId);
        if (!editing) {
            return;
        }
        ArticleInfoRequest request = new ArticleInfoRequest(this);
        request.requestByArticleId(Long.parseLong(articleId));
        request.setCallback(new ApiRequest.ResultCallback<EduArticle>() {
            @Override
            public void onSuccess(String code, String params, EduArticle article) {
                titleInput.setText(article.getTitle());
                contentInput.setText(article.getContent());
            }

            @Override
            public void onError(String code, String msg, int status) {
                // The inputs stay empty on failure, but editing stays true, so a later send still
                // changes this article with whatever was typed.
                showToast(msg);
            }
        });
        request.executeWithProgress(true);
    }

    @Override
    protected void initListeners() {
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
    }

    private void publish() {
        // Both fields are trimmed, so input made only of spaces counts as empty and is rejected.
        String title = titleInput.getText().toString().trim();
        String content = contentInput.getText().toString().trim();
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
            showToast(R.string.edu_article_empty);
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("title", title);
        params.put("content", content);
        ApiRequest<ArticleResult> request;
        if (editing) {
            // Only a change sends the id, as a long; a new article sends just the title and
            // content.
            params.put("articleId", Long.parseLong(articleId));
            ModifyArticleRequest modify = new ModifyArticleRequest(this);
            modify.requestAll(params);
            request = modify;
        } else {
            AddArticleRequest add = new AddArticleRequest(this);
            add.requestAll(params);
            request = add;
        }
        // One callback serves both requests, since both are ApiRequest<ArticleResult> and need the
        // same handling; it is set before executeWithProgress starts the call.
        request.setCallback(new ApiRequest.ResultCallback<ArticleResult>() {
            @Override
            public void onSuccess(String code, String params, ArticleResult result) {
                showToast(R.string.edu_public_article_success);
                sendBroadcast(new Intent("ARTICLE_MODIFY_BROADCAST_ACTION"));
                finish();
            }

            @Override
            public void onError(String code, String msg, int status) {
                showToast(msg);
            }
        });
        request.executeWithProgress(true);
    }
}
