/*
 * Collects one statistics entry per device class of a network. Each entry gives its class, layer
 * and device names, a geometry kind, a device count and a total line length.
 */
package com.zenbetia.define.server.response;

import java.util.ArrayList;
import java.util.List;

/**
 * 网的设备统计结果
 */
public class StatisticNetResponse
{
    public List<ResultInfo> results = new ArrayList<ResultInfo>();

    public static class ResultInfo
    {
        public int clsid;
        public int layerid;
        public String layername;
        public String dname;
        /** 几何类型：0 线，1 点 */
        public int geo_type;
        /** 设备个数 */
        public int devcount;
        /** 管线长度 */
        public double linelength;
    }
}
