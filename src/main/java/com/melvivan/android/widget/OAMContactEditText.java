package com.melvivan.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import com.melvivan.oam.R;

import java.util.Map;

/**
 * Linear container that shows one button per contact; addContact takes a map of id to name.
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
        // Repeated calls keep appending, so a caller clears the views first.
        for (String name : data.values()) {
            Button button = new Button(getContext());
            button.setBackgroundColor(getContext().getResources().getColor(R.color.alarm_undef));
            button.setText(name);
            button.setTextSize(14);
            addView(button);
        }
    }

}
