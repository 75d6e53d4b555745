/*
 * Pairs an alarm level value with a millisecond time and renders that time as GMT text without a
 * year.
 */
package com.melvivan.android.bean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class AlarmLevelBean
{
    private static SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
    
    static
    {
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
    }
    
    private int value = -1;
    private long time;
    
    public AlarmLevelBean(int value, long time)
    {
        this.value = value;
        this.time = time;
    }
    
    public int getValue()
    {
        return value;
    }
    
    public String getTime()
    {
        String value = "N/A";
        // A time of 0 is treated as absent and shown as "N/A". Any other value, for example 1000,
        // is formatted, giving "01-01 00:00:01".
        if (time != 0)
        {
            Date date = new Date(time);
            value = format.format(date);
        }
        
        return value;
    }
    
    
    
}
