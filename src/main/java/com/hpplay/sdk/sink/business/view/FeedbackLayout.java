/*
 * Shows a full-screen WebView with a feedback page, connects the page to native code, and tears
 * itself down when the back key is released. showWebView builds and configures the WebView and
 * shows the UILife loading indicator, and the WebViewClient dismisses that indicator when the page
 * finishes or fails. The page uses the JavaScriptHandler object for two things: it sends feedback
 * fields as JSON to start a log upload, and it reads a cast type derived from the setting type
 * given to showWebView. The upload result goes back to the page as a script call. release
 * dismisses the indicator and destroys the WebView, and the upload callback reads mWebView so that
 * a result arriving after release is dropped.
 */
package com.hpplay.sdk.sink.business.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.api.IUploadLogCallback;
import com.hpplay.sdk.sink.api.UploadLogBean;
import com.hpplay.sdk.sink.api.UploadLogResult;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.util.BPIFileUtil;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.WebViewUtils;

import org.json.JSONObject;

public class FeedbackLayout extends RelativeLayout {
    private static final String TAG = "FeedbackLayout";
    private WebView mWebView;
    private Context mContext;
    /**
     * Set by showWebView and read by getCastType, where 1 maps to "pushvideo" and any other value
     * maps to "mirrorvideo".
     */
    private int mSettingType;

    public FeedbackLayout(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Each call builds a new WebView and assigns it to mWebView. The loading indicator shown here
     * stays up until the page finishes, a load error is reported, or release runs.
     */
    public void showWebView(String url, int settingType) {
        SinkLog.i(TAG, "showWebView");
        mSettingType = settingType;
        WebViewUtils.hookWebView();
        mWebView = new WebView(mContext);
        mWebView.setBackgroundColor(Color.parseColor("#1E2026"));
        // The layout itself is not focusable, so key focus can settle on the WebView, which is
        // made focusable after loading starts.
        setFocusable(false);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mWebView, layoutParams);
        // The indicator is shown before the load starts so it covers the page until onPageFinished
        // or onReceivedError dismisses it.
        UILife.getInstance().show(mContext);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDomStorageEnabled(true);
        // 8 * 1024 * 1024 bytes = 8 MiB cap for the application cache enabled just below.
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        webSettings.setAllowFileAccess(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        mWebView.setWebViewClient(mWebViewClient);
        // The page reaches JavaInterface under the global name JavaScriptHandler, and only methods
        // annotated @JavascriptInterface are callable from script.
        mWebView.addJavascriptInterface(new JavaInterface(), "JavaScriptHandler");
        mWebView.loadUrl(url);
        // Focus moves to the WebView, and its key events pass through this layout's
        // dispatchKeyEvent first.
        mWebView.setFocusable(true);
        mWebView.requestFocus();
    }

    /**
     * Back ACTION_DOWN falls through to normal dispatch, and back ACTION_UP calls release and
     * returns false without reaching super. So one back press ends with the WebView destroyed, and
     * every other key is dispatched normally.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handle = false;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    release();
                    handle = false;
                    break;
                }
                // other back key actions are dispatched normally
            default:
                handle = super.dispatchKeyEvent(event);
                break;
        }
        return handle;
    }

    /**
     * Can run more than once: the indicator is dismissed every time, but the WebView is removed
     * and destroyed only once because mWebView is nulled afterwards.
     */
    public void release() {
        SinkLog.i(TAG, "release");
        UILife.getInstance().dismiss();
        if (mWebView != null) {
            // The WebView is detached from this layout before destroy is called on it.
            removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }


    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            SinkLog.i(TAG, "onPageStarted");

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                SinkLog.w(TAG, "onReceivedError errorCode: " + errorCode + "  description: " + description);
                UILife.getInstance().dismiss();
            }
        }

        @TargetApi(21)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            super.onReceivedError(view, webResourceRequest, webResourceError);
            SinkLog.w(TAG, "onReceivedError, webResourceRequest error");
            UILife.getInstance().dismiss();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            SinkLog.w(TAG, "onPageFinished");
            UILife.getInstance().dismiss();
        }
    };


    /**
     * Exposed to page script. Its methods run on a WebView background thread, not the UI thread.
     */
    private class JavaInterface {
        public JavaInterface() {

        }

        @JavascriptInterface
        public void callAndroid(final String json) {
            SinkLog.i(TAG, "callAndroid,json: " + json);
            if (TextUtils.isEmpty(json)) {
                SinkLog.w(TAG, "callAndroid,value is invalid");
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    UploadLogBean uploadLogBean = new UploadLogBean();
                    uploadLogBean.isDrive = true;
                    uploadLogBean.telephone = jsonObject.optString("telephoneNumber");
                    uploadLogBean.context = jsonObject.optString("feedbackContent");
                    uploadLogBean.errorCode = jsonObject.optString("feedbackErrorCode");
                    uploadLogBean.uploadLogCallback = new IUploadLogCallback() {
                        @Override
                        public void uploadLogStatus(UploadLogResult uploadLogResult) {
                            // state stays -1 unless the result is non-null and its code trims to
                            // "200", ignoring case. For example, " 200 " gives 0, while "500" or a
                            // null result gives -1.
                            int state = -1;
                            if (uploadLogResult == null || TextUtils.isEmpty(uploadLogResult.code) || !uploadLogResult.code.trim().equalsIgnoreCase("200")) {
                                SinkLog.i(TAG, "callAndroid,upload log fail");
                            } else {
                                state = 0;
                                SinkLog.i(TAG, "callAndroid,upload log success");
                            }
                            // report the upload result back to the page
                            String javaScript = "Javascript:window.lebo.asynCallbackForAndroid(" + state + ")";
                            // mWebView is read once into a local so that release nulling the field
                            // between the check and the use cannot cause a NullPointerException.
                            WebView webView = mWebView;
                            if (webView == null) {
                                return;
                            }
                            // evaluateJavascript exists from API 19. Earlier versions run the
                            // script through loadUrl with the javascript: prefix.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                webView.evaluateJavascript(javaScript, null);
                            } else {
                                webView.loadUrl(javaScript);
                            }
                        }
                    };
                    // Hands the bean off, and the callback above fires when the upload reports its
                    // result.
                    BPIFileUtil.processUploadLogMsg(uploadLogBean);

                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }

        @JavascriptInterface
        public String getCastType() {
            SinkLog.i(TAG, "getCastType,mSettingType: " + mSettingType);
            if (mSettingType == 1) {
                return "pushvideo";
            } else {
                return "mirrorvideo";
            }
        }
    }
}
