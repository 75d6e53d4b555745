/*
 * Holds one system announcement. The full constructor turns a "@<milliseconds>@" time into GMT
 * text, while the no-argument constructor and the setters store values as given. getStatus and
 * setStatus read and write the isread field.
 */
package com.melvivan.android.bean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class AnnounceItemBean
{
    private static SimpleDateFormat format = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    static
    {
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
    }
    
    private Integer id;
    private String title;
    private String content;
    private String time;
    private String sender;
    private String isread;
    
    public AnnounceItemBean(Integer id, String title, String content, String time, String sender, String isread) throws Exception
    {
        super();
        this.title = title;
        this.content = content;
        this.sender = sender;
        this.id = id;
        this.isread = isread;
        
        // 系统公告发布日期
        if (time == null || time.trim().length() == 0) {
            throw new Exception("系统公告时间格式为空");
        }
        
        // 时间格式为 @毫秒数@
        if(!time.startsWith("@") || !time.endsWith("@")) throw new Exception("系统公告时间格式不正确");
        StringBuffer times = new StringBuffer();
        times.append(time.substring(1, time.length()-1));
        // For example, "@60000@" is stored as "1970-01-01 00:01:00".
        this.time = format.format(new Date(Long.valueOf(times.toString())));
    }
    
    public AnnounceItemBean()
    {
        
    }
    
    public Integer getId() {
        return id;
    }
    
    public void setId(Integer id)
    {
        this.id = id;
    }
    
    public String getTitle()
    {
        return title;
    }
    
    public void setTitle(String title)
    {
        this.title = title;
    }
    
    public String getContent()
    {
        return content;
    }
    
    public void setContent(String content)
    {
        this.content = content;
    }
    
    public String getTime()
    {
        return time;
    }
    
    /**
     * Stores raw text, so a value set here is not converted the way the constructor converts its
     * time argument.
     */
    public void setTime(String time)
    {
        this.time = time;
    }
    
    public String getSender()
    {
        return sender;
    }
    
    public void setSender(String sender)
    {
        this.sender = sender;
    }

    public String getStatus() {
        return isread;
    }
    
    public void setStatus(String isread) {
        this.isread = isread;
    }
}
