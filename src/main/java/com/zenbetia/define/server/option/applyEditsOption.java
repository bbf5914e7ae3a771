package com.zenbetia.define.server.option;

/**
 * 编辑参数
 */
public class applyEditsOption
{
    /** 图层ID */
    public int layerId;
    /** 表名（属性表编辑） */
    public String tablename;
    /** 添加的要素（json数组） */
    public String adds;
    /** 修改的要素（json数组） */
    public String updates;
    /** 删除的对象ID，多个以逗号分隔 */
    public String deletes;
}
