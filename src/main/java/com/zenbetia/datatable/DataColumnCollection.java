/*
 * Keeps a DataTable's columns in insertion order and finds a column by name with a linear scan
 * that ignores letter case.
 */
package com.zenbetia.datatable;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据列集合,列名不区分大小写
 */
public class DataColumnCollection {
	private DataTable table;
	private List<DataColumn> columns = new ArrayList<DataColumn>();

	public DataColumnCollection(DataTable table)
	{
		this.table = table;
	}

	public int size()
	{
		return this.columns.size();
	}

	public void add(DataColumn column)
	{
		this.columns.add(column);
	}

	public DataColumn get(int index)
	{
		return this.columns.get(index);
	}

	/**
	 * 按列名取列,没有该列时返回null
	 */
	public DataColumn get(String columnName)
	{
		int index = indexOf(columnName);
		return (index < 0) ? null : this.columns.get(index);
	}

	public boolean contains(String columnName)
	{
		return indexOf(columnName) >= 0;
	}

	/**
	 * 列的序号,没有该列时返回-1
	 */
	int indexOf(String columnName)
	{
		// Returns the first match, so duplicate names resolve to the earlier column; with columns
		// ID and Name, asking for NAME gives 1.
		for (int i = 0; i < this.columns.size(); i++) {
			if (this.columns.get(i).getColumnName().equalsIgnoreCase(columnName)) {
				return i;
			}
		}
		return -1;
	}
}
