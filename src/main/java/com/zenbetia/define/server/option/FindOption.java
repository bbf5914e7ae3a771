package com.zenbetia.define.server.option;

/**
 * find查询参数
 */
public class FindOption
{
    /** 查询文本 */
    public String searchText;
    /** 查询字段，多个以逗号分隔 */
    public String searchFields;
    /** 图层ID，多个以逗号分隔 */
    public String layers;
    /** 图层过滤条件 */
    public String layerDefs;
    /** 是否返回几何 */
    public boolean returnGeometry;
}
