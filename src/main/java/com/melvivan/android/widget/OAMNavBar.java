/*
 * A RelativeLayout that finds its child TextView with id navbar_title once inflation finishes. It
 * offers two setters that make that view visible and set the title, one from a string resource and
 * one from a plain string.
 */
package com.melvivan.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvivan.oam.R;

public class OAMNavBar extends RelativeLayout {

    private TextView navBarTextView;

    public OAMNavBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OAMNavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OAMNavBar(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The lookup runs only after inflation, so the layout must contain navbar_title and the
        // title setters must not be called before this point.
        navBarTextView = (TextView) findViewById(R.id.navbar_title);
    }

    /**
     * 设置标题
     *
     * @param resId
     */
    public void setNavBarTitle(int resId) {
        navBarTextView.setVisibility(View.VISIBLE);
        navBarTextView.setText(resId);
    }

    /**
     * 设置标题
     *
     * @param title
     */
    public void setNavBarTitle(String title) {
        navBarTextView.setVisibility(View.VISIBLE);
        navBarTextView.setText(title);
    }
}
