package com.melvivan.oam.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.melvivan.android.bean.ChannelChartDataBean;
import com.melvivan.oam.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * Shows the line chart of one channel: hands the extras Starter puts to SensorValuesChart and
 * opens the chart it builds, or says there is no data.
 */
public class LineChartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		ArrayList<ChannelChartDataBean> dataList = intent.getParcelableArrayListExtra("dataList");
		if (dataList == null || dataList.isEmpty()) {
			// Application context, since this activity finishes right away.
			Toast.makeText(getApplicationContext(), R.string.no_data, Toast.LENGTH_SHORT).show();
		} else {
			Date[] dates = new Date[dataList.size()];
			double[] values = new double[dataList.size()];
			// One point per bean, in list order.
			for (int i = 0; i < dates.length; i++) {
				dates[i] = dataList.get(i).getTime();
				values[i] = dataList.get(i).getValue();
			}
			// "chartName" holds the path name, which names the one series.
			startActivity(new SensorValuesChart(intent.getStringExtra("title"),
					intent.getStringExtra("chartName"), "时间", "数值", dates, values,
					intent.getFloatExtra("minY", 0), intent.getFloatExtra("maxY", 0)).execute(this));
		}
		// It finishes in both cases and has no layout of its own, so back from the chart skips it.
		finish();
	}
}
