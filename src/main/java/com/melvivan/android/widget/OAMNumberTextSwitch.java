/*
 * A TextView that animates integer changes. When a value arrives, the current text slides and
 * fades out; the out-animation's end callback swaps in the new text and starts the slide and fade
 * in. A rise moves up, leaving toward the top and entering from below, and a fall moves down. All
 * animations are built in onFinishInflate, so setTextValue must only be called after inflation.
 * oldValue keeps the last value to choose the direction.
 */
package com.melvivan.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.melvivan.android.common.OAMAnimationListenerAdapter;

public class OAMNumberTextSwitch extends TextView {

    private TranslateAnimation ascentAnimOut;
    private TranslateAnimation ascentAnimIn;
    protected AnimationSet ascentAnimSetOut;
    private AnimationSet ascentAnimSetIn;

    private TranslateAnimation declineAnimOut;
    private TranslateAnimation declineAnimIn;
    protected AnimationSet declineAnimSetOut;
    private AnimationSet declineAnimSetIn;

    private AlphaAnimation fadeOut;
    private AlphaAnimation fadeIn;

    private static final String TAG = "OAMNumberTextSwitch";

    /**
     * Value to show once the current out-animation ends; the end callbacks read it at that moment.
     */
    private int newValue;
    /**
     * Last value passed to setTextValue; 0 also stands for no value yet.
     */
    private int oldValue;

    public OAMNumberTextSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OAMNumberTextSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OAMNumberTextSwitch(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(300);

        fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(500);

        // Moves from rest down by the view's full height, with y going from 0 to 1 times its own
        // size.
        declineAnimOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                1f);

        declineAnimOut.setDuration(500);
        declineAnimOut.setAnimationListener(new OAMAnimationListenerAdapter() {

            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                // The view is hidden while the text is swapped, so the new number does not show at
                // rest before its in-animation begins.
                setVisibility(View.INVISIBLE);
                setText(String.valueOf(newValue));
                startAnimation(declineAnimSetIn);
            }

        });

        // Starts one height above rest and settles at rest, so a falling value enters from the
        // top.
        declineAnimIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF,
                0f);

        declineAnimIn.setDuration(500);
        declineAnimIn.setAnimationListener(new OAMAnimationListenerAdapter() {

            @Override
            public void onAnimationStart(Animation animation) {
                super.onAnimationStart(animation);
                // Visible again as the in-animation begins, undoing the hide done in the out
                // callback.
                setVisibility(View.VISIBLE);
            }

        });

        // Mirror of the decline pair: the out-animation moves up by one height, and the
        // in-animation below enters from one height under rest.
        ascentAnimOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                -1f);

        ascentAnimOut.setDuration(500);
        ascentAnimOut.setAnimationListener(new OAMAnimationListenerAdapter() {

            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                setVisibility(View.INVISIBLE);
                setText(String.valueOf(newValue));
                startAnimation(ascentAnimSetIn);
            }

        });

        ascentAnimIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF,
                0f);

        ascentAnimIn.setDuration(500);
        ascentAnimIn.setAnimationListener(new OAMAnimationListenerAdapter() {

            @Override
            public void onAnimationStart(Animation animation) {
                super.onAnimationStart(animation);
                setVisibility(View.VISIBLE);
            }

        });

        // With AnimationSet(false) each child keeps its own timing. The 300 ms fade-out ends
        // before the 500 ms slide, so the text is fully transparent for the last 200 ms of its
        // move. The same fadeOut object goes into both out sets.
        ascentAnimSetOut = new AnimationSet(false);
        ascentAnimSetOut.addAnimation(ascentAnimOut);
        ascentAnimSetOut.addAnimation(fadeOut);

        declineAnimSetOut = new AnimationSet(false);
        declineAnimSetOut.addAnimation(declineAnimOut);
        declineAnimSetOut.addAnimation(fadeOut);

        ascentAnimSetIn = new AnimationSet(false);
        ascentAnimSetIn.addAnimation(ascentAnimIn);
        ascentAnimSetIn.addAnimation(fadeIn);

        declineAnimSetIn = new AnimationSet(false);
        declineAnimSetIn.addAnimation(declineAnimIn);
        declineAnimSetIn.addAnimation(fadeIn);

    }

    public void setTextValue(int newValue) {
        this.newValue = newValue;

        // A stored 0 counts as the first value and always rises. For example, 0 then 5 rises, 5
        // then 3 falls, and 5 then 5 starts no animation and leaves the text as it is. A drop to 0
        // makes the next change rise whatever its direction.
        if (oldValue != 0) {
            if (this.newValue > oldValue) {
                startAnimation(ascentAnimSetOut);
            } else if (this.newValue < oldValue) {
                startAnimation(declineAnimSetOut);
            }
        } else {
            startAnimation(ascentAnimSetOut);
        }

        oldValue = newValue;

    }

}
