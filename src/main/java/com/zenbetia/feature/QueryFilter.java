/*
 * Holds the settings for one query as plain mutable fields with getters and setters and no logic
 * of its own. A new filter tests intersection, returns geometry and does not page until changed.
 * NetFeatureClassPostgres copies every field into a fresh filter, so a field added here must be
 * copied there too.
 */
package com.zenbetia.feature;

import com.zenbetia.geometry.Geometry;

/**
 * 查询过滤器：属性条件、空间条件、输出字段、排序和分页
 */
public class QueryFilter {

	/**
	 * NetFeatureClassPostgres treats a null where as no attribute condition.
	 */
	private String where;
	private Geometry geometry;
	private int spatialRel = 1; // 空间关系，1 相交
	private double tolerance;
	private String outFields;
	private String orderField;
	private boolean returnGeometry = true;
	private int pageno = 0; // 0 不分页
	private int pagesize = 0;

	public String getWhere() {
		return where;
	}

	public void setWhere(String where) {
		this.where = where;
	}

	public Geometry getGeometry() {
		return geometry;
	}

	public void setGeometry(Geometry geometry) {
		this.geometry = geometry;
	}

	public int getSpatialRel() {
		return spatialRel;
	}

	public void setSpatialRel(int spatialRel) {
		this.spatialRel = spatialRel;
	}

	public double getTolerance() {
		return tolerance;
	}

	public void setTolerance(double tolerance) {
		this.tolerance = tolerance;
	}

	public String getOutFields() {
		return outFields;
	}

	public void setOutFields(String outFields) {
		this.outFields = outFields;
	}

	public String getOrderField() {
		return orderField;
	}

	public void setOrderField(String orderField) {
		this.orderField = orderField;
	}

	public boolean isReturnGeometry() {
		return returnGeometry;
	}

	public void setReturnGeometry(boolean returnGeometry) {
		this.returnGeometry = returnGeometry;
	}

	public int getPageno() {
		return pageno;
	}

	public void setPageno(int pageno) {
		this.pageno = pageno;
	}

	public int getPagesize() {
		return pagesize;
	}

	public void setPagesize(int pagesize) {
		this.pagesize = pagesize;
	}
}
