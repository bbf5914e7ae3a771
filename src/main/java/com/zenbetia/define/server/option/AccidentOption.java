package com.zenbetia.define.server.option;

/**
 * 爆管分析参数
 */
public class AccidentOption
{
    /** 爆管点几何："x,y" */
    public String geometry;
    /** 爆管管段图层ID，多个以逗号分隔 */
    public String layerId;
    /** 爆管管段对象ID，多个以逗号分隔 */
    public String objectId;
    /** 是否精确分析 */
    public boolean isExact;
}
