/*
 * Shows a pie chart of counts per station or per element, chosen by the "chart_menu" extra of the
 * launching intent. onCreate styles the shared renderer, creates the chart view over mSeries and
 * mRenderer and starts a background load. The task's onPostExecute then refills the series with
 * one slice per result, adds a matching colored legend row to chartInfo and repaints. Series and
 * renderer go through the saved-state bundle, and the retry button reruns the same load.
 */
package com.melvivan.oam.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvivan.android.bean.StationPieChartDataItemBean;
import com.melvivan.android.common.Constants;
import com.melvivan.android.managment.ChartManagement;
import com.melvivan.android.widget.OAMNavBar;
import com.melvivan.oam.R;

import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class PieChartActivity extends Activity implements View.OnClickListener {

	/**
	 * The chart view is built over these two objects; onPostExecute changes them in place and then
	 * repaints instead of building a new view.
	 */
	private CategorySeries mSeries = new CategorySeries("");
	private DefaultRenderer mRenderer = new DefaultRenderer();
	private String mDateFormat;
	private GraphicalView mChartView;
	private Button backBtn;
	private Button retryBtn;
	private LinearLayout errorHint;
	private LinearLayout loadingLayout;
	private LinearLayout chartInfo;
	private LayoutInflater inflater;
	private String by;
	private LinearLayout chartLayout;

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		mSeries = (CategorySeries) savedState.getSerializable("current_series");
		mRenderer = (DefaultRenderer) savedState
				.getSerializable("current_renderer");
		mDateFormat = savedState.getString("date_format");
		// onCreate built the view on the objects just replaced; it must draw the restored ones.
		mChartView = ChartFactory.getPieChartView(getApplicationContext(), mSeries, mRenderer);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("current_series", mSeries);
		outState.putSerializable("current_renderer", mRenderer);
		outState.putString("date_format", mDateFormat);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.station_pie_chart);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRenderer.setApplyBackgroundColor(true);
		// Alpha 100 of 255 gives a partly see-through dark gray, and setApplyBackgroundColor is
		// needed for it to be drawn at all.
		mRenderer.setBackgroundColor(Color.argb(100, 50, 50, 50));
		mRenderer.setChartTitleTextSize(20);
		mRenderer.setLabelsTextSize(15);
		mRenderer.setLegendTextSize(20);
		mRenderer.setMargins(new int[] { 20, 30, 15, 0 });
		mRenderer.setZoomButtonsVisible(false);
		mRenderer.setStartAngle(90);
		errorHint = (LinearLayout) findViewById(R.id.update_error_hint);
		loadingLayout = (LinearLayout) findViewById(R.id.progress_bar_layout);
		chartInfo = (LinearLayout) findViewById(R.id.chart_info);
		backBtn = (Button) findViewById(R.id.btn_back);
		retryBtn = (Button) findViewById(R.id.btn_retry);
		backBtn.setOnClickListener(this);
		retryBtn.setOnClickListener(this);
		chartLayout = (LinearLayout) findViewById(R.id.chart);
		mChartView = ChartFactory.getPieChartView(getApplicationContext(),
				mSeries, mRenderer);
		by = this.getIntent().getExtras().getString("chart_menu");
		new StationPieChartDataAsyncTask().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only "chart_menu_by_station" gives the first title; any other value, including null,
		// shows the second.
		if ("chart_menu_by_station".equals(by)) {
			((OAMNavBar) findViewById(R.id.navbar))
					.setNavBarTitle(R.string.chart_menu_item1);
		} else {
			((OAMNavBar) findViewById(R.id.navbar))
					.setNavBarTitle(R.string.chart_menu_item2);
		}
	}

	private class StationPieChartDataAsyncTask extends AsyncTask<Void, Void, List<StationPieChartDataItemBean>> {
		@Override
		protected void onPreExecute() {
			// Error, legend and chart stay hidden while loading, so a retry also starts from this
			// state.
			loadingLayout.setVisibility(View.VISIBLE);
			errorHint.setVisibility(View.GONE);
			chartInfo.setVisibility(View.GONE);
			chartLayout.setVisibility(View.GONE);
		}

		@Override
		protected List<StationPieChartDataItemBean> doInBackground(Void... params) {
			// Runs off the main thread; a "by" value other than the two menu keys yields null,
			// which onPostExecute shows as the error hint.
			if ("chart_menu_by_station".equals(by)) {
				return ChartManagement.getInstance().getStationPieChartData(
						getApplicationContext());
			} else if ("chart_menu_by_element".equals(by)) {
				return ChartManagement.getInstance().getElementPieChartData(
						getApplicationContext());
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<StationPieChartDataItemBean> data) {
			loadingLayout.setVisibility(View.GONE);
			// A null or empty list takes the error branch.
			if (data != null && data.size() > 0) {
				chartLayout.setVisibility(View.VISIBLE);
				chartInfo.setVisibility(View.VISIBLE);
				// i counts down from the last index, so with 3 beans and 5 colors the slices get
				// colors 2, 1 and 0. The modulo wraps when there are more beans than colors, and
				// slice and legend row use the same index so they always match.
				int i = data.size() - 1;
				// The load replaces the slices, also those restored with the saved state.
				mSeries.clear();
				// Renderers are matched to slices by position, so both lists are emptied together
				// and then grow by one entry per bean.
				mRenderer.removeAllRenderers();
				for (StationPieChartDataItemBean bean : data) {
					mSeries.add(bean.getStationName(), bean.getNumber());
					SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
					renderer.setColor(Constants.COLORS[i % (Constants.COLORS.length)]);
					mRenderer.addSeriesRenderer(renderer);
					LinearLayout item = (LinearLayout) inflater.inflate(R.layout.chart_info_item, null);
					TextView titleView = (TextView) item.findViewById(R.id.title);
					titleView.setText(bean.getStationName());
					titleView.setTextColor(Constants.COLORS[i % (Constants.COLORS.length)]);
					TextView valueView = (TextView) item.findViewById(R.id.value);
					valueView.setText(String.valueOf(bean.getNumber()));
					valueView.setTextColor(Constants.COLORS[i % (Constants.COLORS.length)]);
					chartInfo.addView(item);
					// i is 0 only for the last bean, so a 2-pixel full-width divider goes between
					// rows but not after the last one.
					if (i != 0) {
						View divider = new View(getApplicationContext());
						divider.setBackgroundColor(Color.parseColor("#8a8c8e"));
						chartInfo.addView(divider, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
					}
					i--;
				}
				// repaint makes the existing view draw the refilled series.
				if (mChartView != null) {
					mChartView.repaint();
				}
				chartLayout.addView(mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			} else {
				errorHint.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Back closes the activity; retry reruns the load with the same "by" value.
		if (view.getId() == R.id.btn_back) {
			finish();
		} else if (view.getId() == R.id.btn_retry) {
			new StationPieChartDataAsyncTask().execute();
		}
	}
}
