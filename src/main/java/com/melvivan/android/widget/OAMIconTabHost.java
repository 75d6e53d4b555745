/*
 * A TabHost that registers itself as its own touch listener in both constructors and again each
 * time window focus changes. The listener only logs whether the touched view has focus. It returns
 * false, so every touch still reaches TabHost's normal handling. The other overrides hand straight
 * to TabHost.
 */
package com.melvivan.android.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;

public class OAMIconTabHost extends TabHost implements View.OnTouchListener {

    private static String TAG = "OAMIconTabHost";

    public OAMIconTabHost(Context context) {
        super(context);
        this.setOnTouchListener(this);
    }

    public OAMIconTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnTouchListener(this);
    }

    @Override
    public void dispatchWindowFocusChanged(boolean hasFocus) {
        super.dispatchWindowFocusChanged(hasFocus);
        // setOnTouchListener replaces any listener set since construction, so this puts this class
        // back as the touch listener.
        this.setOnTouchListener(this);
    }

    @Override
    public void setCurrentTab(int index) {
        super.setCurrentTab(index);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return super.requestFocus(direction, previouslyFocusedRect);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Log.d(TAG, v.isFocused() + "");
        return false;
    }

}
