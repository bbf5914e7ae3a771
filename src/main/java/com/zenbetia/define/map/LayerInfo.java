/*
 * Public-field record of a layer's id, name, parent and default visibility, with its child layer
 * ids in a list that starts empty.
 */
package com.zenbetia.define.map;

import java.util.ArrayList;
import java.util.List;

/**
 * 图层简要信息
 */
public class LayerInfo
{
    public int id;
    public String name;
    public int parentLayerId;
    public boolean defaultVisibility;
    public List<Integer> subLayerIds = new ArrayList<Integer>();
}
