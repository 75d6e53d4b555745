// Stands in for the AChartEngine chart library: the series shown together in one XY chart.
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset implements Serializable {
	private List<TimeSeries> mSeries = new ArrayList<TimeSeries>();

	public synchronized void addSeries(TimeSeries series) {
		mSeries.add(series);
	}

	public synchronized int getSeriesCount() {
		return mSeries.size();
	}

	public synchronized TimeSeries getSeriesAt(int index) {
		return mSeries.get(index);
	}
}
