/*
 * Shows one article's review status above a web view of the article page, with a link to the
 * reason screen for withdrawn or rejected articles. initData reads the intent extras, builds the
 * page address from the stored ip_port prefix and maps the status code to a label. It then either
 * starts loadArticle or, when offline, shows the retry text. The web page is loaded only after
 * ArticleInfoRequest succeeds, so the stored article is already set when a link in the page is
 * tapped.
 */
package com.zenvator.education.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zenvator.base.BaseApplication;
import com.zenvator.config.UserConfig;
import com.zenvator.education.R;
import com.zenvator.education.model.EduArticle;
import com.zenvator.education.request.ArticleInfoRequest;
import com.zenvator.education.utils.NetworkUtils2;
import com.zenvator.education.view.EduShowImageWebView;
import com.zenvator.network.ApiRequest;

/**
 * 文章状态
 */
public class EduArticleStatuActivity extends EducationActivity {
    /**
     * causeText opens the reason screen and is made visible only for status 0 or 4; failureText is
     * the offline message that also serves as the retry button.
     */
    private TextView                statuText, causeText, failureText;
    private EduShowImageWebView     webView;
    private ArticleInfoRequest      loader;
    /**
     * Set only in onSuccess of loadArticle, so it stays null until the article request succeeds.
     */
    private EduArticle              article;
    private Context                 context;
    /**
     * reasonTitle is set only for status 0 or 4 and stays null for every other status.
     */
    private String                  statu, articleId, ipPort, articleUrl, articleExpand, reasonTitle;

    @Override
    public int getLayoutResId() {
        return R.layout.edu_activity_article_statu;
    }

    @Override
    public void initViews() {
        setTitleWithBack("", true);

        webView = (EduShowImageWebView) findViewById(R.id.wv);
        statuText = (TextView) findViewById(R.id.tv_article_statu);
        causeText = (TextView) findViewById(R.id.tv_article_cause);
        failureText = (TextView) findViewById(R.id.tv_load_failure);
    }

    @Override
    public void initData() {
        context = this;
        articleId = getIntent().getStringExtra("articleId");
        articleExpand = getIntent().getStringExtra("articleExpand");
        statu = getIntent().getStringExtra("statu");
        ipPort = UserConfig.getInstance().getString("ip_port");

        // No separator is added, so ip_port must end with a slash: a prefix P/ and id 42 give
        // P/yibao-h5/viewArticleDetail/?articleId=42.
        articleUrl = ipPort + "yibao-h5/viewArticleDetail/?articleId=" + articleId;
        // Settings and the client are applied before any load, so they already hold for the first
        // page.
        initWebView();

        // A missing status, or one outside 0 to 6, sets no text and leaves causeText as the layout
        // has it.
        if (TextUtils.equals("0", statu)) {
            statuText.setText("已下架");
            causeText.setVisibility(View.VISIBLE);
            reasonTitle = "下架原因";
        } else if (TextUtils.equals("1", statu)) {
            statuText.setText("已审核");
        } else if (TextUtils.equals("2", statu)) {
            statuText.setText("草稿");
        } else if (TextUtils.equals("3", statu)) {
            statuText.setText("审核中");
        } else if (TextUtils.equals("4", statu)) {
            statuText.setText("审核未通过");
            causeText.setVisibility(View.VISIBLE);
            reasonTitle = "未通过原因";
        } else if (TextUtils.equals("5", statu)) {
            statuText.setText("删除");
        } else if (TextUtils.equals("6", statu)) {
            statuText.setText("审核通过");
        }

        // The network is checked once on entry; when offline, only a tap on failureText tries
        // again.
        if (NetworkUtils2.isNetworkAvailable(context)) {
            loadArticle();
        } else {
            webView.setVisibility(View.GONE);
            failureText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void getSoftInputHeight() {

    }

    private void loadArticle() {

        // Each call makes a new request, so a retry replaces the previous loader.
        loader = new ArticleInfoRequest(context);
        // Long.valueOf throws NumberFormatException if articleId is null or not a decimal long.
        loader.requestByArticleId(Long.valueOf(articleId));
        loader.executeWithProgress(true);
        loader.setCallback(new ApiRequest.ResultCallback<EduArticle>() {
            @Override
            public void onSuccess(String eventType, String info, EduArticle data) {
                // The failure text is swapped for the web view here, which matters when this load
                // came from a retry after the offline state.
                webView.setVisibility(View.VISIBLE);
                failureText.setVisibility(View.GONE);

                article = data;
                // The page is fetched from articleUrl and is not built from data; data is kept
                // only for doctor links and the reason screen.
                webView.loadUrl(articleUrl);
            }

            @Override
            public void onError(String eventType, String info, int statusCode) {
                // An error only shows a toast and leaves the web view and failure text as they
                // were.
                showToast(info);
            }
        });
    }

    private void initWebView() {
        // JavaScript and DOM storage are on, and the cache is off, so every load fetches the page
        // again.
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // For a doctordetail link the uid is the text after the last '=', e.g.
                // doctordetail?uid=77 gives 77; the doctor screen is named by class inside the
                // process BaseApplication.processName.
                if (url.startsWith("doctordetail")){
                    String doctorUId = url.substring(url.lastIndexOf("=") + 1);
                    Intent intent = new Intent();
                    intent.setClassName(BaseApplication.processName, "com.zenvator.doctor.ui.contacts.DoctorInfoActivity");
                    intent.putExtra("uid", doctorUId);
                    // article is non-null here because the page is only loaded from onSuccess.
                    intent.putExtra("name", article.getAuthorName());
                    startActivity(intent);
                } else if (url.startsWith("orgdetail")){
                    // 机构详情链接不做处理
                } else {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No app handles this link; it is dropped.
                    }
                }
                // Returning true for every URL stops the WebView from navigating on its own; each
                // link either opens a screen or is dropped.
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();// 证书无效时不加载页面
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The cast holds because this client is set only on webView, which is an
                // EduShowImageWebView.
                EduShowImageWebView ewv = (EduShowImageWebView) view;
                ewv.injectImageClickListeners();
                ewv.loadSource(view);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // This overload is called for failed sub-resources as well as the main page, so
                // one page can raise the toast more than once.
                showToast("请检查您的网络设置");
            }
        });
    }

    @Override
    public void initListeners() {

        causeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reason screen gets the expansion text, the loaded article (null if no load
                // has succeeded) and the title chosen by status.
                Intent intent = new Intent(context, EduArticleCauseActivity.class);
                intent.putExtra("articleExpand", articleExpand);
                intent.putExtra("articleInfo", article);
                intent.putExtra("title", reasonTitle);
                startActivity(intent);
            }
        });

        failureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry checks the network again and shows a toast instead of loading when it is
                // still unavailable.
                if (NetworkUtils2.isNetworkAvailable(context)){
                    loadArticle();
                } else {
                    showToast(getResources().getString(R.string.edunet_unavaliable));
                }
            }
        });
    }
}
