/*
 * Groups the alarm counts by severity as a plain mutable holder with matching getters and setters.
 */
package com.melvivan.android.bean;

/**
 * 警报概要
 *
 */
public class AlarmInfoOutline
{
    /**
     * Every count starts at -1, so a count that was never set can be told apart from a real zero.
     */
    private int overview = -1;
    private int urgent = -1;
    private int major = -1;
    private int normal = -1;
    private int undefine = -1;

    /**
     * 获取所有警报数
     */
    public int getOverview()
    {
        return overview;
    }

    public void setOverview(int overview)
    {
        this.overview = overview;
    }

    /**
     * 获取急性警报数
     */
    public int getUrgent()
    {
        return urgent;
    }

    public void setUrgent(int urgent)
    {
        this.urgent = urgent;
    }

    /**
     * 获取紧急警报数
     */
    public int getMajor()
    {
        return major;
    }

    public void setMajor(int major)
    {
        this.major = major;
    }

    /**
     * 获取一般警报数
     */
    public int getNormal()
    {
        return normal;
    }

    public void setNormal(int normal)
    {
        this.normal = normal;
    }

    /**
     * 获取未定义警报数
     */
    public int getUndefine()
    {
        return undefine;
    }

    public void setUndefine(int undefine)
    {
        this.undefine = undefine;
    }
}
