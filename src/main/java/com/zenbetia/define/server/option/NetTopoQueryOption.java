package com.zenbetia.define.server.option;

/**
 * 拓扑查询参数
 */
public class NetTopoQueryOption
{
    /** 图层ID */
    public int layerId;
    /** 设备ID */
    public long gid;
    /** 只返回ID */
    public boolean onlyReturnId;
    /** 是否返回几何 */
    public boolean returnGeometry;
}
