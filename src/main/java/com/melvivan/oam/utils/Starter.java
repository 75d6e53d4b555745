/*
 * Launches LineChartActivity, passing the title, path name, y-axis bounds and chart points as
 * intent extras.
 */
package com.melvivan.oam.utils;

import android.content.Context;
import android.content.Intent;

import com.melvivan.android.bean.ChannelChartDataBean;
import com.melvivan.oam.activity.LineChartActivity;

import java.util.ArrayList;

public class Starter {

    /**
     * Extra keys here must match the ones LineChartActivity reads; the path name is passed under
     * "chartName".
     */
    public static void startLineChart(Context context, String title, String pathName, ArrayList<ChannelChartDataBean> dataList, float minY, float maxY) {
        Intent intent = new Intent(context, LineChartActivity.class);
        intent.putExtra("title",title);
        intent.putExtra("chartName",pathName);
        intent.putExtra("minY",minY);
        intent.putExtra("maxY",maxY);
        // putParcelableArrayListExtra accepts only lists of Parcelable items, so
        // ChannelChartDataBean has to implement Parcelable.
        intent.putParcelableArrayListExtra("dataList",dataList);
        context.startActivity(intent);
    }
}
