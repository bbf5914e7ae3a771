/*
 * Supplies PostgreSQL SQL to the TableClass base for a non-spatial attribute table. It creates the
 * two field-metadata tables when they are missing, and it inserts a record from its data row,
 * returning the generated key.
 */
package com.zenbetia.table;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datatable.DataColumnCollection;
import com.zenbetia.datatable.DataRow;
import com.zenbetia.exception.EcityException;

/**
 * PostgreSQL的属性表
 */
public class TableClassPostgres extends TableClass {

	public TableClassPostgres(IWorkspace workspace, String tableName) throws EcityException {
		super(workspace, tableName);
	}

	// 属性表的字段配置表及字段取值表
	@Override
	protected void checkAndCreateAttMeta() throws EcityException {
		// if not exists makes the call repeatable: tables that already exist are left as they are,
		// even when their columns differ.
		objDb.executeSqlNoQuery("create table if not exists MT_Att_Field (tablename varchar(100), name varchar(50), alias varchar(50),"
				+ " disptype int, editable int, findex int, defval varchar(50), visible int)");
		objDb.executeSqlNoQuery("create table if not exists MT_Att_Field_Val (tablename varchar(100), name varchar(50),"
				+ " dbval varchar(100), dispval varchar(100))");
	}

	// 插入记录中非空的属性(主键除外), 返回新主键
	@Override
	public long append(Record record) throws EcityException {
		String oid = getOIDField();
		DataRow row = record.getAttribute();
		DataColumnCollection columns = row.getTable().getColumns();
		StringBuilder fields = new StringBuilder();
		StringBuilder values = new StringBuilder();
		for (int i = 0; i < columns.size(); i++) {
			String name = columns.get(i).getColumnName();
			// Only the key column and null values are skipped; the others are rendered as SQL
			// literals by column type, and with no non-null field the substring(1) below throws
			// StringIndexOutOfBoundsException.
			if (name.equalsIgnoreCase(oid) || row.getObject(i) == null) {
				continue;
			}
			fields.append(",").append(name);
			values.append(",").append(getValueByValueDataType(record.getStringValue(name), null, columns.get(i).getDataType()));
		}
		// RETURNING yields the new key in the first column of the single result row.
		String strSql = "insert into " + tableName + " (" + fields.substring(1) + ") values (" + values.substring(1) + ") returning " + oid;
		return objDb.executeSql(strSql).getRows().get(0).getLong(0);
	}
}
