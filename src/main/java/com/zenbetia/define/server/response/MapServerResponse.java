/*
 * Describes a map service: text metadata, layer summaries, spatial reference, caching flag, tile
 * info, two extents, units, document properties and capabilities. The extents and documentInfo are
 * created up front, so their members can be filled without null checks. spatialReference, tileInfo
 * and units start null.
 */
package com.zenbetia.define.server.response;

import com.zenbetia.define.map.LayerInfo;
import com.zenbetia.define.map.SpatialReference;
import com.zenbetia.geometry.Envelope;
import com.esri.schemas.arcgis._10.EsriUnits;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图服务信息
 */
public class MapServerResponse
{
    public String serviceDescription;
    public String mapName;
    public String description;
    public String copyrightText;
    public List<LayerInfo> layers = new ArrayList<LayerInfo>();
    public SpatialReference spatialReference;
    public boolean singleFusedMapCache;
    public Object tileInfo;
    public Envelope initialExtent = new Envelope();
    public Envelope fullExtent = new Envelope();
    public EsriUnits units;
    public documentInfo documentInfo = new documentInfo();
    public String capabilities;

    /**
     * 文档信息
     */
    public static class documentInfo
    {
        public String Title;
        public String Author;
        public String Comments;
        public String Subject;
        public String Category;
        public String Keywords;
    }
}
