/*
 * Shows one of the user's articles in a WebView with its review state above it. initViews reads
 * the "articleId" and "statu" extras, appends the id to a detail URL and loads it, keeping
 * followed links inside the same view. Status 0 shows "已下架", 4 shows "审核没通过" with a "查看原因" prompt,
 * and 3 shows the "审核中" layout; other values leave both layouts as the XML defines them. The back
 * button finishes the activity.
 */
package com.zenvator.education.activity;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvator.education.R;
import com.zenvator.education.view.EduShowImageWebView;

/**
 * 文章审核详情
 */

public class EduPullOffArticleActivity extends EducationActivity implements View.OnClickListener{

    private Button backButton;
    private Context context;
    private String articleId;
    private int status;
    //文章内容
    private RelativeLayout contentContainer;
    private LinearLayout articleLayout;
    private EduShowImageWebView webView;
    private TextView reasonText;             //未通过原因
    private TextView stateText;              //已下架文章
    private TextView checkingText;           //审核中
    private RelativeLayout checkingLayout;   //审核中
    private RelativeLayout reasonLayout;     //未通过原因
    /**
     * Base detail URL; initViews appends the article id to it once.
     */
    private String articleUrl = "https://api.example/h5/viewArticleDetail/?articleId=";

    @Override
    public void initViews() {
        context = this;
        //获取文章信息
        articleId = getIntent().getStringExtra("articleId");
        // Both extras must be numeric strings, since Integer.valueOf and Long.valueOf throw
        // NumberFormatException on anything else, including a missing extra.
        status = Integer.valueOf(getIntent().getStringExtra("statu"));
        // Parsing as a long normalises the id before it is appended, so "00123" is appended as
        // 123.
        articleUrl += Long.valueOf(articleId);
        backButton = (Button) findViewById(R.id.btnTitleBack);
        backButton.setVisibility(View.VISIBLE);
        backButton.setText("返回");
        //原因文本
        reasonLayout = (RelativeLayout) findViewById(R.id.rl_reason);
        checkingLayout = (RelativeLayout) findViewById(R.id.rl_checking);
        checkingText = (TextView) findViewById(R.id.tv_checking);
        articleLayout = (LinearLayout) findViewById(R.id.rl_article_layout);
        contentContainer = (RelativeLayout) findViewById(R.id.rl_content_container);
        webView = (EduShowImageWebView) findViewById(R.id.wv_article_content);
        reasonText = (TextView) findViewById(R.id.tv_pulloff_reason);
        stateText = (TextView) findViewById(R.id.tv_pulloff_state);
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setDefaultTextEncodingName("UTF -8");
        webView.getSettings().setJavaScriptEnabled(true);
        // Loading the clicked URL in the same view and returning true keeps navigation inside this
        // WebView.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(articleUrl);
        // Status 0 and 4 share the reason layout and differ only in the state text; status 3 swaps
        // in the checking layout.
        if (status == 0) {
            reasonLayout.setVisibility(View.VISIBLE);
            checkingLayout.setVisibility(View.GONE);
            stateText.setText("已下架");
            reasonText.setText("查看原因");
        } else if (status == 3) {
            reasonLayout.setVisibility(View.GONE);
            checkingLayout.setVisibility(View.VISIBLE);
            checkingText.setText("审核中");
        } else if (status == 4) {
            reasonLayout.setVisibility(View.VISIBLE);
            checkingLayout.setVisibility(View.GONE);
            stateText.setText("审核没通过");
            reasonText.setText("查看原因");
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {
        backButton.setOnClickListener(this);
    }

    @Override
    public void getSoftInputHeight() {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.edu_activity_puffoff_article;
    }

    @Override
    public void onClick(View v) {
        // Only the title back button is registered with this listener, so its id is the one case
        // handled.
        switch (v.getId()){
            case R.id.btnTitleBack:
                finish();
                break;
        }
    }
}
