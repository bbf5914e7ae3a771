package com.zenbetia.define.server.option;

/**
 * query查询参数
 */
public class QueryOption
{
    /** 图层ID */
    public int layerId;
    /** 表名（属性表查询） */
    public String tablename;
    /** 查询条件 */
    public String where;
    /** 查询几何 */
    public String geometry;
    /** 几何类型 */
    public String geometryType;
    /** 输入几何的空间参考 */
    public int inSR;
    /** 对象ID，多个以逗号分隔 */
    public String objectIds;
    /** 输出字段 */
    public String outFields;
    /** 排序字段 */
    public String orderByFields;
    /** 是否返回几何 */
    public boolean returnGeometry;
    /** 只返回个数 */
    public boolean returnCountOnly;
    /** 统计分组字段 */
    public String groupByFieldsForStatistics;
    /** 统计定义 */
    public String outStatistics;
    /** 页号 */
    public int pageno;
    /** 每页个数 */
    public int pagesize;
}
