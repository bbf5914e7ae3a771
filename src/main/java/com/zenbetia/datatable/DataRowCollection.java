/*
 * Wraps a DataTable's row list as a live view: every read and write goes straight to
 * table.getEntityRows(), so changes show in the table at once. Adds accept only rows whose
 * getTable() equals this table. addNew makes a row with newRow and appends it.
 */
package com.zenbetia.datatable;

import com.zenbetia.exception.EcityException;

public class DataRowCollection {
	private DataTable table;
	DataRowCollection(DataTable table) 
	{
		this.table = table;
	}
	public int size()
	{
		return this.table.getEntityRows().size();
	}
	public void clear()
	{
		this.table.getEntityRows().clear();
	}
	
	public void add(int index,DataRow row) throws EcityException
	{
		// A row from another table is rejected before the list changes.
		if (row.getTable().equals(this.table))
		{
			this.table.getEntityRows().add(index,row);
		}
		else
		{
			throw new EcityException("该Row不是由table生成的!");
		}	
	}
	
	public void add(DataRow row) throws EcityException
	{
		if (row.getTable().equals(this.table))
		{
			this.table.getEntityRows().add(row);
		}
		else
		{
			throw new EcityException("该Row不是由table生成的!");
		}
	}
	public void remove(DataRow row)
	{
		this.table.getEntityRows().remove(row);
	}
	public void remove(int index)
	{
		this.table.getEntityRows().remove(index);
	}
	public DataRow get(int rowIndex)
	{
		return this.table.getEntityRows().get(rowIndex);
	}
	public DataRow addNew() throws EcityException
	{
		DataRow row = table.newRow();
		this.add(row);
		return row;
	}
}
