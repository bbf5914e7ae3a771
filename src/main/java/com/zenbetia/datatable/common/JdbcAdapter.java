/*
 * Copies a JDBC ResultSet into a DataTable in two passes. The first pass reads the metadata and
 * adds one DataColumn per result column, with the mapped type code, label, type name, precision
 * and scale. The second pass adds one DataRow per remaining row. Each column's JDBC type is cached
 * in an array, so getValue can pick a read method per value without re-reading metadata. Binary
 * columns arrive as byte[] and CLOB or NCLOB columns as String. The result set is read forward to
 * its end and is not closed here.
 */
package com.zenbetia.datatable.common;

import com.zenbetia.datatable.DataColumn;
import com.zenbetia.datatable.DataRow;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.exception.EcityException;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * 将JDBC结果集填充到DataTable
 */
public class JdbcAdapter {

	/**
	 * 把结果集的列和所有行填入dt,二进制列读为byte[]
	 */
	public void fillDataTable(DataTable dt, ResultSet rs) throws SQLException
	{
		ResultSetMetaData md = rs.getMetaData();
		int columnCount = md.getColumnCount();
		int[] jdbcTypes = new int[columnCount];
		for (int i = 1; i <= columnCount; i++) {
			jdbcTypes[i - 1] = md.getColumnType(i);
			DataColumn column = new DataColumn(getDataTypeFromJdbcType(jdbcTypes[i - 1]));
			// The label reflects SQL aliases; it is trimmed so the later case-insensitive name
			// lookups match it.
			column.setColumnName(md.getColumnLabel(i).trim());
			column.setDataTypeName(md.getColumnTypeName(i));
			column.setPrecision(md.getPrecision(i));
			column.setScale(md.getScale(i));
			dt.getColumns().add(column);
		}

		while (rs.next()) {
			DataRow row = dt.newRow();
			try {
				for (int i = 1; i <= columnCount; i++) {
					// JDBC columns are numbered from 1, while the row and the type cache start at
					// 0, hence i - 1.
					row.setObject(i - 1, getValue(rs, i, jdbcTypes[i - 1]));
				}
			} catch (EcityException e) {
				// setObject's EcityException is rethrown as SQLException to keep this method's
				// signature.
				throw new SQLException(e.getMessage(), e);
			}
			dt.getEntityRows().add(row);
		}
	}

	private Object getValue(ResultSet rs, int index, int jdbcType) throws SQLException
	{
		switch (jdbcType) {
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			return rs.getBytes(index);
		case Types.CLOB:
		case Types.NCLOB:
			return rs.getString(index);
		default:
			return rs.getObject(index);
		}
	}

	/**
	 * java.sql.Types转为字段类型代码:
	 * 1字符串,3短整型,4整型,5长整型,6数值(numeric/decimal),7浮点,8日期,10日期时间,12二进制
	 */
	public static int getDataTypeFromJdbcType(int jdbcType)
	{
		// Unlisted types such as VARCHAR, CHAR, BOOLEAN and CLOB fall to the default 1; NUMERIC
		// maps to 6 and REAL to 7, and codes 2, 9 and 11 are never returned.
		switch (jdbcType) {
		case Types.TINYINT:
		case Types.SMALLINT:
			return 3;
		case Types.INTEGER:
			return 4;
		case Types.BIGINT:
			return 5;
		case Types.NUMERIC:
		case Types.DECIMAL:
			return 6;
		case Types.DOUBLE:
		case Types.FLOAT:
		case Types.REAL:
			return 7;
		case Types.DATE:
			return 8;
		case Types.TIMESTAMP:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			return 10;
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			return 12;
		default:
			return 1;
		}
	}
}
