/*
 * Holds one alarm on a monitored path, and can be serialized so it can be passed whole between
 * components. The full constructor parses the "@<milliseconds>@" time into GMT text. The
 * no-argument constructor leaves every field at its default, and only the start time, the solution
 * and the confirm flag can be changed afterwards.
 */
package com.melvivan.android.bean;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class AlarmItemBean implements Serializable
{
    /**
     * A fixed version ID keeps already-serialized instances readable as long as the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = 1L;
    
    private static SimpleDateFormat format = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    static
    {
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    private String stationName;
    private String pathName;
    private String pathValue;
    private String pathId;
    private String unit;
    private String alarmId;
    
    private String startTime;
    private String solution;

    /**
     * Stores the string exactly as given, with no "@...@" parsing or formatting, unlike the full
     * constructor.
     */
    public void setStartTime(String startTime)
    {
        this.startTime = startTime;
    }

    public void setSolution(String solution)
    {
        this.solution = solution;
    }

    private boolean confirm;

    private int level;

    public int getLevel()
    {
        return level;
    }

    public int getElement()
    {
        return element;
    }

    public int getId()
    {
        return id;
    }

    private int element;
    private int id;

    
    
    /**
     * Unlike the other time-parsing beans, this constructor does not check for null or blank
     * first: a null time throws NullPointerException at startsWith.
     */
    public AlarmItemBean(String stationName, String pathName, String pathValue,
            String pathId, String unit, String alarmId, String time, int level, int element, int id) throws Exception
    {
        super();
        this.stationName = stationName;
        this.pathName = pathName;
        this.pathValue = pathValue;
        this.pathId = pathId;
        this.unit = unit;
        this.alarmId = alarmId;
        // Each alarm starts unconfirmed, whatever its level.
        this.confirm = false;
        this.level = level;
        this.element = element;
        this.id = id;
        
        // 时间格式为 @毫秒数@
        if(!time.startsWith("@") || !time.endsWith("@")) throw new Exception("警报时间格式不正确");
        StringBuffer times = new StringBuffer();
        times.append(time.substring(1, time.length()-1));
        // For example, "@1000@" gives "1970-01-01 00:00:01".
        this.startTime = format.format(new Date(Long.valueOf(times.toString())));
    }

    public AlarmItemBean()
    {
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

    public String getAlarmId()
    {
        return alarmId;
    }

    public void setConfirm(boolean confirm)
    {
        this.confirm = confirm;
    }

    public boolean isConfirm()
    {
        return confirm;
    }

    public String getStartTime()
    {
        return startTime;
    }

    public String getSolution()
    {
        return solution;
    }
}
