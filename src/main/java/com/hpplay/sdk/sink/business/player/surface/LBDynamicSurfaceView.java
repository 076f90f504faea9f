/*
 * Wraps a DynamicSurfaceView behind ISurfaceView so a player can switch between the widget's
 * surface types while playing. The constructor builds the widget, relays its created and destroyed
 * events to the listener kept in the base class, and then calls init. Almost every other method
 * forwards to the widget. getSurface, isCreated, changeSurface and showDynamicSurfaceView check
 * the widget for null first; the rest call it directly.
 */
package com.hpplay.sdk.sink.business.player.surface;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.business.widget.DynamicSurfaceView;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class LBDynamicSurfaceView extends AbsSurfaceView {
    private static final String TAG = "LBDynamicSurfaceView";
    private DynamicSurfaceView mSurfaceView;
    private Context mContext;
    private OutParameters mPlayInfo;

    public LBDynamicSurfaceView(Context context, OutParameters playInfo) {
        super(context, playInfo);
        mContext = context;
        mPlayInfo = playInfo;
        mSurfaceView = new DynamicSurfaceView(context);
        // Events are reported with this wrapper as the source, not the inner widget, so callers
        // get back the ISurfaceView they hold. mListener is read on each event, so a listener set
        // after construction still receives them.
        mSurfaceView.setSurfaceListener(new ISurfaceListener() {
            @Override
            public void surfaceCreated(ISurfaceView view) {
                SinkLog.i(TAG, "surfaceCreated " + mListener);
                if (mListener != null) {
                    mListener.surfaceCreated(LBDynamicSurfaceView.this);
                }
            }

            @Override
            public void surfaceDestroyed(ISurfaceView view) {
                SinkLog.i(TAG, "surfaceDestroyed " + mListener);
                if (mListener != null) {
                    mListener.surfaceDestroyed(LBDynamicSurfaceView.this);
                }
            }
        });
        mSurfaceView.init();
    }

    /**
     * 切换到指定类型的surface
     */
    public Surface changeSurface(int type) {
        if (mSurfaceView == null) {
            return null;
        }
        return mSurfaceView.changeSurface(type);
    }

    @Override
    public View[] getView() {
        // Returns three views in a fixed order: surface view, cache image view, texture view.
        // Callers can rely on that order when indexing the array.
        return new View[]{mSurfaceView.getSurfaceView(), mSurfaceView.getCacheImgView(), mSurfaceView.getTextureView()};
    }

    public TextureView getTextureView() {
        return mSurfaceView.getTextureView();
    }

    public SurfaceView getSurfaceView() {
        return mSurfaceView.getSurfaceView();
    }

    public ImageView getCacheView() {
        return mSurfaceView.getCacheImgView();
    }

    @Override
    public Surface getSurface(int playerType) {
        // playerType is ignored here; the widget decides which Surface it hands out, according to
        // its current type.
        if (mSurfaceView == null) {
            return null;
        }
        return mSurfaceView.getSurface();
    }

    @Override
    public boolean isCreated() {
        if (mSurfaceView == null) {
            return false;
        }
        return mSurfaceView.isCreated();
    }

    @Override
    public void scale(double scale) {
        // The double scale is narrowed to float before the widget applies it.
        mSurfaceView.scale((float) scale);
    }

    @Override
    public void stop() {

    }

    @Override
    public int getCurrentSurfaceType() {
        return mSurfaceView.getSurfaceType();
    }

    public boolean showDynamicSurfaceView() {
        return mSurfaceView != null ? mSurfaceView.showDynamicSurfaceView() : false;
    }

    @Override
    public void setLayoutParameter(RelativeLayout.LayoutParams lp) {
        mSurfaceView.setLayoutParams(lp);
    }
}
