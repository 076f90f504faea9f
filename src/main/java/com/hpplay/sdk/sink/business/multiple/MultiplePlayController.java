/*
 * Plays several casts at once on one screen, keyed by a cast key, by creating and tracking a
 * player or view for each key and the FrameLayout it uses. Each load call first fetches the cast's
 * parameters from the MultipleDispatcher singleton and usually asks the dispatcher to stop that
 * device's other casts. It then builds a MultiplePlayerView, PhotoImageView or MultipleAudioPlayer
 * and records it in the per-kind maps along with its container. Later calls (pause, start, seekTo,
 * stop, volume, position and duration) choose a map by the parameters' mimeType and act on the
 * entry under its key, logging and doing nothing when no entry exists. Mirror audio that arrives
 * without a mirror video is held for four seconds through a main-looper Handler before a music
 * screen is shown. All methods and the Handler callback share these maps, which are plain
 * HashMaps.
 */
package com.hpplay.sdk.sink.business.multiple;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.hpplay.sdk.sink.business.controller.MusicPlayController;
import com.hpplay.sdk.sink.business.player.PhotoImageView;
import com.hpplay.sdk.sink.business.player.PhotoView;
import com.hpplay.sdk.sink.middleware.multiple.OutsideMultipleReverseControl;
import com.hpplay.sdk.sink.multiple.IMultipleLoader;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One instance holds the state for every key it has loaded, so the load and stop calls for a key
 * must go through the same instance.
 */
public class MultiplePlayController implements IMultipleLoader {
    private final String TAG = "MultiplePlayController";

    /**
     * Maps a cast key to the container used for its view. stop and the delayed check clear views
     * through this map, and removeVideoItem drops every key that points at a container before
     * loadMirror or loadVideo reuses it.
     */
    private Map<String, FrameLayout> mContainerMap = new HashMap<>();
    /**
     * Video and mirror players by key. pause, start and seekTo look here for any mimeType other
     * than audio, images included.
     */
    private Map<String, MultiplePlayerView> mPlayerViewMap = new HashMap<>();
    private Map<String, PhotoView> mPhotoViewMap = new HashMap<>();
    /**
     * Audio players by key, including mirror audio that has no view of its own. An entry here
     * without a matching one in mMusicViewMap means the audio plays with no music screen.
     */
    private Map<String, MultipleAudioPlayer> mAudioPlayerMap = new HashMap<>();
    /**
     * Music screens shown for URL audio, or for mirror audio once the wait runs out. Stopping
     * audio clears the container only when an entry exists here.
     */
    private Map<String, MusicPlayController> mMusicViewMap = new HashMap<>();
    private MultipleDispatcher mDispatcher;
    /**
     * Volumes recorded by setMirrorVolume, keyed by the mirror video's key and read by
     * setAudioVolume when the matching audio arrives.
     */
    private Map<String, Float> mAudioVolumeMap = new HashMap<>();
    /**
     * Message code for the pending check that turns lone mirror audio into a music screen.
     */
    private final static int WHAT_WAITING_MIRROR_VIDEO_COMING = 1;
    /**
     * Wait in milliseconds before that check runs.
     */
    private final static int DELAY_WAITING_MIRROR_VIDEO_COMING = 4000;

    /**
     * Runs on the main looper, so the delayed check touches views and the shared maps on the UI
     * thread. Returning false lets the Handler's own handleMessage run as well, and that method
     * does nothing here.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            SinkLog.i(TAG, "mHandler msg.what:" + msg.what);
            switch (msg.what) {
                case WHAT_WAITING_MIRROR_VIDEO_COMING:
                    // The bean carries the key, context and container that loadAudio captured when
                    // it scheduled the wait.
                    FrameLayoutBean bean = (FrameLayoutBean) msg.obj;
                    String key = bean.key;
                    if (bean.context != null
                            && bean.container != null) {
                        // Acts only if the audio is still playing after the wait. Stopped or
                        // missing audio leaves the container untouched.
                        if (isAudioPlaying(key)) {
                            //在等待视频推送时接受到音频 展示音乐播放界面
                            SinkLog.i(TAG, "WHAT_WAITING_MIRROR_VIDEO_COMING is playing");
                            // A mirror video that arrived during the wait takes priority, so no
                            // music screen is built.
                            if (hasValidMirrorVideo(key)) {
                                //如果此时投图
                                SinkLog.i(TAG, "WHAT_WAITING_MIRROR_VIDEO_COMING ignore, has same mirror");
                                return false;
                            }
                            // Stops the device's other casts. clearContainer(key) then empties
                            // whatever container is currently mapped to this key, which may not be
                            // bean.container, and drops that mapping.
                            mDispatcher.stopDeviceCasts(getPlayInfo(key));
                            clearContainer(key);
                            // Not null here, because isAudioPlaying just found this player in the
                            // map.
                            MultipleAudioPlayer audioPlayer = mAudioPlayerMap.get(key);
                            MusicPlayController musicController = new MusicPlayController(bean.context);
                            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            bean.container.addView(musicController, flp);
                            musicController.setPlayInfo(getPlayInfo(key));
                            // Links the player and the screen in both directions, the same way the
                            // URL audio path in loadAudio does.
                            musicController.setAudioPlayer(audioPlayer);
                            audioPlayer.setMusicController(musicController);
                            mMusicViewMap.put(key, musicController);
                            // Recording bean.container lets a later stop for this audio key clear
                            // the music screen.
                            mContainerMap.put(key, bean.container);
                        } else {
                            SinkLog.i(TAG, "WHAT_WAITING_MIRROR_VIDEO_COMING ignore, is not playing");
                        }
                    } else {
                        SinkLog.i(TAG, "WHAT_WAITING_MIRROR_VIDEO_COMING ignore, invalid container");
                    }
                    break;
            }
            return false;
        }
    });

    public MultiplePlayController() {
        // Every instance uses the dispatcher singleton, which supplies play info and the lookups
        // between casts for every method here.
        mDispatcher = MultipleDispatcher.getInstance();
    }

    /**
     * Binds a mirror stream for key to a Surface from the caller. The view is only stored, not
     * added to container, so the container's current children stay in place. Does nothing when the
     * dispatcher has no play info for key. context is not used, because the player view is built
     * with the application context.
     */
    public void loadMirror(String key, Context context, Surface surface, FrameLayout container) {
        OutParameters outParameters = getPlayInfo(key);
        if (outParameters == null) {
            SinkLog.w(TAG, "loadMirror ignore,find playInfo failed");
        } else {
            SinkLog.w(TAG, "loadMirror by surface " + key);
            // Drops every key already mapped to this container, so the container ends up mapped to
            // this key alone. The old players for those keys are not stopped here.
            removeVideoItem(container);
            mDispatcher.stopDeviceCasts(outParameters); //停播来自同一个手机的图音
            // removeMessages matches on the message code only, so this cancels the pending
            // lone-audio wait whichever key it was for. A queued check therefore cannot later add
            // a music screen.
            mHandler.removeMessages(WHAT_WAITING_MIRROR_VIDEO_COMING);//改变容器时，移除该Msg
            //创建Player
            MultiplePlayerView mirrorPlayerView = new MultiplePlayerView(Utils.getApplication());
            //设置属性
            mirrorPlayerView.setSurface(surface);
            mirrorPlayerView.setPlayInfo(outParameters);
            //添加到Map中
            mPlayerViewMap.put(key, mirrorPlayerView);
            mContainerMap.put(key, container);
        }
    }

    /**
     * Follows the same steps as loadMirror, for a URL video; the two differ only in their log
     * level.
     */
    public void loadVideo(String key, Context context, Surface surface, FrameLayout container) {
        OutParameters outParameters = getPlayInfo(key);
        if (outParameters == null) {
            //查找属性失败-异常情况下会发生
            SinkLog.w(TAG, "loadVideo ignore,find playInfo failed");
        } else {
            SinkLog.i(TAG, "loadVideo by surface " + key);
            removeVideoItem(container);
            mDispatcher.stopDeviceCasts(outParameters);//停播来自同一个手机的媒资
            mHandler.removeMessages(WHAT_WAITING_MIRROR_VIDEO_COMING);//改变容器时，移除该Msg

            //创建Player
            MultiplePlayerView videoPlayerView = new MultiplePlayerView(Utils.getApplication());
            //设置属性
            videoPlayerView.setSurface(surface);
            videoPlayerView.setPlayInfo(outParameters);
            //添加到队列中
            mPlayerViewMap.put(key, videoPlayerView);
            mContainerMap.put(key, container);
        }
    }

    /**
     * Compares containers by reference and removes through the iterator, so the key set can shrink
     * while it is walked without a ConcurrentModificationException. Only map entries are removed;
     * views and players for those keys stay.
     */
    private void removeVideoItem(FrameLayout container) {
        Iterator<String> iterator = mContainerMap.keySet().iterator();
        String key;
        while (iterator.hasNext()) {
            key = iterator.next();
            if (container == mContainerMap.get(key)) {
                iterator.remove();
            }
        }
    }


    /**
     * Unlike the Surface loaders, this adds its own view to container, after stopping the device's
     * other casts and removing the container's views. Play info is applied only for URL and mirror
     * cast types; any other castType leaves the view added but without play info.
     */
    public void loadPhoto(String key, Context context, FrameLayout container) {
        OutParameters outParameters = getPlayInfo(key);
        if (outParameters == null) {
            SinkLog.w(TAG, "loadPhoto ignore,find playInfo failed");
        } else {
            SinkLog.w(TAG, "loadPhoto by container " + key);
            mDispatcher.stopDeviceCasts(outParameters);//停播来自同一个手机的媒资
            clearContainer(container);

            //创建Player
            PhotoView photoView = new PhotoImageView(context);
            //添加View
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            container.addView(photoView, flp);
            //设置属性
            switch (outParameters.castType) {
                case OutParameters.CAST_TYPE_URL:
                    photoView.setPlayInfo(outParameters);
                    break;
                case OutParameters.CAST_TYPE_MIRROR:
                    photoView.setPlayInfo(outParameters);
                    break;
            }
            //添加到队列中
            mPhotoViewMap.put(key, photoView);
            mContainerMap.put(key, container);
        }
    }

    /**
     * Only records the value. It reaches a player when setAudioVolume runs for the matching audio
     * key during loadAudio.
     */
    public void setMirrorVolume(String key, Float volume) {
        mAudioVolumeMap.put(key, volume);
    }

    /**
     * Creates and starts the audio player before anything else, so the audio plays whichever
     * branch follows. URL audio gets a music screen at once. Mirror audio either takes the stored
     * volume of a video that is already present or waits for one.
     */
    public void loadAudio(String key, Context context, FrameLayout container) {
        OutParameters outParameters = getPlayInfo(key);
        if (outParameters == null) {
            SinkLog.w(TAG, "loadAudio ignore,find playInfo failed");
        } else {
            SinkLog.w(TAG, "loadAudio by container " + key);
            MultipleAudioPlayer multipleAudioPlayer = new MultipleAudioPlayer(context);
            multipleAudioPlayer.startPlayer(outParameters);
            mAudioPlayerMap.put(key, multipleAudioPlayer);

            // URL audio replaces whatever the container showed, after the device's other casts are
            // stopped.
            if (outParameters.castType == OutParameters.CAST_TYPE_URL) {
                //停播来自同一个手机的媒体
                mDispatcher.stopDeviceCasts(outParameters);
                clearContainer(container);

                MusicPlayController musicPlayController = new MusicPlayController(context);
                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                container.addView(musicPlayController, flp);

                musicPlayController.setPlayInfo(outParameters);
                musicPlayController.setAudioPlayer(multipleAudioPlayer);
                multipleAudioPlayer.setMusicController(musicPlayController);

                mMusicViewMap.put(key, musicPlayController);
                mContainerMap.put(key, container);
            } else {
                // For mirror audio the container is left alone, so a mirror video, if there is
                // one, keeps the display.
                if (hasValidMirrorVideo(key)) {
                    setAudioVolume(key);
                    SinkLog.w(TAG, "loadAudio ignore  hasValidMirrorVideo");
                } else {
                    SinkLog.w(TAG, "loadAudio hasValidMirrorVideo false ");
                    FrameLayoutBean bean = new FrameLayoutBean();
                    bean.container = container;
                    bean.context = context;
                    bean.key = key;
                    //等待接受视频
                    mHandler.removeMessages(WHAT_WAITING_MIRROR_VIDEO_COMING);
                    // After 4000 ms the handler shows a music screen, unless a mirror video has
                    // arrived or the audio has stopped.
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(WHAT_WAITING_MIRROR_VIDEO_COMING, bean), DELAY_WAITING_MIRROR_VIDEO_COMING);
                }
            }
        }
    }

    /**
     * Looks up the mirror video paired with this audio key and applies the volume recorded under
     * the video's key to this key's audio player. Does nothing if there is no paired video, no
     * recorded volume or no audio player.
     */
    private void setAudioVolume(String key) {
        if (null != mDispatcher) {
            OutParameters videoParams = mDispatcher.getMirrorVideo(key);
            if (null != videoParams && mAudioVolumeMap.containsKey(videoParams.getKey())) {
                float volume = mAudioVolumeMap.get(videoParams.getKey());
                // 音量为-1.0时忽略，不设置
                if ((int) (volume * 10.0) != -10) {

                    MultipleAudioPlayer multipleAudioPlayer = mAudioPlayerMap.get(key);
                    if (multipleAudioPlayer != null) multipleAudioPlayer.setPlayerVolume(volume);
                }
            }
        }
    }

    /**
     * Removes views only. The key mappings and players stay, unlike with the private
     * clearContainer(String).
     */
    public void clearContainer(FrameLayout container) {
        container.removeAllViews();
    }

    /**
     * 判断手机当前是否有音频播放
     */
    private boolean isAudioPlaying(String audioKey) {
        // A missing player counts as not playing.
        MultipleAudioPlayer player = mAudioPlayerMap.get(audioKey);
        if (player != null && player.isPlaying()) return true;
        return false;
    }

    /**
     * 判断手机当前是否有视频投图
     */
    private boolean hasValidMirrorVideo(String audioKey) {
        // Delegates to the dispatcher, which decides what counts as a valid mirror video.
        return mDispatcher.hasValidMirrorVideo(audioKey);
    }

    /**
     * Every load method treats a null result as nothing to load and only logs.
     */
    public OutParameters getPlayInfo(String key) {
        return mDispatcher.getPlayInfo(key);
    }

    /**
     * Audio mimeType goes to the audio player; every other type, images included, is looked up
     * among the player views. Logs and does nothing when no entry exists.
     */
    public void pause(OutParameters outParameters) {
        if (outParameters.mimeType == OutParameters.MIMETYPE_AUDIO) {
            MultipleAudioPlayer multipleAudioPlayer = mAudioPlayerMap.get(outParameters.getKey());
            if (multipleAudioPlayer != null) {
                SinkLog.i(TAG, "audio pause ");
                multipleAudioPlayer.pause();
                return;
            }
        } else {
            MultiplePlayerView videoPlayerView = mPlayerViewMap.get(outParameters.getKey());
            if (videoPlayerView != null) {
                SinkLog.i(TAG, "video pause ");
                videoPlayerView.pause();
                return;
            }
        }
        SinkLog.w(TAG, "pause ignore");
    }

    /**
     * Same lookup as pause, calling start instead.
     */
    public void start(OutParameters outParameters) {
        if (outParameters.mimeType == OutParameters.MIMETYPE_AUDIO) {
            MultipleAudioPlayer multipleAudioPlayer = mAudioPlayerMap.get(outParameters.getKey());
            if (multipleAudioPlayer != null) {
                SinkLog.i(TAG, "audio start ");
                multipleAudioPlayer.start();
                return;
            }
        } else {
            MultiplePlayerView videoPlayerView = mPlayerViewMap.get(outParameters.getKey());
            if (videoPlayerView != null) {
                SinkLog.i(TAG, "video start ");
                videoPlayerView.start();
                return;
            }
        }
        SinkLog.w(TAG, "start ignore");
    }

    public void seekTo(OutParameters outParameters) {
        // Converts seconds to milliseconds. The cast applies to position before the multiply, so
        // 12 seconds gives 12000 and any fraction of a second is dropped first.
        int position = (int) outParameters.position * 1000;
        // Rewrites the caller's positionUnit to milliseconds, while the position field itself
        // keeps its value.
        outParameters.positionUnit = OutParameters.TIME_UNIT_MILLISECONDS;
        if (outParameters.mimeType == OutParameters.MIMETYPE_AUDIO) {
            MultipleAudioPlayer multipleAudioPlayer = mAudioPlayerMap.get(outParameters.getKey());
            if (multipleAudioPlayer != null) {
                SinkLog.i(TAG, "audio seekTo " + position);
                multipleAudioPlayer.seekTo(position);
                return;
            }
        } else {
            MultiplePlayerView videoPlayerView = mPlayerViewMap.get(outParameters.getKey());
            if (videoPlayerView != null) {
                SinkLog.i(TAG, "video seekTo " + position);
                videoPlayerView.seekTo(position);
                return;
            }
        }
        SinkLog.w(TAG, "seekTo ignore");
    }

    /**
     * Releases this key's entry according to mimeType. actively is passed only to the video
     * player's sendStop. Any other mimeType does nothing.
     */
    public void stop(OutParameters outParameters, boolean actively) {
        SinkLog.i(TAG, "stop " + outParameters);
        String key = outParameters.getKey();
        switch (outParameters.mimeType) {
            case OutParameters.MIMETYPE_VIDEO:
                printPlayerMap();
                MultiplePlayerView videoPlayerView = mPlayerViewMap.get(key);
                if (videoPlayerView != null) {
                    SinkLog.i(TAG, "stop playerView");
                    // sendStop is called before the player is stopped and removed from the map.
                    videoPlayerView.sendStop(actively);
                    videoPlayerView.stop();
                    mPlayerViewMap.remove(key);
                    clearContainer(key);
                } else {
                    SinkLog.w(TAG, "stop ignore");
                }
                break;
            case OutParameters.MIMETYPE_AUDIO:
                MultipleAudioPlayer multipleAudioPlayer = mAudioPlayerMap.get(key);
                if (multipleAudioPlayer != null) {
                    multipleAudioPlayer.stop();
                    mAudioPlayerMap.remove(key);
                } else {
                    SinkLog.w(TAG, "stop audioPlayerWrapper ignore ");
                }
                // Mirror audio that is paired with a video has no music screen, so its container
                // is not cleared here and the video keeps its view.
                MusicPlayController musicPlayController = mMusicViewMap.get(key);
                if (musicPlayController != null) {
                    SinkLog.i(TAG, "stop musicPlayController");
                    mMusicViewMap.remove(key);
                    clearContainer(key);
                } else {
                    SinkLog.w(TAG, "stop musicPlayController ignore");
                }
                break;
            case OutParameters.MIMETYPE_IMAGE:
                PhotoView photoView = mPhotoViewMap.get(key);
                if (photoView != null) {
                    SinkLog.i(TAG, "stop photoView");
                    // Notifies OutsideMultipleReverseControl of the stop before the view is
                    // released.
                    OutsideMultipleReverseControl.getInstance().stop(outParameters.getKey());
                    photoView.release();
                    mPhotoViewMap.remove(key);
                    clearContainer(key);
                } else {
                    SinkLog.w(TAG, "stop ignore");
                }
                break;
        }
    }

    /**
     * Returns -1 for mirror casts, images, unknown mimeTypes or a missing player; otherwise
     * returns the player's own position.
     */
    public int getCurrentPosition(OutParameters outParameters) {
        SinkLog.i(TAG, "getCurrentPosition " + outParameters);
        int position = -1;
        String key = outParameters.getKey();
        if (outParameters.castType == OutParameters.CAST_TYPE_MIRROR) {
            SinkLog.w(TAG, "ignore castType:" + outParameters.castType);
            return position;
        }
        switch (outParameters.mimeType) {
            case OutParameters.MIMETYPE_AUDIO:
                MultipleAudioPlayer multipleAudioPlayer = mAudioPlayerMap.get(key);
                if (multipleAudioPlayer != null) {
                    position = multipleAudioPlayer.getCurrentPosition();
                } else {
                    SinkLog.w(TAG, "get audioPlayerWrapper ignore ");
                }
                break;
            case OutParameters.MIMETYPE_VIDEO:
                MultiplePlayerView videoPlayerView = mPlayerViewMap.get(key);
                if (videoPlayerView != null) {
                    position = videoPlayerView.getCurrentPosition();
                } else {
                    SinkLog.w(TAG, "getPosition ignore");
                }
                break;
            case OutParameters.MIMETYPE_IMAGE:
                SinkLog.w(TAG, "ignore");
                break;
        }
        return position;
    }

    /**
     * Same rules as getCurrentPosition: -1 unless a non-mirror audio or video player is found
     * under the key.
     */
    public int getDuration(OutParameters outParameters) {
        SinkLog.i(TAG, "getDuration " + outParameters);
        int duration = -1;
        String key = outParameters.getKey();
        if (outParameters.castType == OutParameters.CAST_TYPE_MIRROR) {
            SinkLog.w(TAG, "ignore castType:" + outParameters.castType);
            return duration;
        }
        switch (outParameters.mimeType) {
            case OutParameters.MIMETYPE_AUDIO:
                MultipleAudioPlayer multipleAudioPlayer = mAudioPlayerMap.get(key);
                if (multipleAudioPlayer != null) {
                    duration = multipleAudioPlayer.getDuration();
                } else {
                    SinkLog.w(TAG, "get audioPlayerWrapper ignore ");
                }
                break;
            case OutParameters.MIMETYPE_VIDEO:
                MultiplePlayerView videoPlayerView = mPlayerViewMap.get(key);
                if (videoPlayerView != null) {
                    duration = videoPlayerView.getDuration();
                } else {
                    SinkLog.w(TAG, "getDuration ignore");
                }
                break;
            case OutParameters.MIMETYPE_IMAGE:
                SinkLog.w(TAG, "ignore");
                break;
        }
        return duration;
    }

    /**
     * For mirror video, the volume goes to the paired mirror audio player found through the
     * dispatcher, because mirror sound plays on the MultipleAudioPlayer loaded under the audio
     * key. With no paired audio, nothing changes and nothing is logged.
     */
    public void setVolume(OutParameters outParameters, float volume) {
        SinkLog.i(TAG, "setVolume mimeType: " + outParameters.mimeType + ", volume: " + volume);
        String key = outParameters.getKey();
        switch (outParameters.mimeType) {
            case OutParameters.MIMETYPE_VIDEO:
                if (outParameters.castType == OutParameters.CAST_TYPE_MIRROR && null != mDispatcher) {
                    OutParameters audioParams = mDispatcher.getMirrorAudio(key);
                    if (null != audioParams) {
                        MultipleAudioPlayer multipleAudioPlayer = mAudioPlayerMap.get(audioParams.getKey());
                        if (multipleAudioPlayer != null) {
                            multipleAudioPlayer.setPlayerVolume(volume);
                        }
                    }
                } else {
                    MultiplePlayerView videoPlayerView = mPlayerViewMap.get(key);
                    if (videoPlayerView != null) {
                        videoPlayerView.setPlayerVolume(volume);
                    } else {
                        SinkLog.w(TAG, "setPlayerVolume ignore");
                    }
                }
                break;
            case OutParameters.MIMETYPE_AUDIO:
                MultipleAudioPlayer multipleAudioPlayer = mAudioPlayerMap.get(key);
                if (multipleAudioPlayer != null) {
                    multipleAudioPlayer.setPlayerVolume(volume);
                } else {
                    SinkLog.w(TAG, "get audioPlayerWrapper ignore ");
                }
                break;
            case OutParameters.MIMETYPE_IMAGE:
                SinkLog.w(TAG, "ignore");
                break;
        }
    }

    /**
     * Returns 1f when no player matches, for images and for unknown mimeTypes. For video it reads
     * only the player view, mirror casts included.
     */
    public float getVolume(OutParameters outParameters) {
        SinkLog.i(TAG, "setVolume mimeType: " + outParameters.mimeType);
        String key = outParameters.getKey();
        switch (outParameters.mimeType) {
            case OutParameters.MIMETYPE_VIDEO:
                MultiplePlayerView videoPlayerView = mPlayerViewMap.get(key);
                if (videoPlayerView != null) {
                    return videoPlayerView.getPlayerVolume();
                } else {
                    SinkLog.w(TAG, "setPlayerVolume ignore");
                }
                break;
            case OutParameters.MIMETYPE_AUDIO:
                MultipleAudioPlayer multipleAudioPlayer = mAudioPlayerMap.get(key);
                if (multipleAudioPlayer != null) {
                    return multipleAudioPlayer.getPlayerVolume();
                } else {
                    SinkLog.w(TAG, "get audioPlayerWrapper ignore ");
                }
                break;
            case OutParameters.MIMETYPE_IMAGE:
                SinkLog.w(TAG, "ignore");
                break;
        }
        return 1f;
    }

    /**
     * Takes the mapping out of mContainerMap and empties that container. A missing mapping is only
     * logged, so calling this twice for a key has no further effect.
     */
    private void clearContainer(String key) {
        FrameLayout container = mContainerMap.remove(key);
        if (container != null) {
            SinkLog.i(TAG, "clearContainer " + key);
            container.removeAllViews();
        } else {
            SinkLog.i(TAG, "clearContainer ignore, should already released");
        }
    }

    /**
     * Passes the new media details to the audio player and to its music screen separately; either
     * one may be absent.
     */
    public void updateMediaAssets(OutParameters outParameters) {
        MultipleAudioPlayer multipleAudioPlayer = mAudioPlayerMap.get(outParameters.getKey());
        if (multipleAudioPlayer != null) {
            multipleAudioPlayer.updateLelinkFPMediaAssets(outParameters);
        } else {
            SinkLog.i(TAG, "updateMediaAssets ignore 1, invalid audioPlayerWrapper");
        }
        MusicPlayController musicPlayController = mMusicViewMap.get(outParameters.getKey());
        if (musicPlayController != null) {
            musicPlayController.updateMediaAssetsUI(outParameters);
        } else {
            SinkLog.i(TAG, "updateMediaAssets ignore 2, invalid musicPlayController");
        }
    }

    /**
     * Logs every key in mPlayerViewMap; stop calls this for video before it looks up the player.
     */
    private void printPlayerMap() {
        String key;
        Iterator<String> iterator = mPlayerViewMap.keySet().iterator();
        while (iterator.hasNext()) {
            key = iterator.next();
            SinkLog.i(TAG, "printPlayerMap key:" + key);
        }
    }
}
