/*
 * Holds one chart sample, a double value with a Date, and can be passed through an Android Parcel.
 * The constructor parses "@<milliseconds>@" and moves the instant back eight hours. writeToParcel
 * and the Parcel constructor must write and read the same fields in the same order: the value
 * first, then the time.
 */
package com.melvivan.android.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class ChannelChartDataBean implements Parcelable
{
    
    private double value;
    private Date time;
    
    public ChannelChartDataBean(double value, String time) throws Exception
    {
        super();
        this.value = value;

        GregorianCalendar.getInstance(TimeZone.getTimeZone("GMT"));
        if(!time.startsWith("@") || !time.endsWith("@")) throw new Exception("系统公告时间格式不正确");
        StringBuffer times = new StringBuffer();
        times.append(time.substring(1, time.length()-1));
        // Subtracts 28,800,000 ms (8 hours). For example, "@28800000@" gives Date(0).
        this.time = new Date(Long.valueOf(times.toString()) - 1000*60*60*8);
    }
    
    public double getValue()
    {
        return value;
    }
    
    public Date getTime()
    {
        return time;
    }


    /**
     * Android calls this static field to rebuild instances from a Parcel, and it must be named
     * CREATOR.
     */
    public static final Parcelable.Creator<ChannelChartDataBean> CREATOR = new Creator<ChannelChartDataBean>() {

        @Override
        public ChannelChartDataBean createFromParcel(Parcel source)
        {
            return new ChannelChartDataBean(source);
        }

        @Override
        public ChannelChartDataBean[] newArray(int size)
        {
            return new ChannelChartDataBean[size];
        }

    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeDouble(value);
        // A null time is written as -1 so the reader can restore null. As a result, a real time of
        // exactly -1 ms would also come back as null.
        dest.writeLong(null != time ? time.getTime() : -1L);// Date
    }

    protected ChannelChartDataBean(Parcel in)
    {
        value = in.readDouble();
        long tmpTime = in.readLong();
        time = -1L == tmpTime ? null : new Date(tmpTime);
    }

}
