/*
 * Describes one result-set column: its name, a numeric type code fixed at construction, the
 * database type name, precision and scale. The type code is the only member with no setter, so it
 * cannot change once the column is built.
 */
package com.zenbetia.datatable;

/**
 * 数据列
 */
public class DataColumn {
	private String columnName;
	private int dataType;			// 字段类型代码,见JdbcAdapter.getDataTypeFromJdbcType
	private String dataTypeName;	// 数据库中的类型名
	private int precision;
	private int scale;

	public DataColumn(int dataType)
	{
		this.dataType = dataType;
	}

	public String getColumnName()
	{
		return columnName;
	}

	public void setColumnName(String columnName)
	{
		this.columnName = columnName;
	}

	public int getDataType()
	{
		return dataType;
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
}
