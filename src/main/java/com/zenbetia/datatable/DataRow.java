/*
 * Keeps one row's values in an array sized from the table's column count when the row is made, so
 * a row should be created after its table's columns are defined. Values are read or written by
 * zero-based index or by name, and names go through the column collection's case-insensitive
 * lookup. Every typed getter starts from getObject, so a bad index or an unknown name raises
 * EcityException. The numeric getters share getNumber and read null as 0, while getBoolean,
 * getDate and getBytes apply their own conversions.
 */
package com.zenbetia.datatable;

import com.zenbetia.exception.EcityException;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

/**
 * 数据行,值按列名(不区分大小写)或列序号存取
 */
public class DataRow {
	private DataTable table;
	private Object[] values;

	DataRow(DataTable table)
	{
		this.table = table;
		this.values = new Object[table.getColumns().size()];
	}

	public DataTable getTable()
	{
		return this.table;
	}

	/**
	 * Raises EcityException rather than passing on -1, so the by-name accessors never index the
	 * array with a negative number.
	 */
	private int getIndex(String columnName) throws EcityException
	{
		int index = this.table.getColumns().indexOf(columnName);
		if (index < 0) {
			throw new EcityException("列" + columnName + "不存在");
		}
		return index;
	}

	private void checkIndex(int columnIndex) throws EcityException
	{
		// Valid indexes run from 0 to the column count minus one.
		if (columnIndex < 0 || columnIndex >= this.table.getColumns().size()) {
			throw new EcityException("列序号" + columnIndex + "越界");
		}
	}

	public Object getObject(int columnIndex) throws EcityException
	{
		checkIndex(columnIndex);
		return this.values[columnIndex];
	}

	public Object getObject(String columnName) throws EcityException
	{
		return getObject(getIndex(columnName));
	}

	public void setObject(int columnIndex, Object value) throws EcityException
	{
		checkIndex(columnIndex);
		this.values[columnIndex] = value;
	}

	public void setObject(String columnName, Object value) throws EcityException
	{
		setObject(getIndex(columnName), value);
	}

	// 数值转换:支持任意Number及数字字符串,空值返回null
	private Number getNumber(int columnIndex) throws EcityException
	{
		Object obj = getObject(columnIndex);
		if (obj == null || obj instanceof Number) {
			return (Number) obj;
		}
		try {
			// Non-numeric objects are parsed from their trimmed text as BigDecimal, so " 12.50 "
			// gives 12.50, while "abc" raises EcityException naming the column.
			return new BigDecimal(obj.toString().trim());
		} catch (NumberFormatException e) {
			throw new EcityException("列" + this.table.getColumns().get(columnIndex).getColumnName() + "的值[" + obj + "]不是数值");
		}
	}

	public String getString(int columnIndex) throws EcityException
	{
		Object obj = getObject(columnIndex);
		return (obj == null) ? null : obj.toString();
	}

	public String getString(String columnName) throws EcityException
	{
		return getString(getIndex(columnName));
	}

	public int getInt(int columnIndex) throws EcityException
	{
		Number num = getNumber(columnIndex);
		// Narrowing follows Number.intValue, so a stored 12.9 reads as 12.
		return (num == null) ? 0 : num.intValue();
	}

	public int getInt(String columnName) throws EcityException
	{
		return getInt(getIndex(columnName));
	}

	public long getLong(int columnIndex) throws EcityException
	{
		Number num = getNumber(columnIndex);
		return (num == null) ? 0 : num.longValue();
	}

	public long getLong(String columnName) throws EcityException
	{
		return getLong(getIndex(columnName));
	}

	public short getShort(int columnIndex) throws EcityException
	{
		Number num = getNumber(columnIndex);
		return (num == null) ? 0 : num.shortValue();
	}

	public short getShort(String columnName) throws EcityException
	{
		return getShort(getIndex(columnName));
	}

	public byte getByte(int columnIndex) throws EcityException
	{
		Number num = getNumber(columnIndex);
		// byteValue keeps only the low eight bits, so a stored 300 reads as 44.
		return (num == null) ? 0 : num.byteValue();
	}

	public byte getByte(String columnName) throws EcityException
	{
		return getByte(getIndex(columnName));
	}

	public double getDouble(int columnIndex) throws EcityException
	{
		Number num = getNumber(columnIndex);
		return (num == null) ? 0 : num.doubleValue();
	}

	public double getDouble(String columnName) throws EcityException
	{
		return getDouble(getIndex(columnName));
	}

	public boolean getBoolean(int columnIndex) throws EcityException
	{
		Object obj = getObject(columnIndex);
		if (obj == null) {
			return false;
		} else if (obj instanceof Boolean) {
			return (Boolean) obj;
		} else if (obj instanceof Number) {
			// Any nonzero number is true, so 0.5 reads as true and 0 as false.
			return ((Number) obj).doubleValue() != 0;
		}
		String str = obj.toString().trim();
		// Text counts as true only for true in any letter case, or exactly 1 after trimming; yes
		// or 2 read as false.
		return str.equalsIgnoreCase("true") || str.equals("1");
	}

	public boolean getBoolean(String columnName) throws EcityException
	{
		return getBoolean(getIndex(columnName));
	}

	public Date getDate(int columnIndex) throws EcityException
	{
		Object obj = getObject(columnIndex);
		// Any java.util.Date, including java.sql.Date and Timestamp, is returned unchanged.
		if (obj == null || obj instanceof Date) {
			return (Date) obj;
		}
		String str = obj.toString().trim();
		try {
			// Text of up to ten characters is treated as a date-only value via
			// java.sql.Date.valueOf. Longer text must match the date-time form Timestamp.valueOf
			// expects. Either parser's IllegalArgumentException becomes EcityException.
			return (str.length() <= 10) ? java.sql.Date.valueOf(str) : Timestamp.valueOf(str);
		} catch (IllegalArgumentException e) {
			throw new EcityException("列" + this.table.getColumns().get(columnIndex).getColumnName() + "的值[" + obj + "]不是日期");
		}
	}

	public Date getDate(String columnName) throws EcityException
	{
		return getDate(getIndex(columnName));
	}

	public byte[] getBytes(int columnIndex) throws EcityException
	{
		Object obj = getObject(columnIndex);
		// Only byte arrays pass; text and other objects are rejected, not converted.
		if (obj == null || obj instanceof byte[]) {
			return (byte[]) obj;
		}
		throw new EcityException("列" + this.table.getColumns().get(columnIndex).getColumnName() + "不是二进制类型");
	}

	public byte[] getBytes(String columnName) throws EcityException
	{
		return getBytes(getIndex(columnName));
	}
}
