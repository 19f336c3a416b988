// Stand-in for FlycoAnimation's BaseAnimatorSet (not served here): the animation a dialog plays on its view.
package com.flyco.animation;

import android.view.View;

public abstract class BaseAnimatorSet {

    public abstract void setAnimation(View view);

    /**
     * Plays the animation on the view.
     */
    public void playOn(View view) {
        setAnimation(view);
    }
}
