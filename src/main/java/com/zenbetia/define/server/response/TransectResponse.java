/*
 * Holds a transect analysis result with one entry per crossed feature. Each entry gives the layer,
 * network name, code, geometry and attributes, plus the crossing point, burial depth, pipe width
 * and height, ground elevation and road name.
 */
package com.zenbetia.define.server.response;

import com.zenbetia.geometry.Geometry;

import java.util.ArrayList;
import java.util.List;

/**
 * 横断面分析结果
 */
public class TransectResponse
{
    public List<ResultInfo> results = new ArrayList<ResultInfo>();

    public static class ResultInfo
    {
        public String layerName;
        public int layerId;
        public String netName;
        public String code;
        public Geometry geometry;
        public List<AttributeValue> attributes = new ArrayList<AttributeValue>();
        /** 交点坐标 */
        public double x;
        public double y;
        /** 埋深 */
        public double depth;
        /** 管径（宽） */
        public double diam0;
        /** 管径（高） */
        public double diam1;
        /** 地面高程 */
        public double groundEleva;
        public String roadName;
    }
}
