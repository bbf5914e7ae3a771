/*
 * Describes one field by its name, alias, field-type enum and length.
 */
package com.zenbetia.define.server.response;

import com.esri.schemas.arcgis._10.EsriFieldType;

/**
 * 字段信息
 */
public class FieldInfo
{
    public String name;
    public String alias;
    public EsriFieldType type;
    public int length;
}
