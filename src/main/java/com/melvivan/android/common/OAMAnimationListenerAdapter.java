package com.melvivan.android.common;

import android.view.animation.Animation;

/**
 * Animation listener whose methods do nothing, so listeners override only the callbacks they need.
 */
public abstract class OAMAnimationListenerAdapter implements Animation.AnimationListener {

    /**
     * Each callback is empty, so a subclass that does not override one gets no action.
     */
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
