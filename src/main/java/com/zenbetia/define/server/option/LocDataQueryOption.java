package com.zenbetia.define.server.option;

/**
 * 定位数据查询参数
 */
public class LocDataQueryOption
{
    /** 图层代码，多个以逗号分隔 */
    public String layerCode;
    /** 查询文本 */
    public String text;
    /** 最大返回个数 */
    public int max;
}
