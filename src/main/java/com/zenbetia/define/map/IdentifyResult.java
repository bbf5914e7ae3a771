package com.zenbetia.define.map;

import com.zenbetia.feature.Feature;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个图层的查询结果
 */
public class IdentifyResult
{
    /** 图层ID */
    public int layerid;
    /** 要素 */
    public List<Feature> features = new ArrayList<Feature>();
}
