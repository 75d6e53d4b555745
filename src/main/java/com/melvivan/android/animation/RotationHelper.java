/*
 * Builds the two halves of a 3D flip for a container. The first half spins around the container's
 * current centre, and its listener swaps screens when it ends. The second half uses a
 * caller-supplied size and has no listener.
 */
package com.melvivan.android.animation;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

public class RotationHelper {
    
    DisplayNextView displayNext;
    
    public RotationHelper(Activity activity, boolean inverse) {
        displayNext = new DisplayNextView(activity, inverse);
    }

    /**
     * The centre comes from the container's current size, so a container that has not been laid
     * out yet gives width 0 and rotates around its left edge.
     */
    public void applyFirstRotation(ViewGroup container, float start, float end) {
        // Find the center of the container
        final float centerX = container.getWidth() / 2.0f;
        final float centerY = container.getHeight() / 2.0f;
 
        // Create a new 3D rotation with the supplied parameter
        // The animation listener is used to trigger the next animation
        final Rotate3dAnimation rotation =
                new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
        rotation.setDuration(700);
        // Keeps the final rotated frame on screen after 700 ms instead of snapping back to the
        // start.
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(displayNext);

        container.startAnimation(rotation);
    }

    public void applyLastRotation(ViewGroup container, int w, int h, float start, float end) {

        // Takes w and h as arguments instead of reading the container, and passes false where the
        // first half passes true. No listener is set, so nothing runs when this half ends.
        final Rotate3dAnimation rotation =
                new Rotate3dAnimation(start, end, w / 2.0f, h / 2.0f, 310.0f, false);
        rotation.setDuration(700);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());

        container.startAnimation(rotation);
    }
}
