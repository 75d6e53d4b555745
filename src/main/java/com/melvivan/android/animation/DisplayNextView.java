/*
 * Waits for the end of a rotation animation and then switches between the sign-in and
 * sign-in-config screens. The inverse flag decides the cast: when true, the activity must be an
 * OAMSignInActivity and the config screen is started; when false, it must be an
 * OAMSignInConfigActivity and the sign-in screen is started. A mismatched activity throws
 * ClassCastException when the animation ends. The switch is posted to the layout, so it runs after
 * the animation callback has returned.
 */
package com.melvivan.android.animation;

import android.app.Activity;
import android.view.animation.Animation;

import com.melvivan.android.common.OAMAnimationListenerAdapter;
import com.melvivan.oam.activity.OAMSignInActivity;
import com.melvivan.oam.activity.OAMSignInConfigActivity;

public class DisplayNextView extends OAMAnimationListenerAdapter {

    private boolean inverse;
    private Activity activity;
    
    public DisplayNextView(Activity activity, boolean inverse) {
        this.activity = activity;
        this.inverse = inverse;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (inverse) {
            ((OAMSignInActivity)activity).signInLayout.post(new SwapViews());
        } else {
            ((OAMSignInConfigActivity)activity).configLayout.post(new SwapViews());
        }
    }

    private final class SwapViews implements Runnable {
        @Override
        public void run() {
            if (inverse) {
                ((OAMSignInActivity)activity).startConfigActivity();
            } else {
                ((OAMSignInConfigActivity)activity).startSignActivity();
            }
        }
    }
}
