package com.zenbetia.define.map;

/**
 * 几何元数据（geometry_columns表的一行）
 */
public class GEOMETRY_COLUMNS
{
    /** 模式名 */
    public String f_table_schema;
    /** 表名 */
    public String f_table_name;
    /** 几何字段名 */
    public String f_geometry_column;
    /** 坐标维数 */
    public int coord_dimension;
    /** 空间参考 */
    public int srid;
    /** 几何类型：1 点，2 多点，3 线，6 面 */
    public int type;
}
