/*
 * Activity wrapper that owns a BusinessEntity and forwards each lifecycle callback to it. After
 * the entity it notifies the Session's activity callback, when one is set. Each forwarded callback
 * calls super first, then the entity, then the session callback. Once onDestroy clears the entity,
 * later callbacks only reach super. Key events get special handling for TV input and, on one
 * dongle type, volume buttons, before the entity sees them.
 */
package com.hpplay.sdk.sink.business;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.VolumeControl;

public class BusinessActivityEntity extends BaseActivity {

	private static final String TAG = "BusinessActivityEntity";

	/**
	 * Created in onCreate and cleared in onDestroy. Every other callback checks it for null, so a
	 * callback arriving before creation or after destruction skips both the entity and the session
	 * callback.
	 */
	private BusinessEntity mBusiness;
	private Session mSession;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBusiness = new BusinessEntity(getActivity());
		mBusiness.onCreate(savedInstanceState);
		mSession = Session.getInstance();
		if (mSession.mActivityCallback != null) {
			mSession.mActivityCallback.onCreate(getActivity());
		}
		// Runs last, using the root view the entity exposes once its own onCreate has completed.
		updateScreenSize(mBusiness.getRootView());
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (mBusiness == null) {
			SinkLog.i(TAG, "onNewIntent mBusiness is null");
			return;
		}
		mBusiness.onNewIntent(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mBusiness == null) {
			SinkLog.i(TAG, "onConfigurationChanged mBusiness is null");
			return;
		}
		mBusiness.onConfigurationChanged(newConfig);
	}

	@Override
	public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
		super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
		if (mBusiness == null) {
			SinkLog.i(TAG, "onPictureInPictureModeChanged mBusiness is null");
			return;
		}
		mBusiness.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (mBusiness == null) {
			SinkLog.i(TAG, "onStart mBusiness is null");
			return;
		}
		// Start, resume, pause and stop share one order: super, then the entity, then the session
		// callback. mSession is null-checked here even though onCreate assigns it.
		mBusiness.onStart();
		if (mSession != null && mSession.mActivityCallback != null) {
			mSession.mActivityCallback.onStart(getActivity());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mBusiness == null) {
			SinkLog.i(TAG, "onResume mBusiness is null");
			return;
		}
		mBusiness.onResume();
		if (mSession != null && mSession.mActivityCallback != null) {
			mSession.mActivityCallback.onResume(getActivity());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mBusiness == null) {
			SinkLog.i(TAG, "onPause mBusiness is null");
			return;
		}
		mBusiness.onPause();
		if (mSession != null && mSession.mActivityCallback != null) {
			mSession.mActivityCallback.onPause(getActivity());
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mBusiness == null) {
			SinkLog.i(TAG, "onStop mBusiness is null");
			return;
		}
		mBusiness.onStop();
		if (mSession != null && mSession.mActivityCallback != null) {
			mSession.mActivityCallback.onStop(getActivity());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mBusiness == null) {
			SinkLog.i(TAG, "onDestroy mBusiness is null");
			return;
		}
		mBusiness.onDestroy();
		// The entity is destroyed and dropped before the session callback runs, so any later
		// lifecycle or key event takes the null branch.
		mBusiness = null;
		if (mSession != null && mSession.mActivityCallback != null) {
			mSession.mActivityCallback.onDestroy(getActivity());
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (mBusiness != null) {
			mBusiness.onLowMemory();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The TV input key is consumed before any other check, so neither the entity nor the base
		// class ever receives it.
		if (event.getKeyCode() == KeyEvent.KEYCODE_TV_INPUT) {
			return true;
		}
		//乐播 dongle 可以通过 L1 和 R1 来调节音量
		if (Feature.isLeBoDongleAM() && event.getAction() == KeyEvent.ACTION_UP) {
			// Only key-up triggers a volume step, so one press changes the volume once. The
			// matching key-down is not consumed here and flows on to the entity and the base
			// class.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_L1) {
				SinkLog.i(TAG, "dispatchKeyEvent,lebo dongle button L1");
				VolumeControl.getInstance().lowerVolume();
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_R1) {
				SinkLog.i(TAG, "dispatchKeyEvent,lebo dongle button R1");
				VolumeControl.getInstance().raiseVolume();
				return true;
			}
		}
		if (mBusiness == null) {
			SinkLog.i(TAG, "dispatchKeyEvent mBusiness is null");
			return super.dispatchKeyEvent(event);
		}
		// The entity handles the event first. The base class sees it only when the entity returns
		// false.
		return mBusiness.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
	}

	/**
	 * Returns null before onCreate and after onDestroy.
	 */
	public BusinessEntity getBusinessEntity() {
		return mBusiness;
	}
}
