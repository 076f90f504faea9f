/*
 * Hosts a SurfaceView for the player. The first time a Surface is requested, it decides whether
 * the player draws straight to the view or through a DecoderGLSurface started on top of it. The
 * SurfaceHolder callbacks track the holder and the created flag, notify the listener, and pass the
 * view size to the snapshot task. getSurface needs the holder, so it must not be called before
 * surfaceCreated; isCreated tells when that has happened. Scaling goes to the GL surface when it
 * is in use; otherwise the view is resized and centred on the screen. stop ends the GL surface and
 * reports snapshot stop.
 */
package com.hpplay.sdk.sink.business.player.surface;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.api.ISnapShotListener;
import com.hpplay.sdk.sink.business.player.SnapShotTask;
import com.hpplay.sdk.sink.business.widget.ClipSurfaceView;
import com.hpplay.sdk.sink.custom.rotate.hisense.HisenseAnimation;
import com.hpplay.sdk.sink.feature.VideoFrame;
import com.hpplay.sdk.sink.middleware.FrameDispatcher;
import com.hpplay.sdk.sink.player.DecoderGLSurface;
import com.hpplay.sdk.sink.player.PlayerType;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.nio.ByteBuffer;

public class LBSurfaceView extends AbsSurfaceView implements ISurfaceView {

    private static final String TAG = "LBSurfaceView";

    private SurfaceView mSurfaceView;
    private boolean isCreated = false;
    private SurfaceHolder mSurfaceHolder;
    private Context mContext;
    private OutParameters mPlayInfo;

    /**
     * This field shadows the base-class mListener. setSurfaceListener is overridden to fill this
     * one, and it is the one the holder callbacks read.
     */
    private ISurfaceListener mListener;

    /**
     * Rotate plan read from Preference once, at construction. A value of 2 switches the holder
     * type back to normal when the surface is destroyed.
     */
    private int mRotateType = 0;
    private Surface mSurface;
    private boolean isDecoderGLSurface = false;
    private DecoderGLSurface mDecoderGLSurface;
    /**
     * Last scale applied to the view. While it is 1, the next scale call records the current view
     * size as the base size.
     */
    private double mScale = 1;
    private int mOriginWidth = 0;
    private int mOriginHeight = 0;

    private ISnapShotListener mSnapShotListener;
    private SnapShotTask mSnapShotTask;

    private int mCaptureType;
    private HisenseAnimation mHisenseAnimation;

    private SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            SinkLog.i(TAG, "surfaceCreated");
            mSurfaceHolder = holder;
            isCreated = true;
            if (mListener != null) {
                mListener.surfaceCreated(LBSurfaceView.this);
            }
            if (mHisenseAnimation != null) {
                mHisenseAnimation.surfaceCreated();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            SinkLog.i(TAG, "surfaceChanged " + width + "/" + height);
            // Keeps the snapshot task's video size equal to the surface size after every change.
            mSnapShotTask.setVideoSize(width, height);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            SinkLog.i(TAG, "surfaceDestroyed");
            if (mRotateType == 2) {
                holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
            }
            // mSurface is not cleared here, so getSurface keeps returning the Surface it obtained
            // earlier, even across a later surfaceCreated.
            mSurfaceHolder = null;
            isCreated = false;
            if (mListener != null) {
                mListener.surfaceDestroyed(LBSurfaceView.this);
            }
        }
    };

    public LBSurfaceView(Context context, OutParameters playInfo) {
        super(context, playInfo);
        mRotateType = Preference.getInstance().getRotatePlan();
        mContext = context;
        mPlayInfo = playInfo;

        // Display mode 5 selects ClipSurfaceView; any other value gets a plain SurfaceView.
        if (BuPreference.getDisplayMode() == 5) {
            mSurfaceView = new ClipSurfaceView(context);
        } else {
            mSurfaceView = new SurfaceView(context);
        }

        // Puts this surface above other ordinary SurfaceViews in the window while it still stays
        // behind the window itself.
        mSurfaceView.setZOrderMediaOverlay(true);
        mSurfaceView.getHolder().addCallback(mSHCallback);

        // The snapshot task is given the same DecoderGLSurface that createSurface may start later.
        mDecoderGLSurface = new DecoderGLSurface();
        mSnapShotListener = Session.getInstance().mSnapShotListener;
        mSnapShotTask = new SnapShotTask();
        mSnapShotTask.setDecoderGLSurface(mDecoderGLSurface);

    }

    public void setHisenseAnimation(HisenseAnimation animation) {
        mHisenseAnimation = animation;
    }


    public boolean getDecoderGLSurface() {
        return isDecoderGLSurface;
    }

    /**
     * Acts only after createSurface chose the GL path. It passes the video size together with the
     * view's current pixel size.
     */
    public void setGLRenderSize(int videoWidth, int videoHeight) {
        if (isDecoderGLSurface && mDecoderGLSurface != null) {
            mDecoderGLSurface.setGLRenderSize(videoWidth, videoHeight,
                    mSurfaceView.getWidth(), mSurfaceView.getHeight());
        }
    }

    /**
     * Called only when createSurface registered it, which happens with capture type 1. Each buffer
     * is wrapped as a VideoFrame of type 1001 and dispatched under this play's key. The frame
     * callback is checked again for every frame, so clearing it in Session stops dispatch.
     */
    private DecoderGLSurface.OnCaptureFrameListener mFrameListener = new DecoderGLSurface.OnCaptureFrameListener() {
        @Override
        public void onCaptureFrame(ByteBuffer byteBuffer, int width, int height, long ptsMS) {
            if (Session.getInstance().mFrameCallback != null) {
                VideoFrame frame = new VideoFrame();
                VideoFrame.YUVData data = new VideoFrame.YUVData();
                data.byteBuffer = byteBuffer;
                data.width = width;
                data.height = height;
                data.pts = ptsMS;
                frame.yuvData = data;
                frame.type = 1001;
                FrameDispatcher.getInstance().onDecodedVideoFrame(mPlayInfo.getKey(), frame);
            }
        }
    };

    /**
     * mSurfaceHolder must be non-null, which means surfaceCreated has run; with a null holder the
     * first line throws NullPointerException.
     */
    private void createSurface(int playerType) {
        Surface surface = mSurfaceHolder.getSurface();
        // There are three outcomes: the player type does not use the GL surface, the GL surface
        // starts, or start returns null and the holder's own Surface is used instead.
        if (PlayerType.isDecoderGLSurface(mContext, playerType, mPlayInfo.protocol)) {
            // Capture type 1 needs all three conditions: a frame callback in Session, video frame
            // type 1001 in preferences, and a mirror cast. Any other case gets type 2, the only
            // type snapShot accepts.
            if (Session.getInstance().mFrameCallback != null && BuPreference.getVideoFrameType() == 1001
                    && mPlayInfo.castType == OutParameters.CAST_TYPE_MIRROR) {
                //回传YUV数据
                mCaptureType = 1;
                mDecoderGLSurface.setOnCaptureFrameListener(mFrameListener);
            } else {
                mCaptureType = 2;
            }
            Surface dgsSurface = mDecoderGLSurface.start(mContext, surface, mCaptureType, 0, 0);
            // Set from the start result, so scale and setGLRenderSize go to the GL surface only
            // when the player draws through it.
            isDecoderGLSurface = dgsSurface != null;
            if (dgsSurface != null) {
                SinkLog.i(TAG, "player use DecoderGLSurface");
                surface = dgsSurface;
                mSurface = surface;
            } else {
                SinkLog.i(TAG, "player use SurfaceView");
                mSurface = mSurfaceHolder.getSurface();
            }
        } else {
            isDecoderGLSurface = false;
            SinkLog.i(TAG, "player use SurfaceView");
            mSurface = mSurfaceHolder.getSurface();
        }
    }

    @Override
    public View[] getView() {
        return new View[]{mSurfaceView};
    }

    @Override
    public Surface getSurface(int playerType) {
        // mSurface is only assigned in createSurface and never cleared, so the player type of the
        // first call fixes the render path.
        if (mSurface == null) {
            createSurface(playerType);
        }
        return mSurface;
    }

    public SurfaceHolder getSurfaceHolder() {
        return mSurfaceHolder;
    }

    @Override
    public boolean isCreated() {
        return isCreated;
    }

    @Override
    public void scale(double scale) {
        // Example of the view path: a 1920x1080 view at scale 1 gets scale(0.5). It records
        // 1920x1080 and sets 960x540 at x = (SCREEN_WIDTH - 960) / 2. A later scale(0.8) still
        // uses 1920x1080, because mScale is no longer 1.
        if (isDecoderGLSurface && mDecoderGLSurface != null) {
            mDecoderGLSurface.setScale((float) scale);
        } else if (mSurfaceView != null) {
            if (Utils.compareTo(mScale, 1) == 0) {
                mOriginWidth = mSurfaceView.getWidth();
                mOriginHeight = mSurfaceView.getHeight();
            }
            mScale = scale;
            ViewGroup.LayoutParams layoutParams = mSurfaceView.getLayoutParams();
            layoutParams.width = (int) (mOriginWidth * scale);
            layoutParams.height = (int) (mOriginHeight * scale);
            // Centring uses integer division, so an odd gap drops half a pixel.
            mSurfaceView.setX((Utils.SCREEN_WIDTH - layoutParams.width) / 2);
            mSurfaceView.setY((Utils.SCREEN_HEIGHT - layoutParams.height) / 2);
            mSurfaceView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void stop() {
        // The GL surface is stopped even if it was never started, and snapStop then reports stop
        // to the snapshot listener.
        if (mDecoderGLSurface != null) {
            mDecoderGLSurface.stop();
        }
        snapStop();
    }

    public void snapReady() {
        // Reports code 1 to the session snapshot listener, unless this play is an ad.
        if (mPlayInfo.isAD) {
            //Nothing
        } else if (mSnapShotListener != null) {
            mSnapShotListener.onSnapShot(1, null);
        }
    }

    /**
     * 仅在mCaptureType为2时支持截图
     */
    public int snapShot() {
        // Returns -1 unless createSurface took the GL branch with capture type 2. mCaptureType
        // stays 0 on the plain SurfaceView path and before the first getSurface.
        if (mCaptureType != 2) {
            return -1;
        }
        if (mSnapShotTask != null) {
            return mSnapShotTask.snapShot();
        }
        return -1;
    }

    public void snapStop() {
        // Unlike snapReady, a null play info is tolerated here.
        if (mPlayInfo == null || mPlayInfo.isAD) {
            //Nothing
        } else if (mSnapShotListener != null) {
            mSnapShotListener.onSnapShot(2, null);
        }
    }

    @Override
    public int getCurrentSurfaceType() {
        // Always SURFACE_SURFACEVIEW, even when the player draws through the GL surface.
        return SURFACE_SURFACEVIEW;
    }

    @Override
    public void setLayoutParameter(RelativeLayout.LayoutParams lp) {
        mSurfaceView.setLayoutParams(lp);
    }

    @Override
    public void setSurfaceListener(ISurfaceListener listener) {
        mListener = listener;
    }
}
