package com.melvivan.oam.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Builds a time chart intent for one series of sensor values taken at the given dates.
 */
public class SensorValuesChart extends AbstractChart {
	/** The chart title. */
	private String title;
	/** The name of the path element. */
	private String pathName;
	/** X label name. */
	private String xLabel;
	/** Y label name. */
	private String yLabel;
	/** The millisecond in a hour. */
	private static final long HOUR = 3600 * 1000;
	/** The millisecond in a day. */
	private static final long DAY = HOUR * 24;
	private static final int HOURS = 24;
	private Date[] datelist;
	private double[] values;
	
	private double minValue;
	private double maxValue;

	/**
	 * Creates a new SensorValuesChart.
	 */
	public SensorValuesChart(String title, String pathName,
			String xLab, String yLab, Date[] datelist, double[] values,
			double minValue, double maxValue) {
		this.title = title;
		this.pathName = pathName;
		this.xLabel = xLab;
		this.yLabel = yLab;
		this.datelist = datelist;
		this.values = values;
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	/**
	 * Returns the chart name.
	 * 
	 * @return the chart name
	 */
	@Override
	public String getName() {
		return "Sensor data";
	}

	/**
	 * Returns the chart description.
	 * 
	 * @return the chart description
	 */
	@Override
	public String getDesc() {
		return "The temperature, as read from an outside and an inside sensors";
	}

	/**
	 * Builds the time chart intent.
	 * 
	 * @param context
	 *            the context
	 * @return the built intent
	 */
	@Override
	public Intent execute(Context context) {
		String[] titles = new String[] {pathName};

		long end = new Date().getTime();
		long time = end / (DAY) * DAY;
		
		List<Date[]> dates = new ArrayList<Date[]>();
		dates.add(datelist);
		List<double[]> values = new ArrayList<double[]>();
		values.add(this.values);
		// One colour and one point style, matching the single entry in titles.
		int[] colors = new int[] {Color.YELLOW};
		PointStyle[] styles = new PointStyle[] {PointStyle.POINT};
		XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
		int length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setFillPoints(true);
		}
		// The X range starts at the first date and ends at the date a quarter of the way into
		// datelist. With 100 dates it ends at index 25, so datelist must not be empty. The Y range
		// pads 10 on each side: min 15 and max 30 give 5 to 40.
		setChartSettings(renderer, title, xLabel, yLabel,
				dates.get(0)[0].getTime(), dates.get(0)[this.datelist.length/4].getTime(), minValue - 10, maxValue + 10,
				Color.GRAY, Color.GRAY);
		renderer.setXLabels(10);
		renderer.setYLabels(10);
		renderer.setShowGrid(true);
		renderer.setGridColor(Color.GRAY);
		renderer.setXLabelsAlign(Paint.Align.CENTER);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		renderer.setChartTitleTextSize(30);
		renderer.setDisplayChartValues(true);
		renderer.setZoomButtonsVisible(true);
		// "HH:mm" formats the time labels on the X axis.
		Intent intent = ChartFactory.getTimeChartIntent(context,
				buildDateDataset(titles, dates, values), renderer, "HH:mm");
		return intent;
	}
}
