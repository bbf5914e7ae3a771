/*
 * Represents one table row as an ordered list of FLD_INFO values that marshals as a rowinfo
 * element.
 */
package com.zenbetia.define.structs;

import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="rowinfo")
public class ROW_INFO implements Serializable
{
	private ArrayList<FLD_INFO> listFld ;
	
	public ROW_INFO()
	{
		listFld = new ArrayList<FLD_INFO>();
	}

	/**
	 * Each entry becomes a repeated fldinfo child, and the live list is returned, not a copy.
	 */
	@XmlElement(name="fldinfo")
	public ArrayList<FLD_INFO> getListFld() {
		return listFld;
	}

	public void setFieldname(ArrayList<FLD_INFO> listFld) {
		this.listFld = listFld;
	}	
	
	public void add(FLD_INFO fldinfo)
	{
		listFld.add(fldinfo);
	}
}
