/*
 * Describes one feature class inside a layer: numeric and named identity, geometry and shape
 * codes, flags, property codes, spatial reference id and its list of DbMetaField entries. JAXB
 * binds it through its fields in propOrder sequence, and it is Serializable, so it can sit inside
 * DbMetaInfo's net list. The field list is created empty and handed out as the live list, so
 * callers fill it through getListField.
 */
package com.zenbetia.define.structs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "dno", "dname", "clsid", "clsname", "dalias", "geo_type", "shape_type", "cnn_num",
		"flag", "bs_prop", "ext_prop", "layerid", "layername","netName","geometrytype","srid","listField" })
public class DbMetaNetFeature implements Serializable
{
	private int dno;

	private String dname;

	private String dalias;

	private int geo_type;

	private int shape_type;

	private int cnn_num;

	private int flag;

	private int clsid;

	private String clsname;

	private int bs_prop;

	private int ext_prop;

	private String layername;
	
	private String netName;

	// Defaults to -1, unlike the other int fields, which default to 0.
	private int layerid = -1;

	private int geometrytype = 0;
	
	private int srid = 0;

	private List<DbMetaField> listField;

	public DbMetaNetFeature()
	{
		this.listField = new ArrayList<DbMetaField>();

	}

	public int getDno()
	{
		return dno;
	}

	public void setDno(int dno)
	{
		this.dno = dno;
	}

	public String getDname()
	{
		return dname;
	}

	public void setDname(String dname)
	{
		this.dname = dname;
	}

	public String getDalias()
	{
		return dalias;
	}

	public void setDalias(String dalias)
	{
		this.dalias = dalias;
	}

	public int getGeo_type()
	{
		return geo_type;
	}

	public void setGeo_type(int geo_type)
	{
		this.geo_type = geo_type;
	}

	public int getShape_type()
	{
		return shape_type;
	}

	public void setShape_type(int shape_type)
	{
		this.shape_type = shape_type;
	}

	public int getCnn_num()
	{
		return cnn_num;
	}

	public void setCnn_num(int cnn_num)
	{
		this.cnn_num = cnn_num;
	}

	public int getFlag()
	{
		return flag;
	}

	public void setFlag(int flag)
	{
		this.flag = flag;
	}

	public int getClsid()
	{
		return clsid;
	}

	public void setClsid(int clsid)
	{
		this.clsid = clsid;
	}

	public String getClsname()
	{
		return clsname;
	}

	public void setClsname(String clsname)
	{
		this.clsname = clsname;
	}

	public int getBs_prop()
	{
		return bs_prop;
	}

	public void setBs_prop(int bs_prop)
	{
		this.bs_prop = bs_prop;
	}

	public int getExt_prop()
	{
		return ext_prop;
	}

	public void setExt_prop(int ext_prop)
	{
		this.ext_prop = ext_prop;
	}

	public String getLayername()
	{
		return layername;
	}

	public void setLayername(String layername)
	{
		this.layername = layername;
	}
	
	public String getNetName() {
		return netName;
	}

	public void setNetName(String netName) {
		this.netName = netName;
	}

	public int getLayerid()
	{
		return layerid;
	}

	public void setLayerid(int layerid)
	{
		this.layerid = layerid;
	}

	// Returns the same list object, not a copy, so changes the caller makes show up when the
	// object is marshalled.
	public List<DbMetaField> getListField()
	{
		return listField;
	}

	// Replaces the list outright; after passing null, getListField returns null.
	public void setListField(List<DbMetaField> listField)
	{
		this.listField = listField;
	}

	public void setGeometrytype(int geometrytype) {
		this.geometrytype = geometrytype;
	}

	public int getGeometrytype() {
		return geometrytype;
	}

	public void setSrid(int srid) {
		this.srid = srid;
	}

	public int getSrid() {
		return srid;
	}

}
