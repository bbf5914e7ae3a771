package com.zenbetia.define.server.option;

/**
 * 沿线查询参数：起点设备和终点设备
 */
public class AlongLineQueryOption
{
    /** 起点图层ID */
    public int startLayerId;
    /** 起点对象ID */
    public int startObjectId;
    /** 终点图层ID */
    public int endLayerId;
    /** 终点对象ID */
    public int endObjectId;
}
