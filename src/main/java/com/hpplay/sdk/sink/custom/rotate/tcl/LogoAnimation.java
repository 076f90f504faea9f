/*
 * Shows the logo view in the screen corner that matches a rotation, then fades it out again.
 * rotateLogo takes the logo from UILife and turns the rotation into a quadrant index.
 * getBaseAnimationData gives the corner position for that index, and the mirror path (direction 2)
 * uses smaller margins and shifts that position across the screen. objAnimate places and rotates
 * the view at alpha 0, fades it in over 100 ms after the delay, and delayDismiss fades it out 3000
 * ms after that same delay.
 */
package com.hpplay.sdk.sink.custom.rotate.tcl;

import android.view.View;

import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.anim.AnimationBuilder;

@Deprecated
public class LogoAnimation {
    private static final String TAG = "LogoAnimation";

    public void rotateLogo(long delayed, float rotation, int direction) {
        View logo = UILife.getInstance().getLogoView();

        if (logo == null) return;

        if (direction == 2) { // mirror
            rotateMirrorLogo(logo, delayed, rotation);
            return;
        }
        // Truncates the rotation to int, folds it into 0..359 and divides by 90, giving quadrant 0
        // to 3; e.g. -90 gives (-90 + 360) % 360 = 270, index 3, and 450 gives 90, index 1.
        int index = ((int) rotation % 360 + 360) % 360 / 90;
        float scale = 1.0f;
        // Both margins go through Utils.getRelativeWidth, so they scale with screen width; at
        // index 0 the first is the x offset and the second the y offset.
        int marginL2R = Utils.getRelativeWidth(39);
        int marginT2B = Utils.getRelativeWidth(25);
        double[] baseData = getBaseAnimationData(logo, index, marginL2R, marginT2B);
        objAnimate(logo, delayed, rotation, scale, scale, baseData[0], baseData[1]);
    }

    private void rotateMirrorLogo(View logo, long delayed, float rotation) {
        int index = ((int) rotation % 360 + 360) % 360 / 90;
        float scale = 1.0f;
        int marginL2R = Utils.getRelativeWidth(30);
        int marginT2B = Utils.getRelativeWidth(20);
        double[] baseData = getBaseAnimationData(logo, index, marginL2R, marginT2B);
        double dx = baseData[0];
        double dy = baseData[1];
        // Moves the base position to the opposite side along one axis by the screen extent minus
        // both margins minus the logo width. Indexes 1 and 3 pair SCREEN_HEIGHT with the logo
        // width because the rotated logo's width lies vertically.
        switch (index) {
            case 0:
                dx += Utils.SCREEN_WIDTH - marginL2R * 2 - logo.getWidth();
                break;
            case 1:
                dy += Utils.SCREEN_HEIGHT - marginL2R * 2 - logo.getWidth();
                break;
            case 2:
                dx -= Utils.SCREEN_WIDTH - marginL2R * 2 - logo.getWidth();
                break;
            case 3:
                dy -= Utils.SCREEN_HEIGHT - marginL2R * 2 - logo.getWidth();
                break;
        }
        objAnimate(logo, delayed, rotation, scale, scale, dx, dy);
    }

    public void rotateMenu(long delayed, float rotation, int direction) {

    }

    /**
     * Returns {x, y} for setX/setY. scale is fixed at 1, so every (1 - scale) term is 0. At 90 and
     * 270 degrees the view turns about its centre, so the (width - height) / 2 terms correct for
     * the layout box differing from the visible box; e.g. a 200x50 logo needs a 75 px correction.
     */
    private double[] getBaseAnimationData(View logo, int index, int marginL2R, int marginT2B) {
        double dx = 0;
        double dy = 0;
        double scale = 1;
        switch (index) {
            case 0:
                dx = marginL2R;
                dy = marginT2B;
                break;
            case 1:
                dx = Utils.SCREEN_WIDTH - logo.getWidth() - (marginT2B - (logo.getWidth() - logo.getHeight()) / 2f)
                        + (logo.getHeight() * (1 - scale) / 2);
                dy = marginL2R + (logo.getWidth() - logo.getHeight()) / 2f * scale;
                break;
            case 2:
                dx = Utils.SCREEN_WIDTH - marginL2R - logo.getWidth() * scale;
                dy = Utils.SCREEN_HEIGHT - marginT2B - logo.getHeight() * scale;
                break;
            case 3:
                dx = marginT2B - (logo.getWidth() - logo.getHeight()) / 2f;
                dy = Utils.SCREEN_HEIGHT - logo.getHeight() - marginL2R - (logo.getWidth() - logo.getHeight()) / 2f
                        + (logo.getHeight() * (1 - scale) / 2);
                break;
        }
        return new double[]{dx, dy};
    }


    private void objAnimate(View view, long delayed, double rotation, double sx, double sy, double tx, double ty) {
        if (view == null) {
            return;
        }
        view.clearAnimation();
        // Alpha is forced to 0 first, so the fade built below always runs from 0 to 1, because it
        // reads view.getAlpha() as its start.
        view.setAlpha(0);
        view.setScaleX((float) sx);
        view.setScaleY((float) sy);
        view.setX((float) tx);
        view.setY((float) ty);
        view.setRotation((float) rotation);
        AnimationBuilder.newInstance()
                .with(view)
                .alpha(view.getAlpha(), 1)
                .setDuration(100)
                .setDelay((int) delayed)
                .start();
        // Queued right after the fade-in, so the logo stays visible for about 3 s after it
        // appears, not counting the 100 ms fade.
        delayDismiss(view, delayed);
    }

    private void delayDismiss(View view, long delayed) {
        if (view == null) {
            return;
        }
        view.animate()
                .alpha(0)
                .setStartDelay(3000 + delayed)
                .start();
    }
}
