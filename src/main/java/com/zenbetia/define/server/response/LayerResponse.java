/*
 * Describes one layer for a service response: identity, text metadata, capabilities, default
 * visibility, display field, geometry type and extent. Its field list starts empty, while extent
 * starts null.
 */
package com.zenbetia.define.server.response;

import com.zenbetia.geometry.Envelope;
import com.esri.schemas.arcgis._10.EsriGeometryType;

import java.util.ArrayList;
import java.util.List;

/**
 * 图层信息
 */
public class LayerResponse
{
    public int id;
    public String name;
    public String description;
    public String copyrightText;
    public String capabilities;
    public boolean defaultVisibility;
    public String displayField;
    public EsriGeometryType geometryType;
    public Envelope extent;
    public List<FieldInfo> fields = new ArrayList<FieldInfo>();
}
