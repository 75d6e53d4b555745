/*
 * ScrollView that reports each change of scroll position to an optional listener, after its own
 * ScrollView handling.
 */
package com.melvivan.oam.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class RScrollView extends ScrollView {

    /**
     * Stays null until set; without a listener, scroll changes are handled only by ScrollView.
     */
    private onScrollListener mOnScrollListener;

    public void setOnScrollListener(onScrollListener mOnScrollListener) {
        this.mOnScrollListener = mOnScrollListener;
    }

    public RScrollView(Context context) {
        super(context);
    }

    public RScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * ScrollView's four-argument constructor exists only from Lollipop on, hence the annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The base class runs first, so the listener sees the view after ScrollView has processed
        // the change.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollListener != null) {
            // l and t are the new horizontal and vertical offsets and oldl and oldt the previous
            // ones, passed on as x, y, oldx, oldy.
            mOnScrollListener.onScroll(l, t, oldl, oldt);
        }
    }

    public interface onScrollListener {
        public void onScroll(int x, int y, int oldx, int oldy);
    }
}
