package com.hpplay.sdk.sink.business;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.hpplay.sdk.sink.util.Utils;

/**
 * Base of the activity entities (BusinessActivityEntity, TipActivityEntity). The shell's
 * EntityActivity creates the entity, attaches itself and forwards each lifecycle call and key
 * event; what an entity passes to super here goes back to the Activity's own behaviour.
 */
public class BaseActivity {
    private EntityActivity mActivity;

    void attachActivity(EntityActivity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Lays the SDK's views out for the size the root view really gets, once it is laid out.
     */
    public void updateScreenSize(final View rootView) {
        if (rootView == null) {
            return;
        }
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    Utils.updateScreenWidth(right - left, bottom - top);
                }
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        return mActivity != null && mActivity.superDispatchKeyEvent(event);
    }
}
