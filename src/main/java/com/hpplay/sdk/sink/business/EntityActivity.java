/*
 * Forwards every lifecycle, focus and key callback of a real Activity to one entity that a
 * subclass supplies through createEntity. The entity is made, attached and published as
 * LelinkManager.iActivity before its own onCreate runs. It is published again on each resume and
 * withdrawn on destroy only if still current. Keys skip the default Activity dispatch unless the
 * entity calls back through superDispatchKeyEvent.
 */
package com.hpplay.sdk.sink.business;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * A real Activity of the shell that hosts one activity entity and forwards every call to it. The
 * entity in front is handed to LelinkManager.iActivity while it lives.
 */
public abstract class EntityActivity extends Activity {
    private BaseActivity mEntity;

    protected abstract BaseActivity createEntity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEntity = createEntity();
        // Attaching and publishing come before the entity's onCreate, so code reached from that
        // onCreate already finds this entity in LelinkManager.
        mEntity.attachActivity(this);
        LelinkManager.getInstance().iActivity = mEntity;
        mEntity.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return this one, not the launch
        // intent.
        setIntent(intent);
        mEntity.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mEntity.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        mEntity.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mEntity.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Another screen may have taken the slot while this one was in the background.
        LelinkManager.getInstance().iActivity = mEntity;
        mEntity.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mEntity.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mEntity.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mEntity.onDestroy();
        // Cleared only when still ours; a newer screen may already have registered itself in its
        // onResume.
        if (LelinkManager.getInstance().iActivity == mEntity) {
            LelinkManager.getInstance().iActivity = null;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mEntity.onLowMemory();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mEntity.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The entity decides alone; superDispatchKeyEvent below is its route back to the default
        // dispatch.
        return mEntity.dispatchKeyEvent(event);
    }

    boolean superDispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }
}
