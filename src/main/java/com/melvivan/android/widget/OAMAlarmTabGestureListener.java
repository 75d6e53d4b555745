package com.melvivan.android.widget;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RadioButton;
import android.widget.ViewFlipper;

import com.melvivan.oam.R;

/**
 * Swiping left on the alarm tab goes from the unconfirmed list to the confirmed one, swiping right
 * goes back. It checks the matching radio button, whose change listener flips the lists and
 * repaints the buttons.
 */
public class OAMAlarmTabGestureListener extends GestureDetector.SimpleOnGestureListener {

    /**
     * In pixels along x, so the swipe this needs is shorter on denser screens.
     */
    private static final int FLING_MIN_DISTANCE = 100;

    private Activity activity;
    private ViewFlipper viewFlipper;

    public OAMAlarmTabGestureListener(Activity activity, ViewFlipper viewFlipper) {
        this.activity = activity;
        this.viewFlipper = viewFlipper;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // e1 can be null when the detector did not see the down event, and then there is no start
        // point.
        if (e1 == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        // Mostly sideways and long enough, or it is no swipe.
        if (Math.abs(dx) < FLING_MIN_DISTANCE || Math.abs(dx) < Math.abs(e2.getY() - e1.getY())) {
            return false;
        }
        // Checking the button itself, unlike RadioGroup.check, reports the change just once.
        if (dx < 0 && viewFlipper.getDisplayedChild() == 0) {
            ((RadioButton) activity.findViewById(R.id.reg_alarm_rb)).setChecked(true);
            return true;
        } else if (dx > 0 && viewFlipper.getDisplayedChild() == 1) {
            ((RadioButton) activity.findViewById(R.id.unreg_alarm_rb)).setChecked(true);
            return true;
        }
        return false;
    }
}
