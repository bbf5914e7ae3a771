package com.zenbetia.define.server.option;

/**
 * identify查询参数
 */
public class IdentifyOption
{
    /** 查询几何 */
    public String geometry;
    /** 几何类型，如esriGeometryPoint */
    public String geometryType;
    /** 空间参考wkid */
    public int sr;
    /** 图层：top|visible|all[:id,...] */
    public String layers;
    /** 图层过滤条件 */
    public String layerDefs;
    /** 是否返回几何 */
    public boolean returnGeometry;
}
