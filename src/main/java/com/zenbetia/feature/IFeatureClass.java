/*
 * Describes a spatial feature class: metadata, fields and extent, filtered search and counts, and
 * single-feature read, append, update and delete by id. Feature.getOID relies on getOIDField.
 * AttachmentMng reads features through getFeature without geometry and writes a new guid back with
 * update.
 */
package com.zenbetia.feature;

import com.zenbetia.datatable.DataTable;
import com.zenbetia.define.structs.DbMetaField;
import com.zenbetia.define.structs.DbMetaNetFeature;
import com.zenbetia.exception.EcityException;
import com.zenbetia.geometry.Envelope;

import java.util.List;

public interface IFeatureClass {
	public String getFeatureClassType() throws EcityException;

	public DbMetaNetFeature getMeta() throws EcityException;

	public List<DbMetaField> getFields() throws EcityException;

	public Envelope getExtent() throws EcityException;

	public DbMetaField getFieldByProp(String propName) throws EcityException;

	public DbMetaField getFieldByColname(String colName) throws EcityException;

	/**
	 * Unlike most members here, this declares no EcityException.
	 */
	public boolean containsField(String fieldName);

	public String getShapeField() throws EcityException;

	public String getOIDField() throws EcityException;

	public String getName();

	public int getGeometryType();

	public int getSrid();

	/**
	 * 
	 * getFeatureCount: 根据查询条件获得要素数量
	 * 
	 */
	public int getFeatureCount(QueryFilter filter) throws EcityException;

	/**
	 * 
	 * search: 根据查询条件获得要素集合
	 * 
	 */
	public List<Feature> search(QueryFilter filter) throws EcityException;

	/**
	 * 
	 * queryIds: 根据查询条件获得要素ID集合
	 * 
	 */
	public List<Integer> queryIds(QueryFilter filter) throws EcityException;

	/**
	 * Declares no EcityException; filling in values and storing the result through append are left
	 * to the caller.
	 */
	public Feature createFeature();

	/**
	 * 
	 * getFeature: 根据要素ID获得要素
	 * 
	 */
	public Feature getFeature(long id, boolean withGemo) throws EcityException;

	/**
	 * The feature's new id is returned as a long, matching the long ids taken by getFeature,
	 * delete and the update methods.
	 */
	public long append(Feature feature) throws EcityException;

	/**
	 * 
	 * delete: 根据要素ID删除要素
	 * 
	 */
	public void delete(long id) throws EcityException;

	/**
	 * 
	 * update: 根据要素ID全部更新要素
	 * 
	 */
	public void update(long id, Feature feature) throws EcityException;

	/**
	 * 
	 * updateAtt: 根据要素ID更新要素属性信息
	 * 
	 */
	public void updateAtt(long id, Feature feature) throws EcityException;

	/**
	 * columns and values are paired by position and applied to every feature matched by the
	 * filter.
	 */
	public void updatePartAttByFilter(List<String> columns, List<Object> values, QueryFilter filter)
			throws EcityException;

	/**
	 * 
	 * updateGeometry: 根据要素ID更新要素几何信息
	 * 
	 */
	public void updateGeometry(long id, Feature feature) throws EcityException;

	/***
	 * 
	 * getOutFields: 查询要输出的字段，返回Sql段
	 * 
	 */
	public String getOutFields(String tableAlias, boolean idx) throws EcityException;

	public String getWhereByFilter(QueryFilter filter) throws EcityException;

	/**
	 * Builds Feature objects from rows of an already queried DataTable, with geometry attached
	 * only when withGeometry is true.
	 */
	public List<Feature> getFeaturesByTable(DataTable dt, boolean withGeometry) throws EcityException;
}
