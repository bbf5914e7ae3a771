package com.zenbetia.define.server.option;

import java.util.ArrayList;
import java.util.List;

/**
 * 多图层查询参数
 */
public class ListQueryOption
{
    /** 图层ID */
    public List<Integer> listLayerId = new ArrayList<Integer>();
    /** 各图层的查询条件 */
    public List<String> listWhere = new ArrayList<String>();
    /** 各图层的输出字段 */
    public List<String> listOutFields = new ArrayList<String>();
    /** 各图层的排序字段 */
    public List<String> listOrderByFields = new ArrayList<String>();
    /** 查询几何 */
    public String geometry;
    /** 几何类型 */
    public String geometryType;
    /** 输入几何的空间参考 */
    public int inSR;
    /** 对象ID，多个以逗号分隔 */
    public String objectIds;
    /** 是否返回几何 */
    public boolean returnGeometry;
    /** 最大返回个数 */
    public int max;
}
