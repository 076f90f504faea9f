/*
 * Builds tween (view animation) effects and runs one at a time on a view through startAnimation.
 * Each getter wraps a framework Animation in the shared Animation holder and leaves its animator
 * field null, so the holder's setters route to the tween. Scale and translate effects fix the
 * other axis at scale 1.0 or translation 0.
 */
package com.hpplay.sdk.sink.util.anim;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import java.util.List;

public class TweenAnimationFactory extends AnimationFactory {


    /**
     * Reads only the tween field; holders produced by PropertyAnimationFactory leave it null.
     */
    @Override
    public void animate(View target, Animation animation) {
        target.startAnimation(animation.animation);
    }

    @Override
    public void animate(View target, List<Animation> animationList) {
        // Playing several tween animations together is not supported
    }

    @Override
    public Animation getAlphaAnimation(float fromAlpha, float toAlpha) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        Animation animation = new Animation();
        animation.animation = alphaAnimation;
        return animation;
    }

    @Override
    public Animation getScaleXAnimation(float fromScale, float toScale) {
        // Scales x from fromScale to toScale while y stays 1.0; this constructor takes no pivot
        // arguments, so scaling is about the view's top-left corner.
        ScaleAnimation scaleAnimation = new ScaleAnimation(fromScale, toScale, 1.0f, 1.0f);
        Animation animation = new Animation();
        animation.animation = scaleAnimation;
        return animation;
    }

    @Override
    public Animation getScaleYAnimation(float fromScale, float toScale) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.0f, fromScale, toScale);
        Animation animation = new Animation();
        animation.animation = scaleAnimation;
        return animation;
    }

    @Override
    public Animation getTransXAnimation(float fromX, float toX) {
        // Offsets are absolute pixel deltas from the view's laid-out position; y stays 0
        // throughout.
        TranslateAnimation translateAnimation = new TranslateAnimation(fromX, toX, 0, 0);
        Animation animation = new Animation();
        animation.animation = translateAnimation;
        return animation;
    }

    @Override
    public Animation getTransYAnimation(float fromY, float toY) {
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, fromY, toY);
        Animation animation = new Animation();
        animation.animation = translateAnimation;
        return animation;
    }


}
