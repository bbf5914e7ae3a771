/*
 * Holds a table's columns and rows: the column collection and the row collection are each built
 * with a reference back to this table, and the rows themselves sit in the entityRows list.
 */
package com.zenbetia.datatable;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据表
 */
public class DataTable {
	private DataColumnCollection columns;
	private List<DataRow> entityRows = new ArrayList<DataRow>();
	private DataRowCollection rows;

	public DataTable()
	{
		this.columns = new DataColumnCollection(this);
		this.rows = new DataRowCollection(this);
	}

	public DataColumnCollection getColumns()
	{
		return this.columns;
	}

	public DataRowCollection getRows()
	{
		return this.rows;
	}

	/**
	 * 行的实际存储,供DataRowCollection使用
	 */
	public List<DataRow> getEntityRows()
	{
		return this.entityRows;
	}

	/**
	 * 按本表的列新建一行(各列值为null),不加入表中
	 */
	public DataRow newRow()
	{
		return new DataRow(this);
	}
}
