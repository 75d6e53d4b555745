/*
 * Pairs a station name with a count as an immutable holder for one slice of a pie chart.
 */
package com.melvivan.android.bean;

public class StationPieChartDataItemBean
{
    private String stationName;
    private int number;
    
    public StationPieChartDataItemBean(String stationName, int number)
    {
        this.stationName = stationName;
        this.number = number;
    }
    
    public String getStationName()
    {
        return stationName;
    }
    
    public int getNumber()
    {
        return number;
    }
    
}
