/*
 * Holds one access record: a door name, a user name and a time. The raw time must look like
 * "@<milliseconds>@" and is turned into GMT text at construction. For example, "@0@" becomes
 * "1970-01-01 00:00:00".
 */
package com.melvivan.android.bean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class AccessResultItemBean
{
    private static SimpleDateFormat format = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    static
    {
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
    }
    
    private String doorName;
    private String time;
    private String userName;
    
    public AccessResultItemBean(String doorName, String time, String userName) throws Exception
    {
        this.doorName = doorName;
        this.userName = userName;
        
        // A null or blank time is rejected here, before the delimiter check can dereference it.
        if (time == null || time.trim().length() == 0) {
            throw new Exception("系统公告时间格式为空");
        }
        
        // 时间格式为 @毫秒数@
        if(!time.startsWith("@") || !time.endsWith("@")) throw new Exception("系统公告时间格式不正确");
        StringBuffer times = new StringBuffer();
        times.append(time.substring(1, time.length()-1));
        // The characters between the @ signs must parse as a long. For "@@" or "@12a@",
        // Long.valueOf throws NumberFormatException.
        this.time = format.format(new Date(Long.valueOf(times.toString())));
    }

    public String getDoorName()
    {
        return doorName;
    }

    public String getTime()
    {
        return time;
    }

    public String getUserName()
    {
        return userName;
    }
}
