/*
 * Holds one monitored channel on a station, with its path, value and unit. Every field is fixed at
 * construction except the attention flag, which starts false and can be toggled.
 */
package com.melvivan.android.bean;

public class ChannelItemBean
{
    private String stationName;
    private String pathName;
    private String pathValue;
    private String pathId;
    private String unit;
    private boolean isAttation;
    private int element;
    
    public ChannelItemBean(String stationName, String pathName,
            String pathValue, String pathId, String unit, int element)
    {
        super();
        this.stationName = stationName;
        this.pathName = pathName;
        this.pathValue = pathValue;
        this.pathId = pathId;
        this.unit = unit;
        // A new channel is never marked for attention until setAttation is called.
        this.isAttation = false;
        this.element = element;
    }
    
    public String getStationName()
    {
        return stationName;
    }
    
    public String getPathName()
    {
        return pathName;
    }
    
    public String getPathValue()
    {
        return pathValue;
    }
    
    public String getPathId()
    {
        return pathId;
    }
    
    public String getUnit()
    {
        return unit;
    }

    public boolean isAttation()
    {
        return isAttation;
    }

    public void setAttation(boolean isAttation)
    {
        this.isAttation = isAttation;
    }

    public int getElement()
    {
        return element;
    }
    
}
