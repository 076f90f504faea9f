/*
 * Runs remote-control commands carried in a TelecontrolBean, chosen by msgType. An optional
 * session callback first gets a copy of the command, and its output is copied back. The switch
 * then posts player actions to a shared main-looper Handler, or writes query results into the
 * bean's out array (and picData for screenshots). Rate changes and screenshots block the calling
 * thread on a CountDownLatch for up to 10 seconds so the reply holds the outcome. The method
 * always returns null, so callers read the reply from the mutated bean; concrete subclasses must
 * still supply onChangeServerPort.
 */
package com.hpplay.sdk.sink.telecontrol;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hpplay.common.utils.FileUtil;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.feature.telecontrol.TelecontrolBean;
import com.hpplay.sdk.sink.feature.telecontrol.TelecontrolDevice;
import com.hpplay.sdk.sink.middleware.playercontrol.PlayerActiveControl;
import com.hpplay.sdk.sink.playercontrol.PlayInfo;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.ScreenShotFileObserver;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.VolumeControl;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class TelecontrolProcessor implements ITelecontrolListener {
	private static final String TAG = "TelecontrolProcessor";
	/**
	 * One handler bound to the main looper and shared by all instances, so player calls run on the
	 * main thread whichever thread delivers the command.
	 */
	private static Handler sHandler = new Handler(Looper.getMainLooper());
	private Session mSession = Session.getInstance();
	/**
	 * Created lazily on the first screenshot request on the data directory and reused by later
	 * requests.
	 */
	private ScreenShotFileObserver mFileObserver;
	/**
	 * Written by the observer callback when a screenshot file appears; read after the latch wait
	 * to decide success.
	 */
	private String mScreenShotPath;

	@Override
	public TelecontrolBean onExecuteAction(TelecontrolBean dongleDevice) {
		SinkLog.i(TAG, "onExecuteAction mControlListener msgType: " + dongleDevice.msgType);
		// 通知外部第三方业务,接口回调
		if (mSession.mTeleControlCallBack != null) {
			// The callback sees a new device built from the same in, sendType and out; whatever
			// out it leaves is copied back, and cases below that set out overwrite it.
			TelecontrolDevice teleControlDevice = new TelecontrolDevice(dongleDevice.msgType, dongleDevice.in);
			teleControlDevice.sendType = dongleDevice.sendType;
			teleControlDevice.out = dongleDevice.out;
			mSession.mTeleControlCallBack.onTelecontrolCallBack(teleControlDevice);
			dongleDevice.out = teleControlDevice.out;
		}

		// Each player case checks this for null and only logs, leaving out as the callback set it.
		final PlayerActiveControl playerControl = PlayerActiveControl.getInstance();
		VolumeControl volumeControl = VolumeControl.getInstance();
		switch (dongleDevice.msgType) {
			case 4://通知服务端播放
				if (playerControl == null) {
					SinkLog.w(TAG, "onExecuteAction TE_RECEIVE_START ignore");
					break;
				}
				// Posted rather than run here, so the reply goes back before the player has acted.
				sHandler.post(new Runnable() {
					@Override
					public void run() {
						playerControl.start();
					}
				});
				break;
			case 5://通知服务端暂停
				if (playerControl == null) {
					SinkLog.w(TAG, "onExecuteAction TE_RECEIVE_PAUSE ignore");
					break;
				}
				sHandler.post(new Runnable() {
					@Override
					public void run() {
						playerControl.pause();
					}
				});
				break;
			case 6://通知服务端继续播放
				if (playerControl == null) {
					SinkLog.w(TAG, "onExecuteAction TE_RECEIVE_RESUME ignore");
					break;
				}
				sHandler.post(new Runnable() {
					@Override
					public void run() {
						playerControl.start();
					}
				});
				break;
			case 7://通知服务端停止播放
				if (playerControl == null) {
					SinkLog.w(TAG, "onExecuteAction TE_RECEIVE_STOP ignore");
					break;
				}
				sHandler.post(new Runnable() {
					@Override
					public void run() {
						playerControl.stop();
					}
				});
				break;
			case 8:// 发送seek命令
			case 9:
			case 10:
				if (playerControl == null) {
					SinkLog.w(TAG, "onExecuteAction seek ignore");
					break;
				}
				// -1 is a sentinel: a null or empty in array leaves it negative and the check
				// below drops the command. For example, {"15000"} seeks to 15000, while {"-5"} or
				// {} is ignored; a break inside the catch leaves the whole switch.
				int seekTo = -1;
				String[] in = dongleDevice.in;
				if (in != null && in.length > 0) {
					try {
						seekTo = Integer.parseInt(in[0]);
					} catch (Exception e) {
						SinkLog.w(TAG, "onExecuteAction seek to value error! " + in[0]);
						break;
					}
				}
				if (seekTo < 0) {
					SinkLog.w(TAG, "onExecuteAction seek to value error 2! " + seekTo);
					break;
				}
				final int seekToValue = seekTo;
				sHandler.post(new Runnable() {
					@Override
					public void run() {
						playerControl.seekTo(seekToValue);
					}
				});
				break;
			case 13:// 设置音量
				// Same parse-and-reject pattern as seek; the parsed value goes to setVolume as is,
				// and updateVolume is called only when a player exists.
				int volume = -1;
				in = dongleDevice.in;
				if (in != null && in.length > 0) {
					try {
						volume = Integer.parseInt(in[0]);
					} catch (Exception e) {
						SinkLog.w(TAG, "onExecuteAction volume value error! volume = " + in[0]);
						break;
					}
				}
				if (volume < 0) {
					SinkLog.w(TAG, "onExecuteAction volume value error 2! volume = " + volume);
					break;
				}
				volumeControl.setVolume(volume);
				if (playerControl != null) {
					playerControl.updateVolume();
				}
				break;
			case 14:// 获取音量
				// The reply is a percentage truncated toward zero: current 7 of max 15 gives
				// 7/15.0*100 = 46.67, sent as "46". With a max of 0 or less, out is not set here.
				int currentVolume = volumeControl.getCurrentVolume();
				int maxVolume = volumeControl.getMaxVolume();
				if (maxVolume > 0) {
					int realVolume = (int) ((currentVolume / (maxVolume * 1.0)) * 100);
					SinkLog.i(TAG, "onExecuteAction realVolume  = " + realVolume);
					dongleDevice.out = new String[]{String.valueOf(realVolume)};
				}
				break;
			case 17:// 获取影片名字
				if (playerControl == null) {
					SinkLog.w(TAG, "onExecuteAction TE_RECEIVE_GET_FILM_NAME ignore");
					break;
				}
				PlayInfo playInfo = playerControl.getPlayInfo();
				if (playInfo == null) {
					SinkLog.w(TAG, "onExecuteAction playInfo value is null!");
					break;
				}
				dongleDevice.out = new String[]{playInfo.title};
				break;
			case 18://设置倍速播放
				if (playerControl == null) {
					SinkLog.w(TAG, "onExecuteAction TE_RECEIVE_SET_PLAY_RATE ignore");
					break;
				}
				// Unlike the other player commands, this waits for the main thread to apply the
				// rate so the reply carries the rate in effect.
				final CountDownLatch setRateCountDownLatch = new CountDownLatch(1);
				final String[] in2 = dongleDevice.in;
				sHandler.post(new Runnable() {
					@Override
					public void run() {
						// A negative or unparsable value is only logged and is still passed to
						// setRate; a result of 0 counts as success and the toast shows getRate in
						// place of the placeholder.
						float playRate = -1;
						if (in2 != null && in2.length > 0) {
							try {
								playRate = Float.parseFloat(in2[0]);
							} catch (Exception e) {
								SinkLog.w(TAG, "onExecuteAction playRate value error! playRate = " + in2[0]);
							}
						}
						if (playRate < 0) {
							SinkLog.i(TAG, "onExecuteAction playRate value error! playRate = " + playRate);
						}
						int result = playerControl.setRate(playRate);
						float rate = playerControl.getRate();
						if (result == 0) {
							LeboToast.show(mSession.mContext, Resource.getString("set_rate_tip")
									.replace("__SET_RATE_TIP__", Float.toString(rate)), 0);
						} else {
							SinkLog.i(TAG, "onExecuteAction set playRate failed!");
							LeboToast.show(mSession.mContext, Resource.getString("set_rate_failed"), 0);
						}
						// Counted down on both toast paths. If the main thread is stalled, the
						// await gives up after 10 seconds and the reply reads whatever rate is
						// current then.
						setRateCountDownLatch.countDown();
					}
				});
				// An interrupt is logged and the rate is still read and returned.
				try {
					setRateCountDownLatch.await(10, TimeUnit.SECONDS);
				} catch (Exception e) {
					SinkLog.w(TAG, e);
				}
				float newRate = playerControl.getRate();
				dongleDevice.out = new String[]{String.valueOf(newRate)};
				break;
			case 19://获取倍速播放
				if (playerControl == null) {
					SinkLog.w(TAG, "onExecuteAction TE_RECEIVE_GET_PLAY_RATE ignore");
					break;
				}
				float rate = playerControl.getRate();
				dongleDevice.out = new String[]{String.valueOf(rate)};
				break;
			case 20://获取播放方式 音频 视频等
				if (playerControl == null) {
					SinkLog.w(TAG, "onExecuteAction TE_RECEIVE_GET_PLAY_MODE ignore");
					break;
				}
				// Reply codes: URL cast video "0", audio "1", photo "2"; mirror "3"; other cast
				// types or missing play info "4". A URL cast with any other mimeType leaves out as
				// it was.
				playInfo = playerControl.getPlayInfo();
				if (playInfo == null) {
					SinkLog.w(TAG, "onExecuteAction playInfo value is null!");
					dongleDevice.out = new String[]{"4"};
					break;
				}
				switch (playInfo.castType) {
					case Bridge.CASTTYPE_URL:
						if (playInfo.mimeType == Bridge.MIMETYPE_VIDEO) {
							dongleDevice.out = new String[]{"0"};
						} else if (playInfo.mimeType == Bridge.MIMETYPE_AUDIO) {
							dongleDevice.out = new String[]{"1"};
						} else if (playInfo.mimeType == Bridge.MIMETYPE_PHOTO) {
							dongleDevice.out = new String[]{"2"};
						}
						break;
					case Bridge.CASTTYPE_MIRROR:
						dongleDevice.out = new String[]{"3"};
						break;
					default:
						dongleDevice.out = new String[]{"4"};
						break;
				}
				break;
			case 24://获取播放进度
				if (playerControl == null) {
					SinkLog.w(TAG, "onExecuteAction TE_RECEIVE_GET_PROGRESS ignore");
					break;
				}
				// Reply order is duration first, then current position.
				int currentPosition = playerControl.getCurrentPosition();
				int duration = playerControl.getDuration();
				dongleDevice.out = new String[]{String.valueOf(duration), String.valueOf(currentPosition)};
				break;
			case 25://获取播放状态
				if (playerControl == null) {
					SinkLog.w(TAG, "onExecuteAction TE_RECEIVE_GET_PLAY_STATE ignore");
					break;
				}
				// Player state 3 becomes "0", 4 becomes "1", and any other state "2".
				int playerState = playerControl.getPlayerState();
				if (playerState == 3) {
					dongleDevice.out = new String[]{"0"};
				} else if (playerState == 4) {
					dongleDevice.out = new String[]{"1"};
				} else {
					dongleDevice.out = new String[]{"2"};
				}
				break;
			case 26://截屏
				// Screenshots are attempted only when this feature check holds; otherwise out is
				// left as the callback set it.
				if (Feature.isHisiDongle()) {
					final CountDownLatch countDownLatch = new CountDownLatch(1);
					if (mFileObserver == null) {
						File dataDirectory = Environment.getDataDirectory();
						mFileObserver = new ScreenShotFileObserver(dataDirectory.getAbsolutePath());
						mFileObserver.setonScreenShotFileCreate(new ScreenShotFileObserver.onScreenShotFileCreateListener() {
							@Override
							public void onScreenShotFileCreate(String path) {
								SinkLog.i(TAG, "onExecuteAction onScreenShotFileCreate path = " + path);
								mScreenShotPath = path;
							}
						});
					}
					// 清除上一次截屏的路径，避免本次失败时返回旧文件
					mScreenShotPath = null;
					// Watching starts and the latch is handed to the observer before the capture
					// is triggered, so an early file is not missed. This method never counts the
					// latch down itself; the wait ends when the observer releases it or after 10
					// seconds.
					mFileObserver.startWatching();
					mFileObserver.setCountDownLatch(countDownLatch);
					Utils.createScreenShot();
					try {
						countDownLatch.await(10, TimeUnit.SECONDS);
					} catch (Exception e) {
						SinkLog.w(TAG, e);
					}
					// Success replies "0","0" with the file bytes in picData; failure replies
					// "1","0" and leaves picData unchanged. Watching is stopped on both paths.
					if (!TextUtils.isEmpty(mScreenShotPath)) {
						byte[] fileData = FileUtil.file2Bytes(mScreenShotPath);
						dongleDevice.out = new String[]{"0", "0"};
						dongleDevice.picData = fileData;
						SinkLog.i(TAG, "onExecuteAction screen shot success!");
					} else {
						dongleDevice.out = new String[]{"1", "0"};
						SinkLog.i(TAG, "onExecuteAction screen shot failed!");
					}
					mFileObserver.stopWatching();
				}
				break;
			case 44://原样返回输入
				// out now refers to the same array as in, not a copy.
				dongleDevice.out = dongleDevice.in;
				break;
			default:
				// An unknown type leaves out as the callback set it, if any.
				SinkLog.i(TAG, "onExecuteAction error msgType: " + dongleDevice.msgType);
				break;
		}
		return null;
	}
}
