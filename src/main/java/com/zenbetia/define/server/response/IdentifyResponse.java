/*
 * Holds the result of an identify request as a list of hits. Each hit names its layer, the display
 * field and that field's value, and carries all attributes as name-value pairs plus the geometry
 * type and the geometry.
 */
package com.zenbetia.define.server.response;

import com.zenbetia.geometry.Geometry;
import com.esri.schemas.arcgis._10.EsriGeometryType;

import java.util.ArrayList;
import java.util.List;

/**
 * identify查询结果
 */
public class IdentifyResponse
{
    public List<ResultInfo> results = new ArrayList<ResultInfo>();

    public static class ResultInfo
    {
        public int layerId;
        public String layerName;
        public String displayFieldName;
        /** 显示字段的值 */
        public String value;
        public List<AttributeValue> attributes = new ArrayList<AttributeValue>();
        public EsriGeometryType geometryType;
        public Geometry geometry;
    }
}
