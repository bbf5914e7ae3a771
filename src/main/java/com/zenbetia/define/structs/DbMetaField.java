/*
 * Mutable bean describing one field of a layer or network-device table. It holds the device number
 * and name, field name and alias, a numeric type code with the database type name, precision and
 * scale, a mapped field-type enum, default value, display kind, editability, order index, a
 * property label, visibility, a system-field flag and a list of allowed values. Strings start
 * empty and the list is created in the constructor, so esriFieldType is the only member that
 * starts null. getListFldval returns the live list for callers to fill, as there is no setter.
 */
package com.zenbetia.define.structs;

import com.esri.schemas.arcgis._10.EsriFieldType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * 图层（网设备）字段元数据
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class DbMetaField implements Serializable
{
	private int dno;

	private String dname = "";

	private String name = "";

	private String alias = "";

	/**
	 * Pairs an int code with the dataTypeName text, in the same way DataColumn pairs dataType with
	 * dataTypeName.
	 */
	private int datatype;

	private String dataTypeName = "";

	private int precision;

	private int scale;

	private EsriFieldType esriFieldType;

	private String defval = "";

	private int disptype; // 1 文本，2 日期，3 下拉

	private int editable;

	private int findex;

	private String prop = ""; // 字段属性，如“管径”

	private int visible;

	/**
	 * Defaults to false until setSystemField is called.
	 */
	private boolean systemField;

	/**
	 * Allowed values are bare strings here, unlike AttField's list, which pairs stored and display
	 * values in AttFieldVal.
	 */
	private List<String> listFldval;

	public DbMetaField()
	{
		listFldval = new ArrayList<String>();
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

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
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

	public String getDefval()
	{
		return defval;
	}

	public void setDefval(String defval)
	{
		this.defval = defval;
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

	public String getProp()
	{
		return prop;
	}

	public void setProp(String prop)
	{
		this.prop = prop;
	}

	public int getVisible()
	{
		return visible;
	}

	public void setVisible(int visible)
	{
		this.visible = visible;
	}

	public boolean isSystemField()
	{
		return systemField;
	}

	public void setSystemField(boolean systemField)
	{
		this.systemField = systemField;
	}

	public List<String> getListFldval()
	{
		return listFldval;
	}
}
