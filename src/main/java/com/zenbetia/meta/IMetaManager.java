/*
 * Declares management of network metadata: loading with a reload flag, getting or replacing the
 * whole DbMetaSet, and looking up a network's DbMetaInfo or a feature class's DbMetaNetFeature by
 * network name and dno. It also declares creating, updating and deleting networks, feature classes
 * and fields, and moving a field before or after its neighbour.
 */
package com.zenbetia.meta;

import com.zenbetia.define.map.GEOMETRY_COLUMNS;
import com.zenbetia.define.structs.DbMetaField;
import com.zenbetia.define.structs.DbMetaInfo;
import com.zenbetia.define.structs.DbMetaNetFeature;
import com.zenbetia.define.structs.DbMetaSet;
import com.zenbetia.exception.EcityException;

public interface IMetaManager {

	public void init(boolean reload) throws EcityException;

	public void setMetas(DbMetaSet metas);
	/**
	 * NetTopoCache reads getMetas().getListDbMetaInfo() at each refresh to choose networks and
	 * per-dno bs_prop values.
	 */
	public DbMetaSet getMetas();
	
	public DbMetaInfo getDbMeta(String netName) throws EcityException;
	public DbMetaNetFeature getNetFeatureMeta(String netName, int dno) throws EcityException;
	public DbMetaNetFeature getNetFeatureMeta(int dno) throws EcityException;
	
	public String getLayerNameByLayerId(int layerId) throws EcityException;

	public void createANet(DbMetaInfo meta, GEOMETRY_COLUMNS markername) throws EcityException;
	public void appendAFeatureClass(String netName, DbMetaNetFeature feaclass) throws EcityException;
	public void appendAFld(String netName, int dno, DbMetaField fld) throws EcityException;
	
	/**
	 * The update methods take the old and the new value together.
	 */
	public void updateANet(DbMetaInfo oldmeta, DbMetaInfo meta) throws EcityException;
	public void updateAFeatureClass(DbMetaNetFeature oldfeaclass, DbMetaNetFeature feaclass) throws EcityException;
	public void updateAFld(String netName, int dno, DbMetaField oldfld, DbMetaField newfld) throws EcityException;
	
	public void deleteANet(String layername) throws EcityException;
	public void deleteAFeatureClass(String netName, int dno) throws EcityException;
	public void deleteAFld(String netName, int dno, String oldfldname) throws EcityException;
	public void moveFieldToPre(String netName, int dno, String oldfldname) throws EcityException;
	public void moveFieldToAfter(String netName, int dno, String oldfldname) throws EcityException;

}
