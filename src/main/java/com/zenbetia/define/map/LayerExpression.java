package com.zenbetia.define.map;

/**
 * 图层过滤条件
 */
public class LayerExpression
{
    /** 图层ID */
    public int layerid;
    /** 条件表达式 */
    public String expression;
}
