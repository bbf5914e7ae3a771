/*
 * Mutable bean describing one attribute-table column. It holds the table and column names, alias,
 * a numeric type code with the database type name, precision and scale, a mapped field-type enum,
 * display kind, editability, order index, default value, visibility and a list of allowed values.
 * Strings start empty and the list is created in the constructor, so none of them is null unless a
 * setter stores null. getListFldval returns the live list, and callers add AttFieldVal entries to
 * it directly since there is no setter.
 */
package com.zenbetia.define.structs;

import com.esri.schemas.arcgis._10.EsriFieldType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * 属性表字段元数据
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class AttField implements Serializable
{
	/**
	 * With field-level JAXB access, these private fields, not the getters, define the XML form.
	 */
	private String tablename = "";

	private String colname = "";

	private String alias = "";

	private int datatype;

	private String dataTypeName = "";

	private int precision;

	private int scale;

	/**
	 * Unlike the string fields, this starts null.
	 */
	private EsriFieldType esriFieldType;

	private int disptype; // 1 文本，2 日期，3 下拉

	/**
	 * Kept as an int rather than a boolean; the meaning of each value comes from the code that
	 * sets it.
	 */
	private int editable;

	private int findex;

	private String defval = "";

	private int visible;

	private List<AttFieldVal> listFldval;

	public AttField()
	{
		listFldval = new ArrayList<AttFieldVal>();
	}

	public String getTablename()
	{
		return tablename;
	}

	public void setTablename(String tablename)
	{
		this.tablename = tablename;
	}

	public String getColname()
	{
		return colname;
	}

	public void setColname(String colname)
	{
		this.colname = colname;
	}

	public String getAlias()
	{
		return alias;
	}

	public void setAlias(String alias)
	{
		this.alias = alias;
	}

	public int getDatatype()
	{
		return datatype;
	}

	public void setDatatype(int datatype)
	{
		this.datatype = datatype;
	}

	public String getDataTypeName()
	{
		return dataTypeName;
	}

	public void setDataTypeName(String dataTypeName)
	{
		this.dataTypeName = dataTypeName;
	}

	public int getPrecision()
	{
		return precision;
	}

	public void setPrecision(int precision)
	{
		this.precision = precision;
	}

	public int getScale()
	{
		return scale;
	}

	public void setScale(int scale)
	{
		this.scale = scale;
	}

	public EsriFieldType getEsriFieldType()
	{
		return esriFieldType;
	}

	public void setEsriFieldType(EsriFieldType esriFieldType)
	{
		this.esriFieldType = esriFieldType;
	}

	public int getDisptype()
	{
		return disptype;
	}

	public void setDisptype(int disptype)
	{
		this.disptype = disptype;
	}

	public int getEditable()
	{
		return editable;
	}

	public void setEditable(int editable)
	{
		this.editable = editable;
	}

	public int getFindex()
	{
		return findex;
	}

	public void setFindex(int findex)
	{
		this.findex = findex;
	}

	public String getDefval()
	{
		return defval;
	}

	public void setDefval(String defval)
	{
		this.defval = defval;
	}

	public int getVisible()
	{
		return visible;
	}

	public void setVisible(int visible)
	{
		this.visible = visible;
	}

	public List<AttFieldVal> getListFldval()
	{
		return listFldval;
	}
}
