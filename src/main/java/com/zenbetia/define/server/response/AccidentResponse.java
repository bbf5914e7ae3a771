package com.zenbetia.define.server.response;

import com.zenbetia.geometry.Geometry;

/**
 * 爆管分析结果
 */
public class AccidentResponse
{
    /** 当前爆管管段 */
    public IdentifyResponse currEle;
    /** 需关闭的阀门 */
    public IdentifyResponse valves;
    /** 受影响的用户 */
    public IdentifyResponse users;
    /** 受影响的管线 */
    public IdentifyResponse closeLines;
    /** 影响区域 */
    public Geometry closearea;
    /** 错误信息 */
    public String errmsg;
}
