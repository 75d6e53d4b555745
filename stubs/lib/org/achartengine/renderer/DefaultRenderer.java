// Stands in for the AChartEngine chart library: the settings of a whole chart and its series
// renderers, kept as given.
package org.achartengine.renderer;

import android.graphics.Color;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer implements Serializable {
	private String mChartTitle = "";
	/**
	 * Labels and legend sizes, margins, zoom buttons, grid, axes and labels colours are only
	 * stored here, with no getter to read them back, while the library draws with each of them.
	 */
	private float mChartTitleTextSize = 15, mLabelsTextSize = 10, mLegendTextSize = 12, mStartAngle;
	private int[] mMargins = new int[] { 20, 30, 10, 20 };
	private boolean mApplyBackgroundColor, mZoomButtonsVisible, mShowGrid;
	private int mBackgroundColor = Color.BLACK, mAxesColor = Color.LTGRAY, mLabelsColor = Color.LTGRAY;
	private List<SimpleSeriesRenderer> mRenderers = new ArrayList<SimpleSeriesRenderer>();

	public String getChartTitle() {
		return mChartTitle;
	}

	public void setChartTitle(String title) {
		mChartTitle = title;
	}

	public float getChartTitleTextSize() {
		return mChartTitleTextSize;
	}

	public void setChartTitleTextSize(float size) {
		mChartTitleTextSize = size;
	}

	public void setLabelsTextSize(float size) {
		mLabelsTextSize = size;
	}

	public void setLegendTextSize(float size) {
		mLegendTextSize = size;
	}

	public float getStartAngle() {
		return mStartAngle;
	}

	public void setStartAngle(float angle) {
		mStartAngle = angle;
	}

	public void setMargins(int[] margins) {
		mMargins = margins;
	}

	public boolean isApplyBackgroundColor() {
		return mApplyBackgroundColor;
	}

	public void setApplyBackgroundColor(boolean apply) {
		mApplyBackgroundColor = apply;
	}

	public int getBackgroundColor() {
		return mBackgroundColor;
	}

	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
	}

	public void setZoomButtonsVisible(boolean visible) {
		mZoomButtonsVisible = visible;
	}

	public void setShowGrid(boolean showGrid) {
		mShowGrid = showGrid;
	}

	public void setAxesColor(int color) {
		mAxesColor = color;
	}

	public void setLabelsColor(int color) {
		mLabelsColor = color;
	}

	public synchronized void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		mRenderers.add(renderer);
	}

	public synchronized void removeAllRenderers() {
		mRenderers.clear();
	}

	public synchronized int getSeriesRendererCount() {
		return mRenderers.size();
	}

	public synchronized SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return mRenderers.get(index);
	}
}
