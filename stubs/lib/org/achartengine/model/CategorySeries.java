// Stands in for the AChartEngine chart library: the named values of a pie chart.
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CategorySeries implements Serializable {
	/**
	 * The library also reads back title and categories; this stub never does.
	 */
	private String mTitle;
	private List<String> mCategories = new ArrayList<String>();
	private List<Double> mValues = new ArrayList<Double>();

	public CategorySeries(String title) {
		mTitle = title;
	}

	public synchronized void add(String category, double value) {
		mCategories.add(category);
		mValues.add(value);
	}

	public synchronized void clear() {
		mCategories.clear();
		mValues.clear();
	}

	public synchronized int getItemCount() {
		return mValues.size();
	}

	public synchronized double getValue(int index) {
		return mValues.get(index);
	}
}
