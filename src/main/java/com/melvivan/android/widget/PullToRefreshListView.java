package com.melvivan.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvivan.oam.R;

/**
 * List with a hidden header row: pulling the top of the list down past the header's height and
 * letting go shows "refreshing" and calls the listener; onRefreshComplete hides the header again.
 * The header is row 0, so positions are one higher than the adapter's, while row ids stay the
 * adapter's.
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * PULL_TO_REFRESH and RELEASE_TO_REFRESH follow the finger. REFRESHING lasts until
     * onRefreshComplete.
     */
    private static final int PULL_TO_REFRESH = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;

    private OnRefreshListener onRefreshListener;
    private View header;
    private TextView headerText;
    private TextView headerLastUpdated;
    private ProgressBar headerProgress;
    private int headerHeight;
    private int state = PULL_TO_REFRESH;
    /**
     * -1 means no start point. A move that reaches the top without a down event sets it then.
     */
    private float downY = -1;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
        headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
        headerLastUpdated = (TextView) header.findViewById(R.id.pull_to_refresh_updated_at);
        headerProgress = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);
        // The header's content has a fixed height, so it can be measured before any layout pass.
        header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = header.getMeasuredHeight();
        // The header is added in the constructor, before any adapter, as ListView needed before
        // API 19. It is not selectable and has no data.
        addHeaderView(header, null, false);
        // The header starts hidden by a top padding of minus its own height.
        resetHeader();
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /**
     * Ends a refresh: the header shows lastUpdated and hides until the next pull.
     */
    public void onRefreshComplete(CharSequence lastUpdated) {
        // The text stays shown on later pulls until the next completion replaces it.
        headerLastUpdated.setText(lastUpdated);
        headerLastUpdated.setVisibility(View.VISIBLE);
        resetHeader();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While refreshing, touches only scroll the list, and the header stays open.
        if (state != REFRESHING) {
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A pull counts only while the list is at its top; half the finger's way moves
                // the header, so it follows with some resistance.
                if (getFirstVisiblePosition() == 0) {
                    if (downY < 0) {
                        downY = ev.getY();
                    }
                    // A 240 px drag gives a pull of 120. With a 100 px header the padding is 20
                    // and a release refreshes.
                    int pull = (int) ((ev.getY() - downY) / 2);
                    // Padding runs from -headerHeight, hidden, to 0, fully shown, and beyond. An
                    // upward move keeps it hidden.
                    header.setPadding(0, Math.max(pull, 0) - headerHeight, 0, 0);
                    state = pull >= headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
                    headerText.setText(state == RELEASE_TO_REFRESH ? R.string.pull_to_refresh_release
                            : R.string.pull_to_refresh_pull);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                // Without a listener, a release only hides the header again.
                if (state == RELEASE_TO_REFRESH && onRefreshListener != null) {
                    state = REFRESHING;
                    header.setPadding(0, 0, 0, 0);
                    headerText.setText(R.string.pull_to_refresh_refreshing);
                    headerProgress.setVisibility(View.VISIBLE);
                    // This scrolls to the header so it stays in view while refreshing.
                    setSelection(0);
                    onRefreshListener.onRefresh();
                } else {
                    resetHeader();
                }
                break;
            }
        }
        // Always passed on, so the list still scrolls during a pull.
        return super.onTouchEvent(ev);
    }

    private void resetHeader() {
        state = PULL_TO_REFRESH;
        header.setPadding(0, -headerHeight, 0, 0);
        headerText.setText(R.string.pull_to_refresh_pull);
        headerProgress.setVisibility(View.GONE);
    }
}
