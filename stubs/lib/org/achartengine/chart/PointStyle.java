// Stands in for the AChartEngine chart library: the point styles of an XY series.
package org.achartengine.chart;

public enum PointStyle {
	/**
	 * Holds only POINT of AChartEngine's point styles.
	 */
	POINT
}
