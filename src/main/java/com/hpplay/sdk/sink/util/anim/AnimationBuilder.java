/*
 * Fluent builder that collects view effects (translation, alpha, scale) into a list and starts
 * them on one target view. Each effect call asks an AnimationStrategy to create an Animation and
 * appends it. setDuration, setDelay and setInterpolator then tune the most recently added effect,
 * so each must follow the effect it belongs to. start hands either a single effect or the whole
 * list to the strategy.
 */
package com.hpplay.sdk.sink.util.anim;

import android.view.View;
import android.view.animation.Interpolator;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.ArrayList;
import java.util.List;

public class AnimationBuilder {
    private final String TAG = "AnimationBuilder";
    private List<Animation> mAnimationList = new ArrayList<Animation>();
    private AnimationStrategy mAnimationStrategy = new AnimationStrategy();
    /**
     * Target view set by with; set it before start, which passes it straight to the strategy.
     */
    private View mTarget;


    private AnimationBuilder() {
    }

    public static AnimationBuilder newInstance() {
        return new AnimationBuilder();
    }

    public AnimationBuilder with(View target) {
        mTarget = target;
        return this;
    }

    public AnimationBuilder transX(float startX, float endX) {
        Animation animation = mAnimationStrategy.getTransXAnimation(startX, endX);
        mAnimationList.add(animation);
        return this;
    }

    public AnimationBuilder transY(float startY, float endY) {
        Animation animation = mAnimationStrategy.getTransYAnimation(startY, endY);
        mAnimationList.add(animation);
        return this;
    }

    public AnimationBuilder alpha(float from, float to) {
        Animation animation = mAnimationStrategy.getAlphaAnimation(from, to);
        mAnimationList.add(animation);
        return this;
    }

    public AnimationBuilder scaleX(float from, float to) {
        Animation animation = mAnimationStrategy.getScaleXAnimation(from, to);
        mAnimationList.add(animation);
        return this;
    }

    public AnimationBuilder scaleY(float from, float to) {
        Animation animation = mAnimationStrategy.getScaleYAnimation(from, to);
        mAnimationList.add(animation);
        return this;
    }
    /**
     * Applies only to the last added effect; calling it before any effect call makes get(-1) throw
     * IndexOutOfBoundsException.
     */
    public AnimationBuilder setDuration(int duration){
        mAnimationList.get(mAnimationList.size()-1).setDuration(duration);
        return this;
    }
    public AnimationBuilder setDelay(int delay){
        mAnimationList.get(mAnimationList.size()-1).setDelay(delay);
        return this;
    }
    public AnimationBuilder setInterpolator(Interpolator interpolator){
        mAnimationList.get(mAnimationList.size()-1).setInterpolator(interpolator);
        return this;
    }

    /**
     * One effect is animated on its own, two or more are played as a group, and an empty list is
     * only logged.
     */
    public void start() {
        if (mAnimationList.size() == 1) {
            mAnimationStrategy.animate(mTarget, mAnimationList.get(0));
        } else if (mAnimationList.size() > 1) {
            mAnimationStrategy.animate(mTarget, mAnimationList);
        } else {
          SinkLog.i(TAG,"start ignore, there has no valid animation");
        }
    }

}
