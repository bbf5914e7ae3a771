/*
 * Pairs a stored value with its display text for one column of one table, describing one allowed
 * choice. The stored and display values have setters but no getters, so outside code can set them
 * but not read them directly. Field-level JAXB access still writes them to XML.
 */
package com.zenbetia.define.structs;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * 属性表字段的可选值
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class AttFieldVal implements Serializable
{
	private String tablename;

	private String colname;

	private String dbval; // 库中值

	private String dispval; // 显示值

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

	public void setDbval(String dbval)
	{
		this.dbval = dbval;
	}

	public void setDispval(String dispval)
	{
		this.dispval = dispval;
	}
}
