package com.melvivan.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import com.melvivan.oam.R;

import java.util.Map;

/**
 * Linear container that fills itself with buttons; the map passed to addContact is not read.
 */
public class OAMContactEditText extends LinearLayout {

    public OAMContactEditText(Context context) {
        super(context);
    }

    public OAMContactEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void addContact(Map<String, String> data) {
        // Always adds exactly ten buttons per call, so repeated calls keep appending ten more.
        for (int i = 0; i < 10; i++) {
            Button button = new Button(getContext());
            button.setBackgroundColor(getContext().getResources().getColor(R.color.alarm_undef));
            button.setText("测试");
            button.setTextSize(14);
            addView(button);
        }
    }

}
