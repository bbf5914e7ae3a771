/*
 * Carries one well-known id for a spatial reference. Field-level JAXB access serializes wkid
 * directly, and getInstance builds an instance and sets wkid in one call.
 */
package com.zenbetia.define.map;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * 空间参考
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SpatialReference")
public class SpatialReference implements Serializable
{
    private static final long serialVersionUID = 1L;

    public int wkid;

    /**
     * JAXB needs this no-argument constructor to create instances when reading XML.
     */
    public SpatialReference()
    {
    }

    public static SpatialReference getInstance(int wkid)
    {
        SpatialReference sr = new SpatialReference();
        sr.wkid = wkid;
        return sr;
    }
}
