package com.hpplay.sdk.sink.business.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.WebViewUtils;

import org.json.JSONObject;

/**
 * Full-screen page for buying or logging in to VIP. It receives every key while open: BACK goes
 * back in the page history and closes the page at its first entry. The page can also close itself
 * through window.JavaScriptHandler.closeWebView(). Closing destroys the WebView and tells the
 * listener, which removes this view.
 */
public class VipAuthWebView extends RelativeLayout {
    private static final String TAG = "VipAuthWebView";
    private WebView mWebView;
    private VipAuthWebViewListener mListener;
    /**
     * Ad whose skip the page sells; empty when opened for USB mirroring.
     */
    private String mADId = "";
    private boolean isUsb;
    private int mSourceType;
    private boolean isDestroyed = false;

    /**
     * Page opened from a video patch ad to skip it with VIP.
     */
    public VipAuthWebView(Context context, String url, String adId) {
        super(context);
        mADId = adId == null ? "" : adId;
        init(context, url);
    }

    /**
     * Page opened for USB mirroring rights. sourceType tells the page where it was opened from.
     */
    public VipAuthWebView(Context context, String url, boolean isUsb, int sourceType) {
        super(context);
        this.isUsb = isUsb;
        mSourceType = sourceType;
        init(context, url);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void init(Context context, String url) {
        SinkLog.i(TAG, "init adId:" + mADId + " usb:" + isUsb + " source:" + mSourceType);
        WebViewUtils.hookWebView();
        mWebView = new WebView(context);
        mWebView.setBackgroundColor(Color.BLACK);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Links stay inside this view instead of opening a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.addJavascriptInterface(new JavaInterface(), "JavaScriptHandler");
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mWebView.setFocusable(true);
        mWebView.requestFocus();
        mWebView.loadUrl(url);
    }

    public void setWebViewListener(VipAuthWebViewListener listener) {
        mListener = listener;
    }

    /**
     * Always consumes the key. BACK acts on key up; other keys go to the page.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        if (isDestroyed) {
            return true;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    destroy();
                }
            }
            return true;
        }
        mWebView.dispatchKeyEvent(event);
        return true;
    }

    /**
     * Runs once; later calls do nothing.
     */
    private void destroy() {
        if (isDestroyed) {
            return;
        }
        isDestroyed = true;
        SinkLog.i(TAG, "destroy");
        removeView(mWebView);
        mWebView.destroy();
        if (mListener != null) {
            mListener.onDestroy();
        }
    }

    private class JavaInterface {

        @JavascriptInterface
        public void closeWebView() {
            SinkLog.i(TAG, "closeWebView");
            // Script calls come on a background thread; the view is changed on the UI thread.
            post(new Runnable() {
                @Override
                public void run() {
                    destroy();
                }
            });
        }

        /**
         * {"adId": "...", "usb": true|false, "source": n}
         */
        @JavascriptInterface
        public String getAuthParams() {
            JSONObject json = new JSONObject();
            try {
                json.put("adId", mADId);
                json.put("usb", isUsb);
                json.put("source", mSourceType);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            return json.toString();
        }
    }

    /**
     * Called on the UI thread after the page has closed.
     */
    public interface VipAuthWebViewListener {
        void onDestroy();
    }

    public interface OnWebViewFinishedListener {
        void onWebViewFinished();
    }
}
