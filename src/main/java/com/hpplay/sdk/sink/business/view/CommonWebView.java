/*
 * Wraps a single WebView in a layout and keeps it hidden until the page finishes or progress
 * reaches 100. Main-frame load failures from several WebView callbacks are funneled into one
 * LoadListener.onReceivedError() call. The constructor creates the view, applies settings and
 * installs the clients in that order. setOnLoadListener must be called after construction and
 * before loadUrl for failures to reach the listener. The other public methods skip the call when
 * the inner WebView was never created, whereas loadUrl reports an error instead.
 */
package com.hpplay.sdk.sink.business.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.WebViewUtils;

public class CommonWebView extends RelativeLayout {
    private static final String TAG = "CommonWebView";
    /**
     * Stays null when initView throws, which is why each public method checks it.
     */
    private WebView mWebView;
    private WebSettings mSettings;
    /**
     * Every callback null-checks this field, so events fired before setOnLoadListener is called
     * are dropped.
     */
    private LoadListener mLoadListener;

    public CommonWebView(Context context) {
        this(context, null);
    }

    public CommonWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Setup failures are logged and leave the view without a working page; loadUrl then
        // reports an error to the listener, which is not set yet here.
        try {
            initView(context);
            initWebViewSettings();
            initListener();
        } catch (Exception e) {
            SinkLog.w(TAG, "CommonWebView exception: " + e);
            if (mLoadListener != null) {
                mLoadListener.onReceivedError();
            }
        }
    }

    private void initView(Context context) {
        WebViewUtils.hookWebView();
        mWebView = new WebView(context);
        // Starts GONE so a blank or half-loaded page is never shown. onPageFinished, or progress
        // reaching 100, makes it VISIBLE.
        mWebView.setVisibility(GONE);
        LayoutParams webParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mWebView, webParams);
    }

    private void initWebViewSettings() {
        mSettings = mWebView.getSettings();
        mSettings.setDomStorageEnabled(true);
        // Caps the application cache at 8 * 1024 * 1024 = 8388608 bytes.
        mSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        mSettings.setAllowFileAccess(false);
        mSettings.setAppCacheEnabled(true);
        // JavaScript must be enabled for page script to call the object added through
        // addJavascriptInterface.
        mSettings.setJavaScriptEnabled(true);
        mSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mSettings.setUseWideViewPort(true);
        mSettings.setLoadWithOverviewMode(true);
    }

    private void initListener() {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (mLoadListener != null) {
                    mLoadListener.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mLoadListener != null) {
                    mLoadListener.onPageFinished(view, url);
                }
                mWebView.setVisibility(VISIBLE);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                SinkLog.i(TAG, "onReceivedError 1");
                // From M on, the request-based overload below reports main-frame failures. This
                // older callback therefore forwards only on earlier releases, which avoids a
                // second report for the same failure.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && mLoadListener != null) {
                    mLoadListener.onReceivedError();
                }
            }

            @Override
            @TargetApi(21)
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                SinkLog.i(TAG, "onReceivedError 2");
                // Failures of subresources such as images or scripts are ignored; only the main
                // document counts.
                if (mLoadListener != null && webResourceRequest.isForMainFrame()) {
                    mLoadListener.onReceivedError();
                }
            }

            @Override
            @TargetApi(23)
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // Any HTTP error status on the main document, such as 404 or 500, is treated as a
                // load failure.
                int status = errorResponse.getStatusCode();
                SinkLog.i(TAG, "onReceivedError 3, " + status);
                if (mLoadListener != null && request.isForMainFrame()) {
                    mLoadListener.onReceivedError();
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (mLoadListener != null) {
                    mLoadListener.onProgressChanged(view, newProgress);
                }
                // Shows the page once progress reaches 100, even if onPageFinished has not arrived
                // yet.
                if (newProgress >= 100) {
                    mWebView.setVisibility(VISIBLE);

                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                SinkLog.i(TAG, "onReceivedError 4, " + title);
                // Below M there is no HTTP error callback, so the page title is used as the
                // failure signal. For example, a title of "404 Not Found" or "Server Error"
                // triggers onReceivedError.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && (title.contains("404") || title.contains("500") || title.contains("Error"))) {
                    if (mLoadListener != null) {
                        mLoadListener.onReceivedError();
                    }
                }
            }
        });
    }

    /**
     * When the inner WebView is missing, the error is reported at once so the caller can fall back
     * to other content.
     */
    public void loadUrl(String url) {
        SinkLog.i(TAG, "load url:" + url);
        if (mWebView != null) {
            mWebView.loadUrl(url);
        } else if (mLoadListener != null) {
            mLoadListener.onReceivedError();
        }
    }

    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface(Object object) {
        if (mWebView != null) {
            // Page script reaches the object's @JavascriptInterface methods through the name
            // "JavaScriptHandler".
            mWebView.addJavascriptInterface(object, "JavaScriptHandler");
        }
    }

    /**
     * Returns true only when the WebView had history to go back to.
     */
    public boolean goBack() {
        boolean handled = false;
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            handled = true;
        }
        return handled;
    }

    public void onResume() {
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    public void onPause() {
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    public void onDestroy() {
        if (mWebView != null) {
            // The view is hidden before destroy() so nothing is drawn from a WebView being torn
            // down.
            mWebView.setVisibility(GONE);
            mWebView.destroy();
        }
    }

    public void setOnLoadListener(LoadListener loadListener) {
        mLoadListener = loadListener;
    }

    public interface LoadListener {
        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);

        void onReceivedError();

        void onProgressChanged(WebView view, int newProgress);
    }
}
