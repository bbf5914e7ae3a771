/*
 * SQLite implementation of the vendor-specific operations: paging with LIMIT/OFFSET, and date
 * values written as plain quoted strings, because SQLite has no date type of its own.
 */
package com.zenbetia.db;

import com.zenbetia.datatable.DataTable;
import com.zenbetia.define.structs.PRODUCE_PARAM;
import com.zenbetia.define.structs.PRODUCE_RESULT;
import com.zenbetia.exception.EcityException;

import java.text.SimpleDateFormat;
import java.util.List;

public class EcityDbSQLite extends EcityDbBase {

	public EcityDbSQLite(ConnectionPool pool) {
		super(pool);
	}

	/**
	 * 调用存储函数非查询类型（可以带Out类型参数）
	 * @param function 函数名
	 * @param listParam 参数列表
	 * @return 返回集合（Out类型参数）
	 */	
	@Override
	public List<PRODUCE_RESULT> executeCall(String function, List<PRODUCE_PARAM> listParam)throws EcityException {
		return null;
	}

	/**
	 * 调用存储函数非查询类型（不带Out类型参数）
	 * @param function 函数名      
	 * @param names 参数名称
	 * @param types 参数类型
	 * @param values 参数的值
	 * @param retName 返回参数名称  
	 * @return 返回存储函数的Out参数
	 */
	@Override
	public String executeCall(String function, String[] names, String[] types,
			Object[] values, String retName)throws EcityException {
		return null;
	}

	@Override
	public void executeCallNoRet(String function, String[] names,
			String[] types, Object[] values)throws EcityException {

	}

	@Override
	public DataTable executePreparedSqlForPage(String strSql,String[] types,Object[] values, int pageNo,int pageSize)throws EcityException {
		// Page 2 with a page size of 25 gives ' limit 25 offset 25', which returns rows 26 to 50.
		// The clause goes at the very end of strSql.
		int iStart = (pageNo-1)*pageSize;
		strSql = strSql + " limit " + pageSize + " offset " + iStart;
		return this.executePreparedSql(strSql, types, values);
	}

	@Override
	public DataTable executeSqlForPage(String strSql, int pageNo, int pageSize) throws EcityException{
		String sql = "";
		int iStart = (pageNo-1)*pageSize;
		
		// Uses the same arithmetic, but runs without bind values.
		sql = strSql + " limit " + pageSize + " offset " + iStart;
		return this.executeSql(sql);
	}

	/**
	 * 格式化处理日期类型属性值
	 * @param value 日期值（yyyy-MM-dd）
	 * @return 日期值格式化输出（如'2012-02-02'）
	 */	
	@Override
	public String formatDateValue(String value) throws EcityException{
		String strRet ="";
		try
		{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			// Parsing first rejects text that is not a date and pads short fields, so '2012-2-3'
			// is stored as the string '2012-02-03'.
			strRet = "'" + formatter.format(formatter.parse(value)) + "'";
		}
		catch(Exception e)
		{
			throw new EcityException("构造日期类型属性值失败：" + value);
		}	
		return strRet;
	}
	
	/**
	 * 格式化处理日期时间类型属性值
	 * @param value 日期值（yyyy-MM-dd HH:mm:ss）
	 * @return 日期值格式化输出（如'2012-02-02 00:00:00'） 
	 */	
	@Override
	public String formatDatetimeValue(String value) throws EcityException{
		String strRet ="";
		try
		{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Handles the value the same way but with a time part; e.g. '2012-02-02 9:05:00'
			// becomes '2012-02-02 09:05:00'.
			strRet = "'" + formatter.format(formatter.parse(value)) + "'";
		}
		catch(Exception e)
		{
			throw new EcityException("构造日期类型属性值失败：" + value);
		}	
		return strRet;
	}

	@Override
	public List<PRODUCE_RESULT> executeCallRS(String function,
			List<PRODUCE_PARAM> listParam)throws EcityException {
		return null;
	}
	
}
