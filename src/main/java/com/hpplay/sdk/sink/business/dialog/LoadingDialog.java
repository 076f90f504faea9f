/*
 * A transparent, full-size vertical container that wraps a single LoadingView created in the
 * constructor. It starts hidden; show() makes it visible and passes the texts to the loading view,
 * and dismiss() hides it and tells the loading view. Accessors and configuration changes are
 * passed through to the loading view.
 */
package com.hpplay.sdk.sink.business.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.widget.LoadingView;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class LoadingDialog extends LinearLayout {

    public static final int PROGRESS_CIRCLE = 0;
    public static final int PROGRESS_HORIZONTAL = 1;
    private final String TAG = "LoadingDialog";
    private LoadingView mLoadingView;
    private Context mContext;

    public LoadingDialog(Context context, int type) {
        super(context);
        mContext = context;
        createView(type);
    }

    public void show(String title, String content) {
        // Same as the three-argument form with no source info.
        show(title, content, null);
    }

    public void show(String title, String content, String sourceInfo) {
        if (mLoadingView == null) {
            SinkLog.w(TAG, "show invalid loadingView");
            return;
        }
        SinkLog.i(TAG, "show");
        setVisibility(VISIBLE);
        mLoadingView.show(title, content, sourceInfo);
    }

    public void dismiss() {
        SinkLog.i(TAG, "dismiss");
        // Visibility is set to GONE before the null check, so the container is hidden even when no
        // loading view exists.
        setVisibility(GONE);
        if (mLoadingView == null) {
            SinkLog.w(TAG, "dismiss invalid loadingView");
            return;
        }
        mLoadingView.dismiss();
    }

    /**
     * The type is passed unchanged to the LoadingView. The container gives itself match-parent
     * params so it fills its parent even when added without params. The loading view is made
     * non-focusable so it never takes key focus from other views.
     */
    private void createView(int type) {
        setBackgroundColor(Color.TRANSPARENT);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);
        mLoadingView = new LoadingView(mContext, type);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mLoadingView.setParent(this);
        mLoadingView.setFocusable(false);
        mLoadingView.setFocusableInTouchMode(false);
        addView(mLoadingView, layoutParams);
        setVisibility(GONE);
    }

    public TextView getTitleView() {
        return mLoadingView == null ? null : mLoadingView.getTitleView();
    }

    public TextView getContentView() {
        return mLoadingView == null ? null : mLoadingView.getContentView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mLoadingView != null)
            mLoadingView.onConfigurationChanged(newConfig);
    }
}
