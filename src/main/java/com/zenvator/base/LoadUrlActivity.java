/*
 * Shows a web page in a RefreshWebView, taking the title and the URL from the intent extras
 * "title" and "url". A progress bar follows the loading progress. Back navigates through the page
 * history before leaving, and the web views are destroyed with the activity.
 */
package com.zenvator.base;

import android.view.View;
import android.widget.ProgressBar;

import com.zenvator.library.R;
import com.zenvator.widget.RefreshWebView;

public class LoadUrlActivity extends BaseActivity {

    private RefreshWebView webView;
    private ProgressBar progressBar;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_load_url;
    }

    @Override
    protected void initViews() {
        webView = (RefreshWebView) findViewById(R.id.refresh_webview);
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
    }

    @Override
    protected void initData() {
        setTitleWithBack(getIntent().getStringExtra("title"), true);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void initListeners() {
        webView.setOnRefreshWebListener(new RefreshWebView.OnRefreshWebListener() {
            @Override
            public void onProgressChanged(int progress) {
                // The bar hides at 100. Any lower value shows it again, so a new page load after a
                // finished one makes the bar visible once more.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(progress);
                }

            }

            @Override
            public void onTitleReceived(String title) {

            }

            @Override
            public void onNavigationStateChanged(boolean canGoBack, boolean canGoForward) {

            }

            @Override
            public boolean shouldOverrideUrl(String url) {
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the web history and leaves the activity only when there is
        // nothing left to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The RefreshWebView's own views are released here, after the base class teardown.
        webView.destroyWebViews();
    }
}
