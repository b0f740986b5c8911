/*
 * Wraps one WebView, created in the constructor with JavaScript enabled, and relays its callbacks
 * to one optional listener. Progress and title come from the chrome client, and navigation state
 * from the page client. destroyWebViews removes and destroys the WebView and drops the reference.
 * canGoBack and the relays check for that, while loadUrl and goBack need the WebView still
 * present.
 */
package com.zenvator.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * A web page view that reports its loading progress, title and back/forward state.
 */
public class RefreshWebView extends FrameLayout {

    public interface OnRefreshWebListener {
        void onProgressChanged(int progress);

        void onTitleReceived(String title);

        void onNavigationStateChanged(boolean canGoBack, boolean canGoForward);

        /**
         * True keeps the WebView from loading the url itself.
         */
        boolean shouldOverrideUrl(String url);
    }

    private WebView webView;
    private OnRefreshWebListener listener;

    public RefreshWebView(Context context) {
        this(context, null);
    }

    public RefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (listener != null) {
                    listener.onProgressChanged(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (listener != null) {
                    listener.onTitleReceived(title);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // With no listener, or when the listener answers false, the WebView loads the url
                // itself.
                return listener != null && listener.shouldOverrideUrl(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Reported both when a page starts and when it finishes, so the back and forward
                // state stays current during loading and after.
                notifyNavigation();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                notifyNavigation();
            }
        });
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void notifyNavigation() {
        // Skipped once destroyWebViews has cleared the reference.
        if (listener != null && webView != null) {
            listener.onNavigationStateChanged(webView.canGoBack(), webView.canGoForward());
        }
    }

    public void setOnRefreshWebListener(OnRefreshWebListener listener) {
        this.listener = listener;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public void destroyWebViews() {
        if (webView != null) {
            removeView(webView);
            // Removed from the layout before it is destroyed, and the field is cleared so later
            // calls find no WebView.
            webView.destroy();
            webView = null;
        }
    }
}
