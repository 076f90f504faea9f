/*
 * Holds either a property Animator or a tween Animation and forwards duration, interpolator and
 * delay to whichever one is set.
 */
package com.hpplay.sdk.sink.util.anim;

import android.animation.Animator;
import android.view.animation.Interpolator;

public class Animation {
    public android.view.animation.Animation animation;
    public Animator animator;

    /**
     * When both fields are set only animator receives the value; when neither is set, each setter
     * does nothing.
     */
    public void setDuration(int duration){
        if(animator !=null){
            animator.setDuration(duration);
        } else if(animation !=null){
            animation.setDuration(duration);
        }
    }
    public void setInterpolator(Interpolator interpolator){
        if(animator !=null){
            animator.setInterpolator(interpolator);
        } else if(animation !=null){
            animation.setInterpolator(interpolator);
        }
    }
    /**
     * A delay becomes the start delay of an Animator or the start offset of a tween.
     */
    public void setDelay(int delay){
        if(animator !=null){
            animator.setStartDelay(delay);
        } else if(animation !=null){
            animation.setStartOffset(delay);
        }
    }

}
