/*
 * Rotates and rescales the media controller view to match a screen rotation, then fades it in.
 * rotate walks UILife, the PlayController, the video player and its controller, and returns
 * silently if any of them is null. It then maps the rotation to a quadrant index, gets {scale, x,
 * y} from getBaseAnimationData and hands them to objAnimate. objAnimate applies the values and
 * fades from 0 to 1 over 100 ms after the delay. Unlike the logo, the controller is never faded
 * out here.
 */
package com.hpplay.sdk.sink.custom.rotate.tcl;

import android.view.View;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.player.AbsControllerView;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.anim.AnimationBuilder;

@Deprecated
public class MediaControllerAnimation {
    private static final String TAG = "MediaControllerAnimation";

    public void rotate(long delayed, float rotation) {
        PlayController playController = UILife.getInstance().getPlayController();
        if (playController == null) return;
        AbsPlayerView playerView = playController.getVideoMediaPlayer();
        if (playerView == null) return;
        AbsControllerView view = playerView.getMediaController();

        if (view == null) return;

        // Same quadrant mapping as the logo: the truncated rotation is folded into 0..359 and
        // divided by 90.
        int index = ((int) rotation % 360 + 360) % 360 / 90;
        double[] baseData = getBaseAnimationData(view, index);
        objAnimate(view, delayed, rotation, baseData[0], baseData[1], baseData[2]);
    }

    /**
     * Returns {scale, x, y}. At 0 and 180 degrees the controller keeps scale 1, x 0 and its
     * current y. At 90 and 270 it is scaled by height/width so its width, now vertical, spans the
     * screen height; e.g. 1920x1080 gives 0.5625. x centres the scaled height, which is 112.5 for
     * a 200 px tall view, giving (1920 - 112.5) / 2 = 903.75, negated at index 1. y is derived
     * from the view's current y.
     */
    private double[] getBaseAnimationData(View view, int index) {
        double scale = 1;
        double dy = 0;
        double dx = 0;
        switch (index) {
            case 0:
                scale = 1;
                dx = 0;
                dy = view.getY();
                break;
            case 1:
                scale = Utils.SCREEN_HEIGHT / (float) Utils.SCREEN_WIDTH;
                dx = 0 - ((Utils.SCREEN_WIDTH - (view.getHeight() * scale)) / 2f);
                dy = Utils.SCREEN_WIDTH - view.getY() * scale;
                break;
            case 2:
                scale = 1;
                dx = 0;
                dy = view.getY();
                break;
            case 3:
                scale = Utils.SCREEN_HEIGHT / (float) Utils.SCREEN_WIDTH;
                dx = (Utils.SCREEN_WIDTH - (view.getHeight() * scale)) / 2f;
                dy = Utils.SCREEN_WIDTH - view.getY() * scale;
                break;
        }
        return new double[]{scale, dx, dy};
    }

    private void objAnimate(View view, long delayed, double rotation, double scale, double tx, double ty) {
        if (view == null) {
            return;
        }
        view.clearAnimation();
        view.setScaleX((float) scale);
        view.setScaleY((float) scale);
        view.setX((float) tx);
        view.setY((float) ty);
        view.setRotation((float) rotation);
        // Alpha is set to 0 only after the transforms, so the fade below starts from invisible.
        view.setAlpha(0);
        AnimationBuilder.newInstance()
                .with(view)
                .alpha(view.getAlpha(), 1)
                .setDuration(100)
                .setDelay((int) delayed)
                .start();
    }
}
