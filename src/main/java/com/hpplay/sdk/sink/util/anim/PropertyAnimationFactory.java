/*
 * Builds property animations as ObjectAnimators on named View properties and runs them, either
 * alone or together in an AnimatorSet. Each getter wraps an ObjectAnimator that has no target yet
 * in an Animation; the target view is attached only when animate is called.
 */
package com.hpplay.sdk.sink.util.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PropertyAnimationFactory extends AnimationFactory {
    private final String TAG = "PropertyAnimationFactory";

    /**
     * Assumes animation.animator is non-null, as every getter here produces.
     */
    @Override
    public void animate(View target, Animation animation) {
        animation.animator.setTarget(target);
        animation.animator.start();
    }

    @Override
    public void animate(View target, List<Animation> animationList) {
        // Entries with a null animator are skipped; the set's setTarget passes the view to each
        // child animator, and playTogether starts them all at once.
        AnimatorSet animatorSet = new AnimatorSet();
        List<Animator> animatorList = new ArrayList<Animator>();
        for (Animation animation : animationList) {
            if (animation.animator != null) {
                animatorList.add(animation.animator);
            }
        }
        animatorSet.playTogether(animatorList);
        animatorSet.setTarget(target);
        animatorSet.start();
    }

    @Override
    public Animation getAlphaAnimation(float fromAlpha, float toAlpha) {
        return createAnimation("alpha", fromAlpha, toAlpha);
    }

    @Override
    public Animation getScaleXAnimation(float fromScale, float toScale) {
        return createAnimation("scaleX", fromScale, toScale);
    }

    @Override
    public Animation getScaleYAnimation(float fromScale, float toScale) {
        return createAnimation("scaleY", fromScale, toScale);
    }

    @Override
    public Animation getTransXAnimation(float fromX, float toX) {
        ObjectAnimator objectAnimator = new ObjectAnimator();
        objectAnimator.setPropertyName("translationX");
        objectAnimator.setFloatValues(fromX, toX);
        Animation animation = new Animation();
        animation.animator = objectAnimator;
        return createAnimation("translationX", fromX, toX);
    }

    @Override
    public Animation getTransYAnimation(float fromY, float toY) {
        return createAnimation("translationY", fromY, toY);
    }

    /**
     * type is the View property that ObjectAnimator drives through its matching setter, so "alpha"
     * drives setAlpha. The varargs values are keyframes, so ("alpha", 0f, 1f) fades from
     * transparent to opaque.
     */
    private Animation createAnimation(String type, float... valuesFrom) {
        ObjectAnimator objectAnimator = new ObjectAnimator();
        objectAnimator.setPropertyName(type);
        objectAnimator.setFloatValues(valuesFrom);
        Animation animation = new Animation();
        animation.animator = objectAnimator;
        return animation;
    }
}
