/*
 * Represents a feature as a list of name-value attributes, empty at first, plus a geometry that
 * starts null.
 */
package com.zenbetia.define.server.response;

import com.zenbetia.geometry.Geometry;

import java.util.ArrayList;
import java.util.List;

/**
 * 要素：属性和几何
 */
public class FeatureInfo
{
    public List<AttributeValue> attributes = new ArrayList<AttributeValue>();
    public Geometry geometry;
}
