/*
 * Holds a query result: layer name, display field, field aliases, geometry type, spatial
 * reference, field list and features. count is used when only the number of matches is returned.
 * All three lists start empty, so a count-only response can leave them untouched.
 */
package com.zenbetia.define.server.response;

import com.zenbetia.define.map.SpatialReference;
import com.esri.schemas.arcgis._10.EsriGeometryType;

import java.util.ArrayList;
import java.util.List;

/**
 * query查询结果
 */
public class QueryResponse
{
    public String layername;
    public String displayFieldName;
    public List<FieldAliasesInfo> fieldAliases = new ArrayList<FieldAliasesInfo>();
    public EsriGeometryType geometryType;
    public SpatialReference spatialReference;
    public List<FieldInfo> fields = new ArrayList<FieldInfo>();
    public List<FeatureInfo> features = new ArrayList<FeatureInfo>();
    /** 只返回个数时的要素个数 */
    public int count;

    /**
     * 字段别名
     */
    public static class FieldAliasesInfo
    {
        public String fieldname;
        public String aliasname;
    }
}
