/*
 * Holds one followed path, with its station, value, unit and element. The cancel flag starts false
 * and the alarm level starts at -1, and these two are the only fields that can change after
 * construction.
 */
package com.melvivan.android.bean;

public class MyAttationItemBean {

    private String stationName;
    private String pathName;
    private String pathValue;
    private String pathId;
    private String unit;
    private boolean cancel;
    private int element;
    /**
     * A level of -1 marks an item whose alarm level has not been set. The constructor does not set
     * it.
     */
    private int alarmLevel = -1;

    public MyAttationItemBean(String stationName, String pathName,
            String pathValue, String pathId, String unit, int element)
    {
        super();
        this.stationName = stationName;
        this.pathName = pathName;
        this.pathValue = pathValue;
        this.pathId = pathId;
        this.unit = unit;
        this.cancel = false;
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
    
    public void setCancel(boolean cancel)
    {
        this.cancel = cancel;
    }
    
    public boolean isCancel()
    {
        return cancel;
    }
    
    public int getAlarmLevel()
    {
        return alarmLevel;
    }
    
    public void setAlarmLevel(int alarmLevel)
    {
        this.alarmLevel = alarmLevel;
    }
    
    public int getElement()
    {
        return element;
    }
}
