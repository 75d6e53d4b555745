/*
 * A text switch for strings that uses only the falling animation. setTextValue stores the string
 * and starts declineAnimSetOut, whose end callback sets the text and starts the slide-down
 * fade-in. Its own animation fields hide the parent's fields of the same names and are built in
 * onFinishInflate after the parent builds its own. The parent's int newValue and oldValue play no
 * part in this path.
 */
package com.melvivan.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.melvivan.android.common.OAMAnimationListenerAdapter;

public class OAMStringTextSwitch extends OAMNumberTextSwitch {

    private TranslateAnimation declineAnimOut;
    private TranslateAnimation declineAnimIn;
    protected AnimationSet declineAnimSetOut;
    private AnimationSet declineAnimSetIn;

    private AlphaAnimation fadeOut;
    private AlphaAnimation fadeIn;

    /**
     * Pending string, kept apart from the parent's int newValue, which has the same name.
     */
    private String newValue;

    public OAMStringTextSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OAMStringTextSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OAMStringTextSwitch(Context context) {
        super(context);
    }

    /**
     * Every call animates, even when the string is unchanged. The end callback reads newValue when
     * it fires, so it shows the latest string stored before then.
     */
    public void setTextValue(String newValue) {
        this.newValue = newValue;
        startAnimation(declineAnimSetOut);
    }

    @Override
    protected void onFinishInflate() {
        // The parent's setup runs first and fills its own fields. The fields assigned below are
        // this class's, and only they are used by setTextValue(String).
        super.onFinishInflate();

        fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(300);

        fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(500);

        declineAnimOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                1f);

        declineAnimOut.setDuration(500);
        declineAnimOut.setAnimationListener(new OAMAnimationListenerAdapter() {

            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                setVisibility(View.INVISIBLE);
                setText(newValue);
                startAnimation(declineAnimSetIn);
            }

        });

        declineAnimIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF,
                0f);

        declineAnimIn.setDuration(500);
        declineAnimIn.setAnimationListener(new OAMAnimationListenerAdapter() {

            @Override
            public void onAnimationStart(Animation animation) {
                super.onAnimationStart(animation);
                setVisibility(View.VISIBLE);
            }

        });

        declineAnimSetOut = new AnimationSet(false);
        declineAnimSetOut.addAnimation(declineAnimOut);
        declineAnimSetOut.addAnimation(fadeOut);

        declineAnimSetIn = new AnimationSet(false);
        declineAnimSetIn.addAnimation(declineAnimIn);
        declineAnimSetIn.addAnimation(fadeIn);
    }

}
