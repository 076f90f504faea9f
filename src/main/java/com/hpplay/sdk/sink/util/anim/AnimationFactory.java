package com.hpplay.sdk.sink.util.anim;

import android.view.View;

import java.util.List;

/**
 * Creates and plays Animation wrappers. Subclasses decide whether property animators or view
 * tween animations back them.
 */
public abstract class AnimationFactory {

    /**
     * Plays one animation on the target view.
     */
    public abstract void animate(View target, Animation animation);

    /**
     * Plays several animations on the target view together.
     */
    public abstract void animate(View target, List<Animation> animationList);

    public abstract Animation getAlphaAnimation(float fromAlpha, float toAlpha);

    public abstract Animation getScaleXAnimation(float fromScale, float toScale);

    public abstract Animation getScaleYAnimation(float fromScale, float toScale);

    public abstract Animation getTransXAnimation(float fromX, float toX);

    public abstract Animation getTransYAnimation(float fromY, float toY);
}
