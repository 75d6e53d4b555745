package com.melvivan.android.bean;

/**
 * Station row: the name shown in the list and the id its channels are loaded by.
 */
public class StationItemBean
{
    private String stationName;
    private String stationId;
    
    /**
     * Values are kept as passed, with no null check. There are no setters, so they never change.
     */
    public StationItemBean(String stationName, String stationId)
    {
        super();
        this.stationName = stationName;
        this.stationId = stationId;
    }
    
    public String getStationName()
    {
        return stationName;
    }
    
    public String getStationId()
    {
        return stationId;
    }
    
}
