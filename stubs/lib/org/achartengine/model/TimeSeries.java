// Stands in for the AChartEngine chart library: one named series of values taken at dates.
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeSeries implements Serializable {
	private String mTitle;
	private List<Date> mX = new ArrayList<Date>();
	private List<Double> mY = new ArrayList<Double>();

	public TimeSeries(String title) {
		mTitle = title;
	}

	public synchronized void add(Date x, double y) {
		mX.add(x);
		mY.add(y);
	}

	public synchronized int getItemCount() {
		return mY.size();
	}

	public synchronized double getY(int index) {
		return mY.get(index);
	}
}
