/*
 * Declares a private short array and per-record operations for reading, writing, copying, null
 * checks, type information, XML conversion, clearing and growing. Each shown body returns null or
 * false or does nothing, and none of them reads values.
 */
package com.zenbetia.datatable.common.storage;

public class ShortStorage {
	private short[] values;

	public String convertObjectToXml(Object value)
	{
		return null;
	}

	public Object convertXmlToObject(String s)
	{
		return null;
	}

	public void copy(int recordNo1, int recordNo2)
	{
	}

	public Object get(int recordNo) throws Exception
	{
		return null;
	}

	public boolean isNull(int recordNo)
	{
		return false;
	}

	public void set(int recordNo, Object value)
	{
	}

	public Class getDataType()
	{
		return null;
	}

	public String getDataTypeName()
	{
		return null;
	}

	public Object getDefaultValue()
	{
		return null;
	}

	public void clearData()
	{
	}

	public void expandArray(int newLength)
	{
	}
}
