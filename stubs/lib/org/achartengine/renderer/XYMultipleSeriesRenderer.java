// Stands in for the AChartEngine chart library: the settings of an XY chart, kept as given.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint.Align;

public class XYMultipleSeriesRenderer extends DefaultRenderer {
	private String mXTitle = "", mYTitle = "";
	/**
	 * Axis bounds start at zero here, whereas the library leaves unset bounds to be worked out
	 * from the data.
	 */
	private double mXMin, mXMax, mYMin, mYMax;
	private int mXLabels = 5, mYLabels = 5, mGridColor = Color.argb(75, 200, 200, 200);
	private Align mXLabelsAlign = Align.CENTER, mYLabelsAlign = Align.CENTER;
	private boolean mDisplayChartValues;

	public void setXTitle(String title) {
		mXTitle = title;
	}

	public void setYTitle(String title) {
		mYTitle = title;
	}

	public void setXAxisMin(double min) {
		mXMin = min;
	}

	public void setXAxisMax(double max) {
		mXMax = max;
	}

	public double getYAxisMin() {
		return mYMin;
	}

	public void setYAxisMin(double min) {
		mYMin = min;
	}

	public double getYAxisMax() {
		return mYMax;
	}

	public void setYAxisMax(double max) {
		mYMax = max;
	}

	public void setXLabels(int xLabels) {
		mXLabels = xLabels;
	}

	public void setYLabels(int yLabels) {
		mYLabels = yLabels;
	}

	public void setGridColor(int color) {
		mGridColor = color;
	}

	public void setXLabelsAlign(Align align) {
		mXLabelsAlign = align;
	}

	public void setYLabelsAlign(Align align) {
		mYLabelsAlign = align;
	}

	public void setDisplayChartValues(boolean display) {
		mDisplayChartValues = display;
	}
}
