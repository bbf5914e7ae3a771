/*
 * Holds a table result as ordered ROW_INFO rows, which gives the XML nesting tableinfo, rowinfo,
 * fldinfo.
 */
package com.zenbetia.define.structs;

import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 功能：返回数据表结构
 */
@XmlRootElement(name="tableinfo")
public class TABLE_INFO implements Serializable
{
	/**
	 * 行记录
	 */
	private ArrayList<ROW_INFO> listCol = null;

	public TABLE_INFO()
	{
		this.listCol = new ArrayList<ROW_INFO>();
	}
	
	@XmlElement(name="rowinfo")
	public ArrayList<ROW_INFO> getListCol() {
		return listCol;
	}

	public void setListCol(ArrayList<ROW_INFO> listCol) {
		this.listCol = listCol;
	}
	/**
	 * Appends to the current list, so it throws NullPointerException after setListCol(null).
	 */
	public void add(ROW_INFO rowinfo)
	{
		listCol.add(rowinfo);
	}
}
