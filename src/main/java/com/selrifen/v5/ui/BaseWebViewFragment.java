package com.selrifen.v5.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.selrifen.v5.commons.Util;
import com.selrifen.v5.listener.WebviewCallback;

/**
 * Base of the screens that show a page. Subclasses look up mWebView, mProgressBar and btnBack in
 * their own layouts, then call initWebView.
 */
public abstract class BaseWebViewFragment extends BaseFragment {
    protected WebView mWebView;
    protected ProgressBar mProgressBar;
    protected Button btnBack;

    public abstract String initTag();

    /**
     * In "normal" mode links open inside the web view. In "fullscreen" mode the page is a popup:
     * a tapped link is reported through the callback and opened in the default browser.
     */
    protected void initWebView(boolean javaScriptEnabled, boolean zoomEnabled, String url, final String mode, final WebviewCallback webviewCallback) {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(javaScriptEnabled);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(zoomEnabled);
        settings.setBuiltInZoomControls(zoomEnabled);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                if ("fullscreen".equals(mode)) {
                    webviewCallback.onClickFullscreen(true);
                    Util.openDefaultBrowser(mContext, link);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String link, Bitmap favicon) {
                super.onPageStarted(view, link, favicon);
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String link) {
                super.onPageFinished(view, link);
                mProgressBar.setVisibility(View.GONE);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
            }
        });
        mWebView.loadUrl(url);
    }

    protected void doGoBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        }
    }

    protected void doGoForward() {
        if (mWebView.canGoForward()) {
            mWebView.goForward();
        }
    }

    protected void doRefresh() {
        mWebView.reload();
    }
}
