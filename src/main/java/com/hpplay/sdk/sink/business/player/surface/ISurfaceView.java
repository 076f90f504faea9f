/*
 * Contract a player uses to place a drawing view in a layout, get its Surface, scale it, and hear
 * through ISurfaceListener when that surface appears or goes away.
 */
package com.hpplay.sdk.sink.business.player.surface;

import android.view.Surface;
import android.view.View;
import android.widget.RelativeLayout;

public interface ISurfaceView {
    /**
     * These are the values getCurrentSurfaceType returns.
     */
    int SURFACE_SURFACEVIEW = 1;
    int SURFACE_TEXTUREVIEW = 2;

    void setLayoutParameter(RelativeLayout.LayoutParams lp);

    void setSurfaceListener(ISurfaceListener listener);

    View[] getView();

    Surface getSurface(int playerType);

    boolean isCreated();

    void scale(double scale);

    void stop();

    int getCurrentSurfaceType();

    interface ISurfaceListener {
        void surfaceCreated(ISurfaceView ISurfaceView);

        void surfaceDestroyed(ISurfaceView ISurfaceView);
    }
}
