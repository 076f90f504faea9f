/*
 * Raises, lowers, sets and reads the device volume by one of three routes, tried in order: an
 * installed IVolumeCallback, a broadcast route turned on by a static switch, or AudioManager on
 * the streams chosen by mVolumeType (music, system or both). Only the AudioManager route for
 * raise, lower and set is followed by ServerTaskManager.syncVolume. The AudioManager is built on
 * the main thread after construction, and checkAudioManager creates it on demand if a call arrives
 * first. setStreamVolume turns a 0–100 rate into a stream index and carries mLastVolume and
 * isFirstChangeVolume between calls, so the index does not move against the requested direction.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.adapter.PlayerConfig;
import com.hpplay.sdk.sink.feature.IVolumeCallback;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * 音量调节
 */
public class VolumeControl {
	private static final String TAG = "VolumeControl";
	/**
	 * Static, so once modifyVolumeByHisense sets it, every call routes through the broadcast
	 * helper; no shown code sets it back to false.
	 */
	private static boolean sHisenseVolumeSupport = false;
	private static VolumeControl sInstance = null;
	private AudioManager mAudioManager;

	/**
	 * When set, this callback takes precedence over every other route for raise, lower, set,
	 * current and max.
	 */
	public IVolumeCallback mVolumeCallback = null;

	// 控制音量方式：1 音乐，2 系统，3 全部
	public static int mVolumeType = Feature.VOLUME_ALL;

	/**
	 * The last rate (0–100) accepted by setStreamVolume. It starts at 0, so until a set succeeds
	 * the direction check treats every request as an increase.
	 */
	private int mLastVolume = 0;//记录上一次设的音量 //如果是MI4A_NSM0设备，第一次调用则不判断
	private int mSetMuteTemVolume = 0;
	private boolean isSetMute = false;
	/**
	 * Cleared after the first successful setStreamVolume. While it is true on the device matched
	 * by Feature.isMiTV4ANSM0Device, the direction check is skipped.
	 */
	private boolean isFirstChangeVolume = true;//记录是否是第一次调节音量 传递给内部音量调节方法用来判断
	private Context mContext;

	private VolumeControl() {
		mContext = Session.getInstance().mContext;
		// 在主线程构造AudioManager
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			}
		});
		mVolumeType = Feature.getVolumeType(mContext, PlayerConfig.getInstance().getCloudConfig());
	}

	public static synchronized VolumeControl getInstance() {
		if (null == sInstance) {
			sInstance = new VolumeControl();
		}
		return sInstance;
	}

	public static void updateVolumeType(Context context) {
		mVolumeType = Feature.getVolumeType(context, PlayerConfig.getInstance().getCloudConfig());
	}

	/**
	 * 降低音量
	 */
	public void lowerVolume() {
		if (mVolumeCallback != null) {
			SinkLog.i(TAG, "lowerVolume by VolumeCallback ");
			mVolumeCallback.reduceVolume();
		} else if (sHisenseVolumeSupport) {
			VolumeControlHisense.lowerVolume(mContext);
		} else {
			SinkLog.i(TAG, "lowerVolume type:" + getMusicType());
			// Each case moves one notch. With VOLUME_ALL, music and system are stepped
			// independently, so one can already be at 0 while the other still drops.
			switch (mVolumeType) {
				case Feature.VOLUME_ALL:
					lowerStreamVolume(AudioManager.STREAM_MUSIC);
					lowerStreamVolume(AudioManager.STREAM_SYSTEM);
					break;
				case Feature.VOLUME_MUSIC:
					lowerStreamVolume(AudioManager.STREAM_MUSIC);
					break;
				case Feature.VOLUME_SYSTEM:
					lowerStreamVolume(AudioManager.STREAM_SYSTEM);
					break;
			}
			// Called whatever lowerStreamVolume returned.
			ServerTaskManager.getInstance().syncVolume();
		}

	}

	private void adjustStreamVolume(int streamType, int direction, int flags) {
		if (!checkAudioManager()) {
			return;
		}
		// 夏普的奇葩设备适配
		if (streamType == AudioManager.STREAM_MUSIC && Session.getInstance().getManufacturer().toLowerCase().contains("sharp")) {
			String model = Session.getInstance().getModel();
			if ("LCD_xxSFFOC475A".equalsIgnoreCase(model) || "LCD_xxSUFOC475A".equalsIgnoreCase(model) || "LCD_xxFOC580A2".equalsIgnoreCase(model)) {
				String commond = "";
				if (direction == AudioManager.ADJUST_RAISE) {
					commond = "up";
				} else if (direction == AudioManager.ADJUST_LOWER) {
					commond = "down";
				} else if (direction == AudioManager.ADJUST_MUTE) {
					commond = "mute";
				} else if (direction == AudioManager.ADJUST_UNMUTE) {
					commond = "unmute";
				}
				Intent intent = new Intent("com.sharp.intent.action.voicecontrol.volume");
				intent.putExtra("volume", commond);
				intent.addFlags(0x01000000);
				ComponentTrigger.sendBroadcast(mContext, intent);
				SinkLog.i(TAG, "adjustStreamVolume sharp sendBroadcast com.pptv.VOLUME_CHANGED_ACTION");
				return;// 以下走标准方案
			}
		}
		// Unmutes the music stream before every AudioManager step, even when the system stream is
		// being adjusted.
		mute(false);
		try {
			mAudioManager.adjustStreamVolume(streamType, direction, flags);
		} catch (Exception e) {
			SinkLog.w(TAG, e);
		}
	}

	/**
	 * 对指定流降低音量
	 *
	 * @param stream
	 */
	private boolean lowerStreamVolume(int stream) {
		if (!checkAudioManager()) {
			SinkLog.w(TAG, "lowerStreamVolume ignore, " + mAudioManager);
			return false;
		}
		boolean result = false;
		SinkLog.i(TAG, "lowerStreamVolume stream: " + stream);
		try {
			// Success means the index dropped, or it was already 0 so there was nothing to lower.
			// For example, 0 → 0 returns true, but 5 → 5 returns false.
			int preCurrent = mAudioManager.getStreamVolume(stream); // 最小0
			adjustStreamVolume(stream, AudioManager.ADJUST_LOWER, getFlag(stream));
			int current = mAudioManager.getStreamVolume(stream);
			if (current < preCurrent) {
				SinkLog.i(TAG, "lowerStreamVolume success");
				result = true;
			} else if (preCurrent == 0) {
				SinkLog.i(TAG, "lowerStreamVolume current is min volume");
				result = true;
			}
		} catch (Exception e) {
			SinkLog.w(TAG, e);
		}
		return result;
	}

	/**
	 * 提高音量
	 */
	public void raiseVolume() {
		if (mVolumeCallback != null) {
			SinkLog.i(TAG, "raiseVolume by VolumeCallback ");
			mVolumeCallback.raiseVolume();
		} else if (sHisenseVolumeSupport) {
			VolumeControlHisense.raiseVolume(mContext);
		} else {
			SinkLog.i(TAG, "raiseVolume type:" + getMusicType());
			switch (mVolumeType) {
				case Feature.VOLUME_ALL:
					raiseStreamVolume(AudioManager.STREAM_MUSIC);
					raiseStreamVolume(AudioManager.STREAM_SYSTEM);
					break;
				case Feature.VOLUME_MUSIC:
					raiseStreamVolume(AudioManager.STREAM_MUSIC);
					break;
				case Feature.VOLUME_SYSTEM:
					raiseStreamVolume(AudioManager.STREAM_SYSTEM);
					break;
			}
			ServerTaskManager.getInstance().syncVolume();
		}
	}

	/**
	 * 对指定流提高音量
	 *
	 * @param stream
	 */
	private boolean raiseStreamVolume(int stream) {
		if (!checkAudioManager()) {
			SinkLog.w(TAG, "raiseStreamVolume ignore, " + mAudioManager);
			return false;
		}
		boolean result = false;
		SinkLog.i(TAG, "raiseStreamVolume stream: " + stream);
		try {
			// Uses the same test as lowering: true if the index rose or was already at max. For
			// example, with max 15, 15 → 15 returns true, but 10 → 10 returns false.
			int max = mAudioManager.getStreamMaxVolume(stream);
			int preCurrent = mAudioManager.getStreamVolume(stream);
			adjustStreamVolume(stream, AudioManager.ADJUST_RAISE, getFlag(stream));
			int current = mAudioManager.getStreamVolume(stream);
			if (current > preCurrent) {
				SinkLog.i(TAG, "raiseStreamVolume success");
				result = true;
			} else if (preCurrent == max) {
				SinkLog.i(TAG, "raiseStreamVolume current is max volume");
				result = true;
			}
		} catch (Exception e) {
			SinkLog.w(TAG, e);
		}
		return result;
	}

	/**
	 * 设置当前的音量，
	 * 使用{@link #setStreamVolume(int, int)}设置
	 *
	 * @param volume 音量
	 */
	public void setVolume(int volume) {
		if (mVolumeCallback != null) {
			SinkLog.i(TAG, "setVolume by VolumeCallback " + volume);
			mVolumeCallback.setVolume(volume);
		} else if (sHisenseVolumeSupport) {
			VolumeControlHisense.setVolume(mContext, volume);
		} else {
			SinkLog.i(TAG, "setVolume type:" + getMusicType() + " to " + volume);
			try {
				// setStreamVolume declares SecurityException; it is caught here so that syncVolume
				// still runs.
				switch (mVolumeType) {
					case Feature.VOLUME_ALL:
						setStreamVolume(volume, AudioManager.STREAM_MUSIC);
						setStreamVolume(volume, AudioManager.STREAM_SYSTEM);
						break;
					case Feature.VOLUME_MUSIC:
						setStreamVolume(volume, AudioManager.STREAM_MUSIC);
						break;
					case Feature.VOLUME_SYSTEM:
						setStreamVolume(volume, AudioManager.STREAM_SYSTEM);
						break;
				}
			} catch (Exception e) {
				SinkLog.w(TAG, e);
			}
			ServerTaskManager.getInstance().syncVolume();
		}
	}

	/**
	 * Applies isSetMute to the music stream first, then sets the index on streamType. A failure in
	 * setStreamVolume is only logged, and the manufacturer broadcast below is still sent.
	 */
	private void setMuteStreamVolume(int streamType, int index, int flags, boolean isSetMute) {
		if (!checkAudioManager()) {
			return;
		}
		SinkLog.i(TAG, "setMuteStreamVolume,streamType " + streamType + " index:" + index + " isSetMute: " + isSetMute);
		mute(isSetMute);
		try {
			mAudioManager.setStreamVolume(streamType, index, flags);
		} catch (Exception e) {
			SinkLog.w(TAG, e);
		}
		// 电视猫的奇葩适配
		if (Session.getInstance().getManufacturer().toLowerCase().contains("pptv")) {
			Intent intent = new Intent("com.pptv.VOLUME_CHANGED_ACTION");
			ComponentTrigger.sendBroadcast(mContext, intent);
			SinkLog.i(TAG, "setMuteStreamVolume sendBroadcast com.pptv.VOLUME_CHANGED_ACTION");
		}
	}

	/**
	 * Set the volume index for a particular stream.
	 *
	 * @param streamType The stream whose volume index should be set.
	 * @param rate       0-100 of MAX
	 */
	private boolean setStreamVolume(int rate, int streamType) throws SecurityException {
		if (!checkAudioManager()) {
			SinkLog.w(TAG, "setStreamVolume ignore, " + mAudioManager);
			return false;
		}
		boolean result = false;
		SinkLog.i(TAG, "setStreamVolume stream: " + streamType + " volumeRate:" + rate);
		int targetVolume;
		// When this Feature check holds, rate is used directly as the stream index, with no
		// scaling, rounding fix or direction check.
		if (Feature.isNewGIMI(mContext)) {
			targetVolume = rate;
		} else {
			int currentVolume = mAudioManager.getStreamVolume(streamType);
			int maxVolume = mAudioManager.getStreamMaxVolume(streamType);
			float currentRate = (float) (mAudioManager.getStreamVolume(streamType)) / (maxVolume) * 100; // [0, 100]
			// 将百分比转换成目标音量，四舍五入取整
			targetVolume = (int) Math.round(((double) rate / 100) * maxVolume);
			// 对取整之后可能存在的误差进行修正，如:currentRate为62，rate为70，
			// 则targetVolume通过上式会等于就等于currentVolume，但实际targetVolume一定要不等于currentVolume，
			// 从而触发系统声音的多次增加操作
			if (rate < currentRate) {
				if (targetVolume == currentVolume) {
					targetVolume--;
				}
			} else if (rate > currentRate) {
				if (targetVolume == currentVolume) {
					targetVolume++;
				}
			}
			// 目标音量不能与本次调节方向相反
			if (!isMITV4ANSM0FirstChangeVolume()) {
				if (rate < mLastVolume) {
					if (targetVolume > currentVolume) {
						targetVolume = currentVolume;
					}
				} else {
					if (targetVolume < currentVolume) {
						targetVolume = currentVolume;
					}
				}
			}
		}
		// Always unmutes (false). Success is judged by reading the index back. Only then are
		// mLastVolume and isFirstChangeVolume updated, so a rejected set leaves the direction
		// baseline as it was.
		setMuteStreamVolume(streamType, targetVolume, getFlag(streamType), false);
		int currentValue = mAudioManager.getStreamVolume(streamType);
		if (currentValue == targetVolume) {
			SinkLog.i(TAG, "setStreamVolume success,volume : " + rate + "  targetValue: " + targetVolume + "  currentValue: " + currentValue);
			mLastVolume = rate;
			isFirstChangeVolume = false;
			result = true;
		}

		return result;
	}

	/**
	 * tcl设备的静音处理
	 *
	 * @param isMute
	 */
	public void muteAdjust(boolean isMute) {
		if (!checkAudioManager()) {
			return;
		}
		SinkLog.i(TAG, "muteAdjust,isMute " + isMute);
		// Only the device matched by this Feature check is handled; on any other device the call
		// does nothing, not even syncVolume.
		if (Feature.isTCLDevice(mContext)) {
			SinkLog.i(TAG, "muteAdjust,is tcl device");
			try {
				// From Android 6 (M), muting uses ADJUST_MUTE and ADJUST_UNMUTE, which exist only
				// from that API level.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (isMute) {
						mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 1);
					} else {
						mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 1);
					}
				} else {
					//Android6以下将音量设为0并通过setStreamMute去做静音处理
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
					mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, isMute);
				}
			} catch (Exception e) {
				SinkLog.w(TAG, e);
			}
			ServerTaskManager.getInstance().syncVolume();
		}
	}

	/**
	 * The argument order (index, streamType) is the reverse of the four-argument overload. The
	 * flags come from getFlag.
	 */
	private void setMuteStreamVolume(int index, int streamType, boolean isSetMute) {
		SinkLog.i(TAG, "setMuteStreamVolume isSetMute " + isSetMute);
		setMuteStreamVolume(streamType, index, getFlag(streamType), isSetMute);
	}

	/**
	 * True only while no setStreamVolume has succeeded yet and Feature.isMiTV4ANSM0Device matches.
	 * setStreamVolume uses it to skip the direction check on that first change.
	 */
	public boolean isMITV4ANSM0FirstChangeVolume() {
		boolean result = false;
		if (isFirstChangeVolume && Feature.isMiTV4ANSM0Device()) {
			SinkLog.i(TAG, "isMITV4ANSM0FirstChangeVolume");
			result = true;
		}
		return result;
	}

	/**
	 * 获取当前音量。单位：音量刻度
	 *
	 * @return 音量
	 */
	public int getCurrentVolume() {
		if (mVolumeCallback != null) {
			int volume = mVolumeCallback.getCurrentVolume();
			SinkLog.i(TAG, "getCurrentVolume by VolumeCallback " + volume);
			return volume;
		}

		// The broadcast route answers only once updateVolume has stored a value of 0 or more.
		// Before that VOLUME_INT is -1, and the AudioManager reading is used.
		if (sHisenseVolumeSupport && VolumeControlHisense.VOLUME_INT >= 0) {
			SinkLog.i(TAG, "getCurrentVolume use hisense max volume");
			return VolumeControlHisense.VOLUME_INT;
		}
		if (!checkAudioManager()) {
			SinkLog.w(TAG, "getCurrentVolume ignore, " + mAudioManager);
			return 0;
		}
		int current = 0;
		try {
			// VOLUME_MUSIC reads the music stream. VOLUME_ALL, VOLUME_SYSTEM and any other value
			// read the system stream.
			switch (mVolumeType) {
				case Feature.VOLUME_MUSIC:
					current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					break;
				default:
					current = mAudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
					break;
			}
		} catch (Exception e) {
			SinkLog.w(TAG, e);
		}
		return current;
	}

	/**
	 * 获取当前声音的最大值
	 *
	 * @return 音量刻度，最大音量
	 */
	public int getMaxVolume() {
		if (mVolumeCallback != null) {
			int maxVolume = mVolumeCallback.getMaxVolume();
			SinkLog.i(TAG, "getMaxVolume by VolumeCallback " + maxVolume);
			return maxVolume;
		}
		// Same rule as getCurrentVolume: the cached maximum is used only when it is 0 or more.
		if (sHisenseVolumeSupport && VolumeControlHisense.VOLUME_MAX_INT >= 0) {
			SinkLog.i(TAG, "getMaxVolume use hisense max volume");
			return VolumeControlHisense.VOLUME_MAX_INT;
		}
		if (!checkAudioManager()) {
			SinkLog.w(TAG, "getMaxVolume ignore, " + mAudioManager);
			return 0;
		}
		int max = 0;
		try {
			switch (mVolumeType) {
				case Feature.VOLUME_MUSIC:
					max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					break;
				default:
					max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
					break;
			}
		} catch (Exception e) {
			SinkLog.w(TAG, e);
		}
		return max;
	}

	/**
	 * Returns 1 for the music stream or on the device matched by the Feature check, otherwise 8.
	 * The value is passed as the AudioManager flags argument.
	 */
	private int getFlag(int stream) {
		int flag = 8;
		// 夏普 SUFOC5A 设备适配
		if (Feature.isSharpSUFOC5A()) {
			flag = 1;
		} else {
			if (stream == AudioManager.STREAM_MUSIC) {
				flag = 1;
			}
		}

		return flag;
	}

	public static void modifyVolumeByHisense() {
		SinkLog.i(TAG, "modifyVolumeByHisense");
		sHisenseVolumeSupport = true;
	}

	public boolean isHisenseVolumeSupport() {
		SinkLog.i(TAG, "isHisenseVolumeSupport: " + sHisenseVolumeSupport);
		return sHisenseVolumeSupport;
	}

	/**
	 * 初始化音量控制类
	 */
	private boolean checkAudioManager() {
		// Reuses the manager once it has been obtained. Otherwise it falls back to the application
		// context if none was set. It returns false when either the context or the AudioManager
		// cannot be obtained, and callers then do nothing or report 0.
		if (mAudioManager != null) {
			return true;
		}
		if (mContext == null) {
			mContext = Utils.getApplication();
		}
		if (mContext == null) {
			SinkLog.w(TAG, "checkAudioManager get Application Context failed");
			return false;
		}
		try {
			mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		} catch (Exception e) {
			SinkLog.w(TAG, e);
		}
		if (mAudioManager == null) {
			SinkLog.w(TAG, "checkAudioManager get AudioManager failed");
			return false;
		}
		return true;
	}

	private String getMusicType() {
		String typeName;
		switch (mVolumeType) {
			case Feature.VOLUME_ALL:
				typeName = "VOLUME_ALL";
				break;
			case Feature.VOLUME_SYSTEM:
				typeName = "VOLUME_SYSTEM";
				break;
			case Feature.VOLUME_MUSIC:
				typeName = "VOLUME_MUSIC";
				break;
			default:
				// Values outside the three constants are logged as their number.
				typeName = "" + mVolumeType;
				break;
		}
		return typeName;
	}

	/**
	 * Always acts on the music stream, whatever stream the caller is adjusting.
	 */
	private void mute(boolean on) {
		if (!checkAudioManager()) {
			return;
		}
		try {
			mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, on);
		} catch (Exception e) {
			SinkLog.w(TAG, e);
		}
	}


}
