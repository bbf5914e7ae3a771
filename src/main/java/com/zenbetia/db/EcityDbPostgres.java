/*
 * PostgreSQL implementation of the same vendor-specific operations: paging with LIMIT/OFFSET, date
 * literals built with TO_DATE and TO_TIMESTAMP, and a fixed, lazily built list of column type
 * names used for type lookups. Transactions switch the driver to autosave, so a failing statement
 * inside a transaction does not abort the rest of it.
 */
package com.zenbetia.db;

import com.zenbetia.datatable.DataTable;
import com.zenbetia.define.structs.DB_TYPES;
import com.zenbetia.define.structs.PRODUCE_PARAM;
import com.zenbetia.define.structs.PRODUCE_RESULT;
import com.zenbetia.exception.EcityException;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.postgresql.PGConnection;
import org.postgresql.jdbc.AutoSave;

public class EcityDbPostgres extends EcityDbBase {

	public EcityDbPostgres(ConnectionPool pool) {
		super(pool);
	}

	/**
	 * 启动事务。PostgreSQL事务中一句失败则整个事务中止, 而本产品在事务中用失败的查询探测字段是否存在:
	 * 每句前自动设保存点, 失败时只回滚该句(同SQL Server、Oracle)
	 */
	@Override
	public void beginTransaction() throws EcityException {
		// The base class must open the transaction first; autosave is then set on the inherited
		// m_conn through the PostgreSQL driver interface, reached with unwrap.
		super.beginTransaction();
		try {
			m_conn.unwrap(PGConnection.class).setAutosave(AutoSave.ALWAYS);
		} catch (SQLException e) {
			// If the driver setting fails, the transaction that was just opened is rolled back
			// before the error is raised, and only the driver's message is kept.
			rollbackTransaction();
			throw new EcityException("启动事务失败:" + e.getMessage());
		}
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
		// Page 3 with a page size of 10 appends ' limit 10 offset 20', which returns rows 21 to
		// 30. The clause is added at the very end, so strSql must not already end with its own
		// LIMIT, OFFSET or a semicolon.
		int iStart = (pageNo-1)*pageSize;
		strSql = strSql + " limit " + pageSize + " offset " + iStart;
		return this.executePreparedSql(strSql, types, values);
	}

	@Override
	public DataTable executeSqlForPage(String strSql, int pageNo, int pageSize) throws EcityException{
		String sql = "";
		int iStart = (pageNo-1)*pageSize;
		
		// Uses the same arithmetic as executePreparedSqlForPage, but runs without bind values.
		sql = strSql + " limit " + pageSize + " offset " + iStart;
		return this.executeSql(sql);
	}

	/**
	 * 格式化处理日期类型属性值
	 * @param value 日期值（yyyy-MM-dd）
	 * @return 日期值格式化输出（如oracle: TO_DATE('2012-02-02','YYYY-MM-DD')）
	 */	
	@Override
	public String formatDateValue(String value) throws EcityException{
		String strRet ="";
		try
		{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			// PostgreSQL's TO_DATE yields a date with no time part, which is all that a yyyy-MM-dd
			// value carries.
			strRet = "TO_DATE('"+formatter.format(formatter.parse(value))+"','YYYY-MM-DD')";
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
	 * @return 日期值格式化输出（如oracle: TO_DATE('2012-02-02 00:00:00','YYYY-MM-DD HH24:MI:SS')） 
	 */	
	@Override
	public String formatDatetimeValue(String value) throws EcityException{
		String strRet ="";
		try
		{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// TO_TIMESTAMP is used here instead of TO_DATE so that the time of day survives; the
			// value is first normalised by parsing and reformatting it.
			strRet = "TO_TIMESTAMP('"+formatter.format(formatter.parse(value))+"','YYYY-MM-DD HH24:MI:SS')";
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

	@Override
	public DB_TYPES getDbTypeByTypeName(String dataTypeName) throws EcityException {
		// A linear, case-insensitive search of the cached list that returns the first match, or
		// null when no name matches; e.g. 'INT4' finds the int4 entry.
		List<DB_TYPES> dbtypes = getDbTypes();
		for(int i = 0; i < dbtypes.size() ; i++){
			if(dbtypes.get(i).name.equalsIgnoreCase(dataTypeName)){
				return dbtypes.get(i);
			}
		}
		return null;
	}

	/**
	 * Built once on the first getDbTypes call and shared after that.
	 */
	private List<DB_TYPES> _dbTypes = null;
	/**
	 * 获取数据库的类型(含JDBC报告的类型名, 如int4、bpchar)
	 * @return
	 * @throws EcityException 
	 */
	@Override
	public synchronized List<DB_TYPES> getDbTypes() throws EcityException{
		// synchronized keeps two first callers from building the list twice. The same list object
		// is returned every time, so a caller that changes it also changes every later lookup.
		if(_dbTypes == null){
			_dbTypes = new ArrayList<DB_TYPES>();
			_dbTypes.add(new DB_TYPES("smallint", 0, 0));
			_dbTypes.add(new DB_TYPES("int2", 0, 0));
			_dbTypes.add(new DB_TYPES("integer", 0, 0));
			_dbTypes.add(new DB_TYPES("int", 0, 0));
			_dbTypes.add(new DB_TYPES("int4", 0, 0));
			_dbTypes.add(new DB_TYPES("bigint", 0, 0));
			_dbTypes.add(new DB_TYPES("int8", 0, 0));
			_dbTypes.add(new DB_TYPES("real", 0, 0));
			_dbTypes.add(new DB_TYPES("float4", 0, 0));
			_dbTypes.add(new DB_TYPES("double precision", 0, 0));
			_dbTypes.add(new DB_TYPES("float8", 0, 0));
			_dbTypes.add(new DB_TYPES("numeric", 18, 2));
			_dbTypes.add(new DB_TYPES("decimal", 18, 2));
			_dbTypes.add(new DB_TYPES("boolean", 0, 0));
			_dbTypes.add(new DB_TYPES("bool", 0, 0));
			_dbTypes.add(new DB_TYPES("varchar", 50, 0));
			_dbTypes.add(new DB_TYPES("char", 10, 0));
			_dbTypes.add(new DB_TYPES("bpchar", 10, 0));
			_dbTypes.add(new DB_TYPES("text", 0, 0));
			_dbTypes.add(new DB_TYPES("date", 0, 0));
			_dbTypes.add(new DB_TYPES("time", 0, 0));
			_dbTypes.add(new DB_TYPES("timestamp", 0, 0));
			_dbTypes.add(new DB_TYPES("timestamptz", 0, 0));
			_dbTypes.add(new DB_TYPES("bytea", 0, 0));
			_dbTypes.add(new DB_TYPES("uuid", 0, 0));
			_dbTypes.add(new DB_TYPES("geometry", 0, 0));
		}
		return _dbTypes;
	}

}
