/*
 * Carries one column value as a field name, the value stored in the database and a value for
 * display. It marshals as a fldinfo element with colname, dbval and dispval children.
 */
package com.zenbetia.define.structs;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 字段值信息
 * 字段名,字段值
 */
@XmlRootElement(name="fldinfo")
public class FLD_INFO implements Serializable
{	
	/**
	 * 字段名
	 */
	private String fieldname;
	
	/**
	 * 实际数据库中的值，该值可能是表示级联关系的中映射值
	 */
	private String dbvalue = "";
	
	/**
	 * 界面上展示的方便用户可读的值，级联关系用原始值
	 */
	private String dispvalue = "";
	
	/**
	 * JAXB needs this no-argument constructor; it starts all three strings as empty instead of
	 * null.
	 */
	public FLD_INFO()
	{
		fieldname = "";
		dbvalue = "";
		dispvalue = "";
	}
	
	/**
	 * Leaves the display value empty, for callers that only have the stored value.
	 */
	public FLD_INFO(String fieldname, String dbvalue)
	{
		this.fieldname = fieldname;
		this.dbvalue = dbvalue;
		this.dispvalue = "";
	}
	
	public FLD_INFO(String fieldname, String dbvalue,String dispvalue)
	{
		this.fieldname = fieldname;
		this.dbvalue = dbvalue;
		this.dispvalue = dispvalue;
	}
	
	
	@XmlElement(name="colname")
	public String getFieldname() {
		return fieldname;
	}

	public void setFieldname(String fieldname) {
		this.fieldname = fieldname;
	}

	@XmlElement(name="dbval")
	public String getDbvalue() {
		return dbvalue;
	}

	public void setDbvalue(String dbvalue) {
		this.dbvalue = dbvalue;
	}

	@XmlElement(name="dispval")
	public String getDispvalue()
	{
		return dispvalue;
	}
	
	public void setDispvalue(String dispvalue)
	{
		this.dispvalue = dispvalue;
	}

}
