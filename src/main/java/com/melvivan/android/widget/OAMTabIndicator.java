package com.melvivan.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvivan.oam.R;

/**
 * Tab label with an icon over its name (layout tab_indicator). The tab widget selects it; the
 * icon's selector follows on its own, the name and background change here.
 */
public class OAMTabIndicator extends LinearLayout {

    public OAMTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // By now tab_name exists, so the unselected colours can be applied from the start.
        setSelected(false);
    }

    /**
     * This needs the tab_name child. A call before inflation finishes would fail on the lookup.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setBackgroundColor(selected ? Color.rgb(0x45, 0x5a, 0x64) : Color.rgb(0x26, 0x32, 0x38));
        ((TextView) findViewById(R.id.tab_name)).setTextColor(selected ? Color.WHITE : Color.rgb(0xb0, 0xbe, 0xc5));
    }

    public void setTabImageSrc(int resId) {
        ((ImageView) findViewById(R.id.tab_image)).setImageResource(resId);
    }

    public void setTabName(int resId) {
        ((TextView) findViewById(R.id.tab_name)).setText(resId);
    }
}
