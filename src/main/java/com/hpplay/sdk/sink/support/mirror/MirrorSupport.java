/*
 * Connects a mirror plugin loaded through BaseSupport to the sink's players. Public methods send
 * numbered actions and options to the plugin, and mCallback receives its numbered callbacks. Start
 * and stop callbacks build OutParameters and post them to a main-looper Handler, which starts or
 * stops casting through the active dispatcher; in the multi-channel case an existing MirrorPlayer
 * is reattached directly instead. Video frames are split or tagged into FrameBean objects and
 * queued, while audio bytes are regrouped into fixed-size packets and queued. One render thread
 * per media type drains its queue into the cached player until its volatile flag is cleared, and
 * synchronized start and release methods join the old thread before starting a new one or clearing
 * the queue.
 */
package com.hpplay.sdk.sink.support.mirror;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.hpplay.common.log.LeLog;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.business.player.AudioPlayerWrapper;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.mirror.CodecUtils;
import com.hpplay.sdk.sink.mirror.FrameBean;
import com.hpplay.sdk.sink.mirror.OnMirrorServerListener;
import com.hpplay.sdk.sink.mirror.youme.YoumeEntrance;
import com.hpplay.sdk.sink.player.MirrorPlayer;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.MultiSession;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.support.BaseSupport;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.sdk.sink.util.MultiChannel;
import com.hpplay.support.ICallback;
import com.hpplay.support.callback.CallbackParameter;
import com.hpplay.support.callback.QueryParameter;
import com.hpplay.support.option.ActionParameter;
import com.hpplay.support.option.OptionParameter;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

public class MirrorSupport extends BaseSupport {
    private static final String TAG = "MirrorSupport";
    /**
     * Filled by onReceiveVideoFrame and drained by the video render thread; cleared on a normal
     * video start and on release.
     */
    private LinkedBlockingQueue<FrameBean> mVideoFrameList = new LinkedBlockingQueue<>();
    /**
     * Accumulates incoming audio bytes until a full packet is formed; capacity is 1024 * 60 / 25,
     * which integer division makes 2457 bytes, and every queued audio packet has exactly that
     * size.
     */
    private ByteBuffer mAudioBuffer = ByteBuffer.allocate(1024 * 60 / 25);//1920
    /**
     * Holds the full audio packets cut by receiveAudio until the audio render thread takes them.
     */
    private LinkedBlockingQueue<byte[]> mAudioFrameList = new LinkedBlockingQueue<>();
    private Context mContext;
    private OnMirrorServerListener mServerListener;
    private String mUri;
    /**
     * Loop condition of the video render thread; volatile so that clearing it from another thread
     * ends the loop.
     */
    private volatile boolean isStartVideo;
    private Thread mVideoThread;
    private AbsPlayerView mVideoPlayer;
    /**
     * Mark is the session ID the sink's playback uses, Real is the one the plugin reports; both
     * are set to the plugin ID except when a multi-channel start reuses an existing player, and
     * stop and release accept either. Release clears Mark but keeps Real.
     */
    private String mMarkVideoSession = null;
    private String mRealVideoSession = null;
    private volatile boolean isStartAudio;
    private Thread mAudioThread;
    private MirrorPlayer mAudioPlayer;
    private String mMarkAudioSession = null;
    private String mRealAudioSession = null;
    private String mSourceUid;
    private String mRealSession;
    private int mProtocol;
    private int mPlugin;
    /**
     * Running byte counts of received video and audio frame data, reset to zero when the main
     * thread handles a start message and read through getNewFrameSize.
     */
    private long mVideoSize;
    private long mAudioSize;

    /**
     * Only the two recognized plugin IDs set mProtocol and mPlugin to 1 or 2; any other ID leaves
     * both at 0, and that 0 flows into every OutParameters built here. mCallback is a field
     * initializer, so it already exists when setCallback registers it.
     */
    public MirrorSupport(Context context, String groupID, String pluginID) {
        super(context, groupID, pluginID);
        mContext = context.getApplicationContext();
        if ("YOUMI".equals(pluginID)) {
            mProtocol = Bridge.PROTOCOL_NET_YIM;
            mPlugin = 1;
        } else if ("DINGDING".equals(pluginID)) {
            mProtocol = Bridge.PROTOCOL_NET_DING;
            mPlugin = 2;
        }
        setCallback(mCallback);
    }

    /**
     * Receives server start, stop and error 10000 notifications from the callback handlers; while
     * it is null those events are dropped.
     */
    public void setServerListener(OnMirrorServerListener listener) {
        mServerListener = listener;
    }

    /**
     * Passes the values unchanged to the plugin as option 20001.
     */
    public void setAuthSDKDomainType(Object... values) {
        SinkLog.i(TAG, "setAuthSDKDomainType");
        setOption(createOption(20001, values));
    }

    /**
     * Passes the values unchanged to the plugin as action 10000.
     */
    public void init(Object... values) {
        SinkLog.i(TAG, "init");
        performAction(createAction(10000, values));
    }

    /**
     * Caches the player the render threads feed; the audio object must be a MirrorPlayer and the
     * video one an AbsPlayerView, or the cast throws ClassCastException. Other types are ignored.
     */
    public void setMirrorPlayer(Object object, int type) {
        SinkLog.i(TAG, "setMirrorPlayer");
        switch (type) {
            case OutParameters.MIMETYPE_AUDIO:
                mAudioPlayer = (MirrorPlayer) object;
                break;
            case OutParameters.MIMETYPE_VIDEO:
                mVideoPlayer = (AbsPlayerView) object;
            default:
                break;
        }
    }

    /**
     * Passes the values unchanged to the plugin as action 10002.
     */
    public void startServer(Object... values) {
        performAction(createAction(10002, values));
    }

    /**
     * Queries option 20000 from the plugin and returns its string form, or null when the plugin
     * returns nothing.
     */
    public String getCastCode() {
        Object option = getOption(createOption(20000));
        return option == null ? null : option.toString();
    }

    /**
     * These values are copied into the OutParameters that onVideoStart and onAudioStart build on
     * their normal path, so they must be set before the plugin reports a start.
     */
    public void setCastInfo(String uri, String sourceUid,String realSession) {
        mUri = uri;
        mSourceUid = sourceUid;
        mRealSession = realSession;
    }

    /**
     * Passes the values unchanged to the plugin as action 10003.
     */
    public void stopServer(Object... values) {
        performAction(createAction(10003, values));
    }

    /**
     * 开启投放流程，并启动对应类型的渲染线程
     */
    public void startMirror(String session, int mimeType) {
        SinkLog.i(TAG, "startRender");
        // The plugin is told first, then the render thread for the type starts; it feeds whatever
        // player is cached, with video frames waiting in the queue while none is set and audio
        // packets dropped.
        performAction(createAction(10004, session, mimeType));
        if (mimeType == OutParameters.MIMETYPE_VIDEO) {
            startVideoRender();
        } else if (mimeType == OutParameters.MIMETYPE_AUDIO) {
            startAudioRender();
        } else {
            SinkLog.i(TAG, "startRender ignore " + mimeType);
        }
    }

    /**
     * 停止投放流程，不包含销毁播放器
     */
    public void stopMirror(String session, int mimeType) {
        // A stop is honored only when the session matches the real or the mark ID; the plugin is
        // sent the real ID even when the caller passed the mark ID, then the render thread and
        // queue are released.
        switch (mimeType) {
            case OutParameters.MIMETYPE_AUDIO:
                if (!TextUtils.equals(mRealAudioSession, session)
                        && !TextUtils.equals(mMarkAudioSession, session)) {
                    SinkLog.i(TAG, "stopRender ignore, unEqual session " + session + "/" + mMarkAudioSession);
                    break;
                }
                SinkLog.i(TAG, "stopRender " + mRealAudioSession);
                performAction(createAction(10005, mRealAudioSession, mimeType));
                releaseAudioFrame(session);
                break;
            case OutParameters.MIMETYPE_VIDEO:
                if (!TextUtils.equals(mRealVideoSession, session)
                        && !TextUtils.equals(mMarkVideoSession, session)) {
                    SinkLog.i(TAG, "stopRender ignore, unEqual session " + session + "/" + mMarkVideoSession);
                    break;
                }
                SinkLog.i(TAG, "stopRender " + mRealVideoSession);
                performAction(createAction(10005, mRealVideoSession, mimeType));
                releaseVideoFrame(session);
                break;
        }
    }

    /**
     * Synchronized with startVideoRender so a restart cannot interleave with teardown. Clearing
     * the flag lets the loop exit, join waits for it, and only then is the queue cleared so no
     * frame reaches the player afterward. A repeated call for the same session still passes the
     * check through the kept real ID.
     */
    private synchronized void releaseVideoFrame(String session) {
        if (!TextUtils.equals(mRealVideoSession, session) && !TextUtils.equals(mMarkVideoSession, session)) {
            SinkLog.i(TAG, "releaseVideoFrame ignore, unEqual session " + session + "/" + mMarkVideoSession);
            return;
        }
        SinkLog.i(TAG, "releaseVideoFrame " + session);
        isStartVideo = false;
        if (mVideoThread != null) {
            try {
                if (mVideoThread.isAlive()) {
                    mVideoThread.join();
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            mVideoThread = null;
        }
        mVideoFrameList.clear();
        mMarkVideoSession = null;
        SinkLog.i(TAG, "releaseVideoFrame end " + session);
    }

    /**
     * Same teardown as releaseVideoFrame for the audio thread and packet queue; the partial packet
     * in mAudioBuffer is left here and reset by onAudioStop.
     */
    private synchronized void releaseAudioFrame(String session) {
        if (!TextUtils.equals(mRealAudioSession, session) && !TextUtils.equals(mMarkAudioSession, session)) {
            SinkLog.i(TAG, "mCurrentAudioSession ignore, unEqual session " + session + "/" + mMarkAudioSession);
            return;
        }
        SinkLog.i(TAG, "releaseAudioFrame");
        isStartAudio = false;
        if (mAudioThread != null) {
            try {
                if (mAudioThread.isAlive()) {
                    mAudioThread.join();
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            mAudioThread = null;
        }
        mAudioFrameList.clear();
        mMarkAudioSession = null;
    }

    /**
     * Sends action 10001 to the plugin; render threads are not stopped here.
     */
    public void release() {
        SinkLog.i(TAG, "release");
        performAction(createAction(10001));
    }

    /**
     * Dispatches each numbered plugin callback to its handler and ignores unknown codes. Values
     * are cast without checks, except for codes 40001 to 40003, which first require the room
     * status listener and enough values.
     */
    private ICallback mCallback = new ICallback() {
        @Override
        public void onCallback(CallbackParameter parameters) {
            int callback = parameters.callback;
            Object[] values = parameters.values;
            switch (callback) {
                case 30007:
                    SinkLog.i(TAG, "SERVER_START");
                    onServerStart();
                    break;
                case 30004:
                    onReceiveAudioFrame((String) values[0], (byte[]) values[1]);
                    break;
                case 30003:
                    onReceiveVideoFrame(values);
                    break;
                case 30008:
                    SinkLog.i(TAG, "SERVER_STOP");
                    onServerStop();
                    break;
                case 30002:
                    onAudioStart((String) values[0]);
                    break;
                case 30001:
                    onVideoStart((String) values[0]);
                    break;
                case 30000:
                    onError((int) values[0]);
                    break;
                case 30006:
                    onAudioStop((String) values[0]);
                    break;
                case 30005:
                    onVideoStop((String) values[0]);
                    break;
                case 40001:
                    if (YoumeEntrance.getInstance().getRoomStatusListener() != null && values != null//回调userviewid
                            && values.length >= 1) {
                        YoumeEntrance.getInstance().getRoomStatusListener().onMemberChange((String) values[0]);
                    }
                    break;
                case 40002:
                    if (YoumeEntrance.getInstance().getRoomStatusListener() != null && values != null//回调userviewid
                            && values.length >= 2) {
                        YoumeEntrance.getInstance().getRoomStatusListener().onMicStatus((String) values[0],(Boolean)values[1]);
                    }
                    break;
                case 40003:
                    if (YoumeEntrance.getInstance().getRoomStatusListener() != null && values != null//回调userviewid
                            &&values.length >=1){
                        YoumeEntrance.getInstance().getRoomStatusListener().onPlayUserCallback((String) values[0]);
                    }
                    break;
            }
        }

        @Override
        public Object onQuery(QueryParameter parameters) {
            return null;
        }
    };
    /**
     * Runs every start and stop on the main looper, where dispatcher and UI calls are made; each
     * message carries the OutParameters built by the callback handlers.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_AUDIO_STOP:
                    OutParameters stopParams = (OutParameters) msg.obj;
                    OutParameters info = null;
                    // Play info is read before the player is stopped and released, because its
                    // multi-mirror flag decides whether the dispatcher is asked to stop.
                    if (mAudioPlayer != null) {
                        info = mAudioPlayer.getPlayInfo();
                        mAudioPlayer.stop();
                        mAudioPlayer = null;
                    }
                    if (info == null || !info.isMultiMirror) {
                        BridgeContext.getInstance().activeControl.getDispatcher().handleStopControl(stopParams);//不在同屏状态下才能停止playcontroller
                    }
                    break;
                case WHAT_AUDIO_START:
                    OutParameters startParams = (OutParameters) msg.obj;
                    BridgeContext.getInstance().activeControl.getDispatcher().startCast(startParams);
                    // Counters restart with each new cast so getNewFrameSize reports bytes since
                    // this start.
                    mAudioSize = 0;
                    break;
                case WHAT_VIDEO_START:
                    OutParameters VstartParams = (OutParameters) msg.obj;
                    BridgeContext.getInstance().activeControl.getDispatcher().startCast(VstartParams);
                    mVideoSize = 0;
                    // A long toast appears only for PROTOCOL_NET_YIM with auth domain type 100 or
                    // 101; other types show nothing.
                    if(mProtocol == Bridge.PROTOCOL_NET_YIM) {
                        if (BuUtils.getAuthSDKDomainType() == 100) {
                            Toast.makeText(mContext, "游密测试环境", Toast.LENGTH_LONG).show();
                        } else if (BuUtils.getAuthSDKDomainType() == 101) {
                            Toast.makeText(mContext, "游密开发环境", Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case WHAT_VIDEO_STOP:
                    OutParameters VstopParams = (OutParameters) msg.obj;
                    // The cached video player is dropped first so no later frame is handed to it.
                    mVideoPlayer = null;
                    // For a protocol 103 multi-mirror whose linked session matches, only the UI is
                    // finished and set to STATE_DESTROYED. Every other stop goes to handleStopControl.
                    OutParameters curInfo = UILife.getInstance().getCurrentPlayerInfo();
                    if (curInfo != null && curInfo.isMultiMirror) {
                        SinkLog.w(TAG, "WHAT_VIDEO_STOP in multiMirror " + VstopParams.sessionID);
                        if (curInfo.protocol == Bridge.PROTOCOL_NET_YIM
                                && curInfo.multiSession != null
                                && TextUtils.equals(curInfo.multiSession.sessionID, VstopParams.sessionID)) {
                            UILife.getInstance().finish();
                            UILife.getInstance().setState(UILife.STATE_DESTROYED);
                            break;
                        }
                    }
                    SinkLog.w(TAG, "WHAT_VIDEO_STOP " + VstopParams.sessionID);
                    BridgeContext.getInstance().activeControl.getDispatcher().handleStopControl(VstopParams);
                    break;
            }
            return false;
        }
    });

    /**
     * Wraps a numeric code and the variadic values into the parameter object BaseSupport sends;
     * values may be empty.
     */
    public ActionParameter createAction(int action, Object... values) {
        ActionParameter actionParameter = new ActionParameter();
        actionParameter.action = action;
        actionParameter.values = values;
        return actionParameter;
    }

    /**
     * Option counterpart of createAction, used by the setters and getCastCode.
     */
    public OptionParameter createOption(int option, Object... values) {
        OptionParameter optionParameter = new OptionParameter();
        optionParameter.option = option;
        optionParameter.values = values;
        return optionParameter;
    }

    private void onServerStart() {
        if (mServerListener != null) {
            mServerListener.onServerStart();
        }
    }

    /**
     * Only error code 10000 reaches the server listener; other codes are only logged.
     */
    private void onError(int code) {
        SinkLog.i(TAG, "onError " + code);
        switch (code) {
            case 10000:
                if (mServerListener != null) {
                    mServerListener.onServerError(code);
                }
                break;
        }
    }

    private void onServerStop() {
        if (mServerListener != null) {
            mServerListener.onServerStop();
        }
    }

    /**
     * When MultiChannel keeps a multi-channel cast and the play controller's video player wraps a
     * MirrorPlayer, the new plugin session joins that playback instead of starting a new cast, and
     * no WHAT_VIDEO_START is posted. changeProtocol runs as soon as a play controller exists, even
     * if the later checks fail and the normal path follows.
     */
    private void onVideoStart(final String sessionID) {
        SinkLog.i(TAG, "onVideoStart " + sessionID);
        if (MultiChannel.keepMultiChannel(mSourceUid, mProtocol)) {//多路镜像只需把视频投放起来
            PlayController playController = UILife.getInstance().getPlayController();
            if (playController != null) {
                playController.changeProtocol(Bridge.PROTOCOL_NET_YIM);//更新投放状态,视频和音频同屏时
                AbsPlayerView absPlayerView = playController.getVideoMediaPlayer();
                OutParameters info = playController.getPlayInfo();
                if (absPlayerView != null && info != null) {
                    Object mediaPlayer = absPlayerView.getMediaPlayer();
                    if (mediaPlayer instanceof MirrorPlayer) {//如果当前tv的播放器支持投放则设置给支持镜像的video
                        // The existing info is marked multi-mirror, linked to the new session and
                        // re-registered in Session, which WHAT_VIDEO_STOP later uses to match the
                        // stop.
                        mMarkVideoSession = info.sessionID;
                        mRealVideoSession = sessionID;
                        info.isMultiMirror = true;
                        info.multiSession = new MultiSession();
                        info.multiSession.sessionID = sessionID;
                        Session.getInstance().addOutParameter(info);
                        mUri = UILife.getInstance().getCurrentPlayerInfo().urlID;
                        ((MirrorPlayer) mediaPlayer).startProtocol(Bridge.PROTOCOL_NET_YIM);//切换数据来源
                        setMirrorPlayer(absPlayerView, OutParameters.MIMETYPE_VIDEO);//缓存镜像播放器用于发送视频数据
                        startVideoRender();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                LeboToast.show(mContext, "游密 网络", Toast.LENGTH_LONG);//不发onPlayStarted事件
                            }
                        });
                        return;
                    }
                }
            }
        }
        // Normal path: both IDs are the plugin session and the cast is described from the stored
        // cast info and plugin settings. Stale frames are cleared before posting, and no render
        // thread starts here; startMirror starts it.
        mMarkVideoSession = sessionID;
        mRealVideoSession = sessionID;
        OutParameters outParameters = new OutParameters();
        outParameters.sessionID = sessionID;
        outParameters.urlID = mUri;
        outParameters.castType = OutParameters.CAST_TYPE_MIRROR;
        outParameters.mimeType = OutParameters.MIMETYPE_VIDEO;
        outParameters.protocol = mProtocol;
        outParameters.plugin = mPlugin;
        outParameters.sourceUid = mSourceUid;
        outParameters.realSessionID = mRealSession;
        if (mVideoFrameList != null) {
            mVideoFrameList.clear();
        }
        mHandler.obtainMessage(WHAT_VIDEO_START, outParameters).sendToTarget();
    }

    /**
     * Audio counterpart of onVideoStart: in a multi-channel cast whose AudioPlayerWrapper has play
     * info and a MirrorPlayer, that player is reused, marked multi-mirror and linked to the new
     * session, and a new audio render thread starts without a start message. Unlike the video
     * path, the info is not re-registered in Session.
     */
    private void onAudioStart(String sessionID) {
        SinkLog.i(TAG, "onAudioStart " + sessionID);
        if (MultiChannel.keepMultiChannel(mSourceUid, mProtocol)) {//多路镜像需要把同步音频的session也包含
            AudioPlayerWrapper audioPlayerWrapper = AudioPlayerWrapper.getInstance();
            if (audioPlayerWrapper != null) {
                OutParameters info = audioPlayerWrapper.getPlayInfo();
                if (info != null) {
                    audioPlayerWrapper.changeProtocol(Bridge.PROTOCOL_NET_YIM);
                    Object mediaPlayer = audioPlayerWrapper.getMediaPlayer();
                    if (mediaPlayer instanceof MirrorPlayer) {
                        mMarkAudioSession = info.sessionID;
                        mRealAudioSession = sessionID;
                        info.isMultiMirror = true;
                        info.multiSession = new MultiSession();
                        info.multiSession.sessionID = sessionID;
                        mUri = audioPlayerWrapper.getPlayInfo().urlID;
                        mAudioPlayer = (MirrorPlayer) mediaPlayer;
                        ((MirrorPlayer) mediaPlayer).startProtocol(Bridge.PROTOCOL_NET_YIM);
                        setMirrorPlayer(mediaPlayer, OutParameters.MIMETYPE_AUDIO);
                        startAudioRender();
                        return;
                    }
                }
            }
        }
        // Normal path as for video; startMirror must start the audio render thread, because
        // onReceiveAudioFrame drops bytes until isStartAudio is set.
        mMarkAudioSession = sessionID;
        mRealAudioSession = sessionID;
        OutParameters outParameters = new OutParameters();
        outParameters.sessionID = sessionID;
        outParameters.urlID = mUri;
        outParameters.castType = OutParameters.CAST_TYPE_MIRROR;
        outParameters.mimeType = OutParameters.MIMETYPE_AUDIO;
        outParameters.protocol = mProtocol;
        outParameters.plugin = mPlugin;
        outParameters.sourceUid = mSourceUid;
        outParameters.realSessionID = mRealSession;
        if (mAudioFrameList != null) {
            mAudioFrameList.clear();
        }
        mHandler.obtainMessage(WHAT_AUDIO_START, outParameters).sendToTarget();
    }

    /**
     * Frame type codes read from the optional fourth value of a video frame callback; FRAME_H264
     * is assumed when that value is absent.
     */
    public static final int FRAME_H264 = 0;
    public static final int FRAME_VP8 = 1;
    public static final int FRAME_YUV420 = 2;

    /**
     * Expects the session ID, frame bytes, pts and an optional type; frames are queued whatever
     * their session ID, and the byte count grows even when no render thread runs.
     */
    private void onReceiveVideoFrame(Object... values) {
        String sessionID = (String) values[0];
        byte[] frame = (byte[]) values[1];
        long pts = (long) values[2];
        int frameType = values.length > 3 ? (int) values[3] : FRAME_H264;
        if (mHandler == null) {
            SinkLog.i(TAG, "onReceiveVideoFrame ignore");
            return;
        }
        mVideoSize += frame.length;
        int length = frame.length;
        // For example, a 1280x720 frame arrives as 83886800, that is (1280 << 16) | 720; shifting
        // gives width 1280, masking gives height 720, and the bean is tagged FRAME_YUV420 whatever
        // the incoming value.
        if (frameType > FRAME_H264) {
            // 高16位为宽，低16位为高
            FrameBean frameBean = new FrameBean();
            frameBean.frame = frame;
            frameBean.pts = pts;
            frameBean.frameType = FRAME_YUV420;
            frameBean.width = frameType >> 16;
            frameBean.height = frameType & 0xffff;
            mVideoFrameList.offer(frameBean);
        } else {
            int frameType1 = CodecUtils.getFrameType(frame);
            // When CodecUtils reports type 7, the buffer is cut at the third head findIPosition
            // finds, and the leading part and the remainder are queued as two beans with the same
            // pts, leading part first. With no third head the offset is 0 and the whole buffer is
            // queued once below.
            if (frameType1 == 7) {
                int i = findIPosition(frame);
                if (i > 0) {
                    byte[] tmpFrame = new byte[i];
                    System.arraycopy(frame, 0, tmpFrame, 0, tmpFrame.length);
                    FrameBean frameBean = new FrameBean();
                    frameBean.frame = tmpFrame;
                    frameBean.pts = pts;
                    frameBean.frameType = frameType;
                    mVideoFrameList.offer(frameBean);

                    byte[] iFrame = new byte[frame.length - i];
                    System.arraycopy(frame, i, iFrame, 0, iFrame.length);
                    FrameBean frameBean1 = new FrameBean();
                    frameBean1.frame = iFrame;
                    frameBean1.pts = pts;
                    frameBean1.frameType = frameType;
                    mVideoFrameList.offer(frameBean1);
                    return;
                }
            }
            // Plain frames are queued as received, without setting frameType.
            FrameBean frameBean = new FrameBean();
            frameBean.frame = frame;
            frameBean.pts = pts;
            mVideoFrameList.offer(frameBean);
        }
    }

    /**
     * Walks the buffer with CodecUtils.isHead, which yields -1 where no head starts and otherwise
     * a step added to the index, and returns the index of the third head; heads at 0, 12 and 20
     * give 20. With fewer than three heads it logs the buffer and returns 0, which the caller
     * treats as no split.
     */
    private int findIPosition(byte[] frame) {
        int count = 0;
        for (int i = 0; i < frame.length; ) {
            int head = CodecUtils.isHead(frame, i);
            switch (head) {
                case -1:
                    i++;
                    break;
                default:
                    count++;
                    if (count == 3) {
                        return i;
                    }
                    i += head;
                    break;
            }
        }
        LeLog.w(TAG, "findIPosition failed \n" + Arrays.toString(frame));
        return 0;
    }

    /**
     * Bytes are discarded until startAudioRender sets isStartAudio and again after release clears
     * it; an exception while cutting packets is logged and that frame is lost.
     */
    private void onReceiveAudioFrame(String sessionID, byte[] frame) {
        if (mHandler == null) {
            SinkLog.i(TAG, "onReceiveAudioFrame ignore");
            return;
        }
        if (!isStartAudio) {
            SinkLog.i(TAG, "onReceiveAudioFrame,isStartAudio false");
            return;
        }
        mAudioSize += frame.length;
        try {
            receiveAudio(frame);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }


    /**
     * Cuts the stream into capacity-sized packets and keeps the tail for the next call. With 2000
     * bytes buffered and 6000 arriving, 457 complete one packet, (6000 - 457) / 2457 = 2 more
     * packets take bytes 457 to 5370, and the last 629 stay buffered. Input exactly equal to the
     * free space completes one packet and leaves the buffer empty.
     */
    private void receiveAudio(byte[] originData) {
        byte[] data = new byte[originData.length];
        System.arraycopy(originData, 0, data, 0, data.length);
        int rest = mAudioBuffer.remaining();//0 ~ capacity
        if (data.length < rest) {
            mAudioBuffer.put(data, 0, data.length);
        } else {
            mAudioBuffer.put(data, 0, rest);
            int len = rest;
            // Flip then a capacity-sized get reads the whole packet, which holds because the put
            // above filled the buffer exactly.
            mAudioBuffer.flip();
            int length = mAudioBuffer.capacity();
            byte[] tmp = new byte[length];
            mAudioBuffer.get(tmp);
            mAudioFrameList.offer(tmp);
            mAudioBuffer.clear();
            mAudioBuffer.rewind();

            int count = (data.length - len) / mAudioBuffer.capacity();//剩余数据可组成的整包数
            for (int i = 0; i < count; i++) {
                mAudioBuffer.clear();
                mAudioBuffer.rewind();
                mAudioBuffer.put(data, len, mAudioBuffer.capacity());
                // Advances by the same value as the capacity, so each pass takes the next full
                // packet.
                len += 1024 * 60 / 25;
                mAudioBuffer.flip();
                length = mAudioBuffer.capacity();
                tmp = new byte[length];
                mAudioBuffer.get(tmp);
                mAudioFrameList.offer(tmp);
                mAudioBuffer.clear();
                mAudioBuffer.rewind();
            }
            // The leftover bytes, fewer than one packet, begin the next packet.
            if (len < data.length) {
                mAudioBuffer.put(data, len, data.length - len);
            }
        }
    }

    /**
     * Synchronized with releaseAudioFrame; an existing thread is stopped by clearing the flag and
     * joined before the flag is set again, otherwise the old loop would keep running beside the
     * new one.
     */
    private synchronized void startAudioRender() {
        LeLog.i(TAG, "startAudioRender");
        if (mAudioThread != null) {
            isStartAudio = false;
            try {
                if (mAudioThread.isAlive()) {
                    mAudioThread.join();
                }
            } catch (Exception e) {
                LeLog.w(TAG, e);
            }
            mAudioThread = null;
        }
        isStartAudio = true;
        mAudioThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop checks the queue size before taking, so take does not wait and clearing
                // isStartAudio ends the loop; a packet taken while no player is cached is dropped.
                while (isStartAudio) {
                    if (mAudioFrameList.size() > 0) {
                        try {
                            byte[] take = mAudioFrameList.take();
                            if (mAudioPlayer != null) {
                                mAudioPlayer.setFrameData(101, take, take.length, -1);
                            } else {
                                SinkLog.i(TAG, "setFrameData audio ignore");
                            }
                        } catch (InterruptedException e1) {
                            LeLog.w(TAG, "startAudioRender Interrupted");
                        } catch (Exception e2) {
                            LeLog.w(TAG, e2);
                        }
                    }
                }
                LeLog.i(TAG, "startAudioRender mCloudMirrorThread run end");
            }
        });
        mAudioThread.start();
    }

    /**
     * Same restart sequence as startAudioRender, applied to the video thread and flag.
     */
    private synchronized void startVideoRender() {
        LeLog.i(TAG, "startVideoRender");
        if (mVideoThread != null) {
            isStartVideo = false;
            try {
                if (mVideoThread.isAlive()) {
                    mVideoThread.join();
                }
            } catch (Exception e) {
                LeLog.w(TAG, e);
            }
            mVideoThread = null;
        }
        isStartVideo = true;
        mVideoThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Frames are taken only while a video player is cached, so they wait in the queue
                // until setMirrorPlayer or a multi-channel start provides one.
                while (isStartVideo) {
                    if (mVideoFrameList.size() > 0) {
                        if (mVideoPlayer != null && mVideoFrameList.size() > 0) {
                            try {
                                FrameBean poll = mVideoFrameList.take();
                                mVideoPlayer.setFrameData(102, poll);
                            } catch (InterruptedException e1) {
                                LeLog.w(TAG, "startVideoRender Interrupted");
                            } catch (Exception e2) {
                                LeLog.w(TAG, e2);
                            }
                        }
                    }
                }
                LeLog.i(TAG, "startVideoRender mCloudMirrorThread run end");
            }
        });
        mVideoThread.start();
    }

    /**
     * Rejects a null session, releases the render thread and queue synchronously when the session
     * matches, then posts WHAT_VIDEO_STOP; the message is posted even when releaseVideoFrame
     * ignored an unmatched session.
     */
    private void onVideoStop(String sessionID) {
        if (mHandler == null) {
            return;
        }
        if (sessionID == null) {
            SinkLog.i(TAG, "onVideoStop ignore, invalid session");
            return;
        }
        SinkLog.i(TAG, "onVideoStop " + sessionID);
        OutParameters outParameters = new OutParameters();
        outParameters.sessionID = sessionID;
        outParameters.castType = OutParameters.CAST_TYPE_MIRROR;
        outParameters.mimeType = OutParameters.MIMETYPE_VIDEO;
        outParameters.protocol = mProtocol;
        outParameters.plugin = mPlugin;
        outParameters.stopReason = Bridge.STOP_REASON_NORMAL;
        releaseVideoFrame(sessionID);
        mHandler.obtainMessage(WHAT_VIDEO_STOP, outParameters).sendToTarget();
    }

    /**
     * Same sequence as onVideoStop; afterwards mAudioBuffer is reset so a partial packet from this
     * session is not prepended to the next one.
     */
    private void onAudioStop(String sessionID) {
        if (mHandler == null) {
            return;
        }
        if (sessionID == null) {
            SinkLog.i(TAG, "onAudioStop ignore, invalid session");
            return;
        }
        SinkLog.i(TAG, "onAudioStop " + sessionID);
        OutParameters outParameters = new OutParameters();
        outParameters.sessionID = sessionID;
        outParameters.castType = OutParameters.CAST_TYPE_MIRROR;
        outParameters.mimeType = OutParameters.MIMETYPE_AUDIO;
        outParameters.protocol = mProtocol;
        outParameters.plugin = mPlugin;
        outParameters.stopReason = Bridge.STOP_REASON_NORMAL;
        releaseAudioFrame(sessionID);
        mHandler.obtainMessage(WHAT_AUDIO_STOP, outParameters).sendToTarget();
        mAudioBuffer.clear();
        mAudioBuffer.rewind();
    }

    /**
     * Message codes handled by mHandler.
     */
    private static final int WHAT_VIDEO_STOP = 3;
    private static final int WHAT_AUDIO_STOP = 4;
    private static final int WHAT_VIDEO_START = 5;
    private static final int WHAT_AUDIO_START = 6;

    /**
     * Returns the byte count for the given media type since its last handled start message, or 0
     * for any other type.
     */
    public long getNewFrameSize(int type) {
        switch (type) {
            case OutParameters.MIMETYPE_AUDIO:
                return mAudioSize;
            case OutParameters.MIMETYPE_VIDEO:
                return mVideoSize;
            default:
                return 0;
        }
    }

}
