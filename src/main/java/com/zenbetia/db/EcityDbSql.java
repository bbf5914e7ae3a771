/*
 * Runs stored-procedure calls, paged queries, date-literal formatting and a fixed catalogue of
 * column type names, all on connections borrowed from a pool through the base class. Each call
 * method follows the same path: borrow a connection with getConn, prepare a CallableStatement,
 * bind or register every parameter according to its declared type, execute, copy any output values
 * into plain objects, then close the statement and hand the connection back with closeConn. The
 * paging methods do no I/O themselves; they only rewrite the SQL text and delegate to executeSql
 * or executePreparedSql from the base class. The type catalogue is built on first use and the same
 * list is shared by every later caller.
 */
package com.zenbetia.db;

import com.zenbetia.datatable.DataTable;
import com.zenbetia.datatable.common.JdbcAdapter;
import com.zenbetia.define.enums.EnumDataType;
import com.zenbetia.define.structs.DB_TYPES;
import com.zenbetia.define.structs.PRODUCE_PARAM;
import com.zenbetia.define.structs.PRODUCE_RESULT;
import com.zenbetia.exception.EcityException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 针对Sql的Db实现
 */
public class EcityDbSql extends EcityDbBase  {

	/**
	 * The pool is handed to the base class, whose getConn and closeConn each call method below
	 * uses to borrow and return a connection.
	 */
	public EcityDbSql(ConnectionPool pool) {
		super(pool);
	}

	@Override
	public String executeCall(String function, String[] names, String[] types,	Object[] values, String retName) throws EcityException{
		String res = "";
		CallableStatement cstmt = null;
		Connection conn = getConn();
		try {
			// The leading ?= makes parameter 1 the function's return slot; function must already
			// carry its own argument list, such as name(?,?), because nothing is appended to it
			// here.
			String sql = "{?=call " + function +"}";
			cstmt = conn.prepareCall(sql);
			// 注册参数的类型
			cstmt.registerOutParameter(retName, java.sql.Types.VARCHAR);
			// names, types and values are walked in parallel by index, so types and values need at
			// least names.length entries. A type name outside the seven handled leaves that
			// parameter unbound. A value of the wrong class fails its cast with a
			// ClassCastException, and a null under int, double, float or long fails on unboxing;
			// neither is wrapped in EcityException.
			for(int i = 0 ; i < names.length ; i++){
				if(types[i].equalsIgnoreCase("string")){
					cstmt.setString(names[i], (String)values[i]);
				}else if(types[i].equalsIgnoreCase("int")){
					cstmt.setInt(names[i], (Integer)values[i]);
				}else if(types[i].equalsIgnoreCase("double")){
					cstmt.setDouble(names[i], (Double)values[i]);
				}else if(types[i].equalsIgnoreCase("float")){
					cstmt.setFloat(names[i], (Float)values[i]);
				}else if(types[i].equalsIgnoreCase("date")){
					cstmt.setDate(names[i], (java.sql.Date)values[i]);
				}else if(types[i].equalsIgnoreCase("long")){
					cstmt.setLong(names[i], (Long)values[i]);
				}else if(types[i].equalsIgnoreCase("byte")){
					cstmt.setBytes(names[i], (byte[])values[i]);
				}
			}
			
			cstmt.execute();
			// The return value is read by position 1, the ?= placeholder, and may be null when the
			// function returns SQL NULL.
			res = cstmt.getString(1);	
		} catch (SQLException e) {
			throw new EcityException(e);
		}finally{
			// The nested finally makes closeConn run even when closing the statement throws; an
			// exception thrown from this block replaces any exception already leaving the try
			// block.
			try{
				if(cstmt != null ) cstmt.close();
			}catch(SQLException e){
				throw new EcityException(e);
			}finally{
				closeConn(conn);
			}
		}
		return res;
	}

	@Override
	public void executeCallNoRet(String function, String[] names, String[] types, Object[] values) throws EcityException {
		CallableStatement cstmt = null;
		Connection conn = getConn();
		try {
			// Uses the same binding scheme as the method above but has no ?= return slot, so
			// nothing is registered or read back.
			String sql = "{call " + function +"}";
			cstmt = conn.prepareCall(sql);
			for(int i = 0 ; i < names.length ; i++){
				if(types[i].equalsIgnoreCase("string")){
					cstmt.setString(names[i], (String)values[i]);
				}else if(types[i].equalsIgnoreCase("int")){
					cstmt.setInt(names[i], (Integer)values[i]);
				}else if(types[i].equalsIgnoreCase("double")){
					cstmt.setDouble(names[i], (Double)values[i]);
				}else if(types[i].equalsIgnoreCase("float")){
					cstmt.setFloat(names[i], (Float)values[i]);
				}else if(types[i].equalsIgnoreCase("date")){
					cstmt.setDate(names[i], (java.sql.Date)values[i]);
				}else if(types[i].equalsIgnoreCase("long")){
					cstmt.setLong(names[i], (Long)values[i]);
				}else if(types[i].equalsIgnoreCase("byte")){
					cstmt.setBytes(names[i], (byte[])values[i]);
				}
			}
			
			cstmt.execute();
		} catch (SQLException e) {
			throw new EcityException(e);
		}finally{
			try{
				if(cstmt != null ) {
					cstmt.close();
				}
			}catch(SQLException e){
				throw new EcityException(e);
			}finally{
				closeConn(conn);
			}
		}
	}

	@Override
	public DataTable executePreparedSqlForPage(String strSql, String[] types, Object[] values, int pageNo, int pageSize) throws EcityException {
		String sql = "";
		// Rows are counted from zero: pageNo 3 with pageSize 10 gives iStart 20 and iEnd 30, which
		// selects the 21st through 30th rows; pageNo must be at least 1 for the range to make
		// sense.
		int iStart = (pageNo - 1) * pageSize;   
        int iEnd = pageNo * pageSize;   
        // The caller's query is wrapped twice: the inner level numbers rows with rownum and stops
        // at iEnd, and the outer level drops the first iStart, so the caller's own ORDER BY is
        // kept. The wrapper adds no placeholders, so types and values still bind to those inside
        // strSql.
        sql = "select * from(select rownum rn,t.* from(" + strSql + ")t where rownum <=" + iEnd + ")where rn>" + iStart;
		return executePreparedSql(sql, types, values);
	}

	@Override
	public DataTable executeSqlForPage(String strSql, int pageNo, int pageSize) throws EcityException {
		String sql = "";
		int iStart = (pageNo - 1) * pageSize;   
        int iEnd = pageNo * pageSize;
        // The split uses the first "select" and the first "from " found case-insensitively:
        // "SELECT a, b FROM t WHERE x=1" gives outFields "a, b" and where "t WHERE x=1". A field
        // list that itself contains "from " splits in the wrong place.
        String outFields = strSql.substring(strSql.toLowerCase().indexOf("select") + 6, strSql.toLowerCase().indexOf("from ")).trim();
        String where = strSql.substring(strSql.toLowerCase().indexOf("from ") + 5).trim();
		// TOP iEnd limits the inner read, and the constant tempcolumn gives row_number the ORDER
		// BY it requires without imposing any order, so numbering follows whatever order the inner
		// query returns. The outer filter then skips the first iStart rows. Returned rows carry
		// the extra tempcolumn and temprownumber columns.
		sql = "select * from ( select row_number()over(order by tempcolumn) temprownumber, * from (select top " + iEnd +" tempcolumn=0," + outFields + " from "+ where + ")t) tt where temprownumber > " + iStart;
		return executeSql(sql);
	}

	@Override
	public String formatDateValue(String value) throws EcityException{
		String strRet = "";
    	try{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			// Parsing and then reformatting normalizes the text, for example padding a
			// single-digit month to two digits. SimpleDateFormat is lenient by default, so an
			// out-of-range month rolls into the next year instead of failing. parse reads only
			// from the start, so any trailing time part is dropped.
			strRet = "'" + formatter.format(formatter.parse(value)) + "'";
    	}catch(Exception e){
    		// The underlying parse exception is not chained; only the offending value reaches the
    		// message.
    		throw new EcityException("构造日期类型属性值失败：" + value);
    	}
    	return strRet; 
	}

	@Override
	public String formatDatetimeValue(String value) throws EcityException{
		String strRet = "";
    	try{
			// Uses the same normalization as formatDateValue but with a time part; input that
			// lacks the time fields fails to parse and ends in the exception below.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			strRet = "'" + formatter.format(formatter.parse(value)) + "'";
    	}catch(Exception e){
    		throw new EcityException("构造日期类型属性值失败：" + value);
    	}
    	return strRet; 
	}
	
	@Override
	public List<PRODUCE_RESULT> executeCall(String function, List<PRODUCE_PARAM> listParam) throws EcityException {
		CallableStatement cstmt = null;
		Connection conn = getConn();
		JdbcAdapter jAdp = new JdbcAdapter();
		List<PRODUCE_RESULT> listResult = new ArrayList<PRODUCE_RESULT>();
		try {
			// This EcityException is not a SQLException, so it passes the catch unchanged, while
			// the finally still returns the connection borrowed above.
			if(listParam.size() < 1 ){
				throw new EcityException("传入参数为空");
			}
			String temp = "";
			// Builds one placeholder per list entry, IN and OUT alike: three parameters give
			// "{call f(?,?,?) }".
			for(int i = 0 ; i<listParam.size() - 1 ;i++){
				temp += "?,";
			}
			temp += "?";
			String sql = "{call " + function + "(" + temp + ") }";
			
			cstmt = conn.prepareCall(sql);
			for(int i = 0 ; i<listParam.size() ;i++){
				int	index = i+1;
				PRODUCE_PARAM objParam = listParam.get(i);
				// JDBC positions are 1-based, hence i+1. OUT parameters are only registered here,
				// and a type with no branch is not registered.
				if(objParam.getParamInOrOut() == PRODUCE_PARAM.EnumParamInOrOut.enumParam_OUT){
					if(objParam.getParamType() == EnumDataType.enumDATA_CHAR){
						cstmt.registerOutParameter(index, java.sql.Types.VARCHAR);
					}else if(objParam.getParamType() == EnumDataType.enumDATA_INT){
						cstmt.registerOutParameter(index, java.sql.Types.INTEGER);
					}else if(objParam.getParamType() == EnumDataType.enumDATA_DATE){
						cstmt.registerOutParameter(index, java.sql.Types.DATE);
					}else if(objParam.getParamType() == EnumDataType.enumDATA_DOUBLE){
						cstmt.registerOutParameter(index, java.sql.Types.DOUBLE);
					}else if(objParam.getParamType() == EnumDataType.enumDATA_FLOAT){
						cstmt.registerOutParameter(index, java.sql.Types.FLOAT);
					}else if(objParam.getParamType() == EnumDataType.enumDATA_BLOB){
						cstmt.registerOutParameter(index, java.sql.Types.BLOB);
					}else if(objParam.getParamType() == EnumDataType.enumDATA_LONG){
						cstmt.registerOutParameter(index, java.sql.Types.BIGINT);
					}else if(objParam.getParamType() == EnumDataType.enumDATA_BYTE){
						cstmt.registerOutParameter(index, java.sql.Types.BINARY);
					}else if(objParam.getParamType() == EnumDataType.enumDATA_CURSOR){
						// 游标类型（Oracle驱动的CURSOR类型值）
						cstmt.registerOutParameter(index, -10);
					}
				}else{
					// IN parameters are bound by declared type. A CURSOR marked IN has no branch
					// and stays unbound, and a value of the wrong class fails its cast outside the
					// SQLException catch.
					if(objParam.getParamType() == EnumDataType.enumDATA_CHAR){
						cstmt.setString(index, (String)objParam.getValue());
					}else if(objParam.getParamType() == EnumDataType.enumDATA_INT){
						cstmt.setInt(index, (Integer)objParam.getValue());
					}else if(objParam.getParamType() == EnumDataType.enumDATA_DATE){
						cstmt.setDate(index, (java.sql.Date)objParam.getValue());
					}else if(objParam.getParamType() == EnumDataType.enumDATA_DOUBLE){
						cstmt.setDouble(index, (Double)objParam.getValue());
					}else if(objParam.getParamType() == EnumDataType.enumDATA_FLOAT){
						cstmt.setFloat(index, (Float)objParam.getValue());
					}else if(objParam.getParamType() == EnumDataType.enumDATA_LONG){
						cstmt.setLong(index, (Long)objParam.getValue());
					}else if(objParam.getParamType() == EnumDataType.enumDATA_BYTE){
						cstmt.setBytes(index, (byte[])objParam.getValue());
					}else if(objParam.getParamType() == EnumDataType.enumDATA_BLOB){
						cstmt.setBlob(index, (java.sql.Blob)objParam.getValue());
					}
				}
			}
			cstmt.execute();
			
			// Output values can only be read after execute. Only OUT parameters produce entries,
			// in the same relative order as in listParam. Primitive getters such as getInt return
			// 0 for SQL NULL, so a null result is not distinguishable from zero.
			for(int i = 0 ; i<listParam.size() ;i++){
				int	index = i+1;
				PRODUCE_PARAM objParam = listParam.get(i);
				if(objParam.getParamInOrOut() == PRODUCE_PARAM.EnumParamInOrOut.enumParam_OUT){
					PRODUCE_RESULT result = new PRODUCE_RESULT();
					result.setParamName(objParam.getParamName());
					result.setParamType(objParam.getParamType());
					if(objParam.getParamType() == EnumDataType.enumDATA_CHAR){
						result.setResult(cstmt.getString(index));
					}else if(objParam.getParamType() == EnumDataType.enumDATA_INT){
						result.setResult(cstmt.getInt(index));
					}else if(objParam.getParamType() == EnumDataType.enumDATA_DATE){
						result.setResult(cstmt.getDate(index));
					}else if(objParam.getParamType() == EnumDataType.enumDATA_DOUBLE){
						result.setResult(cstmt.getDouble(index));
					}else if(objParam.getParamType() == EnumDataType.enumDATA_FLOAT){
						result.setResult(cstmt.getFloat(index));
					}else if(objParam.getParamType() == EnumDataType.enumDATA_BLOB){
						result.setResult(cstmt.getBlob(index));
					}else if(objParam.getParamType() == EnumDataType.enumDATA_LONG){
						result.setResult(cstmt.getLong(index));
					}else if(objParam.getParamType() == EnumDataType.enumDATA_BYTE){
						result.setResult(cstmt.getBytes(index));
					}else if(objParam.getParamType() == EnumDataType.enumDATA_CURSOR){
						DataTable dt = new DataTable();
						// The cursor is copied into a DataTable here because closing the statement
						// in finally also closes any ResultSet it produced.
						ResultSet rs = (ResultSet)cstmt.getObject(index);
						jAdp.fillDataTable(dt, rs);					
						result.setResult(dt);
					}
					listResult.add(result);
				}
			}
		} catch (SQLException e) {
			throw new EcityException(e);
		}finally{
			try{
				if(cstmt != null ) cstmt.close();
			}catch(SQLException e){
				throw new EcityException(e);
			}finally{
				closeConn(conn);
			}
		}
		return listResult;
	}

	@Override
	public List<PRODUCE_RESULT> executeCallRS(String function, List<PRODUCE_PARAM> listParam) throws EcityException {
		CallableStatement cstmt = null;
		Connection conn = getConn();
		JdbcAdapter jAdp = new JdbcAdapter();
		List<PRODUCE_RESULT> listResult = new ArrayList<PRODUCE_RESULT>();
		try {

			if(listParam.size() < 1 ){
				throw new EcityException("传入参数为空");
			}
			String temp = "";
			for(int i = 0 ; i<listParam.size() - 1 ;i++){
				temp += "?,";
			}
			temp += "?";
			String sql = "{call " + function + "(" + temp + ") }";
			cstmt = conn.prepareCall(sql);
			for(int i = 0 ; i<listParam.size() ;i++){
				int	index = i+1;
				PRODUCE_PARAM objParam = listParam.get(i);
				if(objParam.getParamInOrOut() == PRODUCE_PARAM.EnumParamInOrOut.enumParam_OUT){
					if(objParam.getParamType() == EnumDataType.enumDATA_CHAR){
						cstmt.registerOutParameter(index, java.sql.Types.VARCHAR);
					}else if(objParam.getParamType() == EnumDataType.enumDATA_INT){
						cstmt.registerOutParameter(index, java.sql.Types.INTEGER);
					}else if(objParam.getParamType() == EnumDataType.enumDATA_DATE){
						cstmt.registerOutParameter(index, java.sql.Types.DATE);
					}else if(objParam.getParamType() == EnumDataType.enumDATA_DOUBLE){
						cstmt.registerOutParameter(index, java.sql.Types.DOUBLE);
					}else if(objParam.getParamType() == EnumDataType.enumDATA_FLOAT){
						cstmt.registerOutParameter(index, java.sql.Types.FLOAT);
					}else if(objParam.getParamType() == EnumDataType.enumDATA_BLOB){
						cstmt.registerOutParameter(index, java.sql.Types.BLOB);
					}else if(objParam.getParamType() == EnumDataType.enumDATA_LONG){
						cstmt.registerOutParameter(index, java.sql.Types.BIGINT);
					}else if(objParam.getParamType() == EnumDataType.enumDATA_BYTE){
						cstmt.registerOutParameter(index, java.sql.Types.BINARY);
					}else if(objParam.getParamType() == EnumDataType.enumDATA_CURSOR){
						// 游标类型（Oracle驱动的CURSOR类型值）
						cstmt.registerOutParameter(index, -10);
					}
				}else{
					if(objParam.getParamType() == EnumDataType.enumDATA_CHAR){
						cstmt.setString(index, (String)objParam.getValue());
					}else if(objParam.getParamType() == EnumDataType.enumDATA_INT){
						cstmt.setInt(index, (Integer)objParam.getValue());
					}else if(objParam.getParamType() == EnumDataType.enumDATA_DATE){
						cstmt.setDate(index, (java.sql.Date)objParam.getValue());
					}else if(objParam.getParamType() == EnumDataType.enumDATA_DOUBLE){
						cstmt.setDouble(index, (Double)objParam.getValue());
					}else if(objParam.getParamType() == EnumDataType.enumDATA_FLOAT){
						cstmt.setFloat(index, (Float)objParam.getValue());
					}else if(objParam.getParamType() == EnumDataType.enumDATA_LONG){
						cstmt.setLong(index, (Long)objParam.getValue());
					}else if(objParam.getParamType() == EnumDataType.enumDATA_BYTE){
						cstmt.setBytes(index, (byte[])objParam.getValue());
					}else if(objParam.getParamType() == EnumDataType.enumDATA_BLOB){
						cstmt.setBlob(index, (java.sql.Blob)objParam.getValue());
					}
				}
			}
			// executeQuery expects the procedure to produce a result set; its rows are copied
			// before the OUT parameters are read.
			ResultSet rs = cstmt.executeQuery();
			DataTable dt = new DataTable();
			
			// This entry holds only the query's rows, with no parameter name or type set.
			PRODUCE_RESULT r = new PRODUCE_RESULT();
			jAdp.fillDataTable(dt, rs);					
			r.setResult(dt);

			for(int i = 0 ; i<listParam.size() ;i++){
				int	index = i+1;
				PRODUCE_PARAM objParam = listParam.get(i);
				if(objParam.getParamInOrOut() == PRODUCE_PARAM.EnumParamInOrOut.enumParam_OUT){
					PRODUCE_RESULT result = new PRODUCE_RESULT();
					result.setParamName(objParam.getParamName());
					result.setParamType(objParam.getParamType());
					if(objParam.getParamType() == EnumDataType.enumDATA_CHAR){
						result.setResult(cstmt.getString(index));
					}else if(objParam.getParamType() == EnumDataType.enumDATA_INT){
						result.setResult(cstmt.getInt(index));
					}else if(objParam.getParamType() == EnumDataType.enumDATA_DATE){
						result.setResult(cstmt.getDate(index));
					}else if(objParam.getParamType() == EnumDataType.enumDATA_DOUBLE){
						result.setResult(cstmt.getDouble(index));
					}else if(objParam.getParamType() == EnumDataType.enumDATA_FLOAT){
						result.setResult(cstmt.getFloat(index));
					}else if(objParam.getParamType() == EnumDataType.enumDATA_BLOB){
						result.setResult(cstmt.getBlob(index));
					}else if(objParam.getParamType() == EnumDataType.enumDATA_LONG){
						result.setResult(cstmt.getLong(index));
					}else if(objParam.getParamType() == EnumDataType.enumDATA_BYTE){
						result.setResult(cstmt.getBytes(index));
					}else if(objParam.getParamType() == EnumDataType.enumDATA_CURSOR){
						DataTable dt1 = new DataTable();
						ResultSet rs1 = (ResultSet)cstmt.getObject(index);
						jAdp.fillDataTable(dt1, rs1);					
						result.setResult(dt1);
					}
					listResult.add(result);
				}
			}
			// The query result is appended after all OUT results, so callers find it at the last
			// index of the returned list.
			listResult.add(r);
		} catch (SQLException e) {
			throw new EcityException(e);
		}finally{
			try{
				if(cstmt != null ) cstmt.close();
			}catch(SQLException e){
				throw new EcityException(e);
			}finally{
				closeConn(conn);
			}
		}
		return listResult;
	}

	/**
	 * 根据类型名称获取数据库类型对象
	 * @param dataTypeName
	 * @return
	 * @throws EcityException
	 */
	@Override
	public DB_TYPES getDbTypeByTypeName(String dataTypeName) throws EcityException {
    	// A linear, case-insensitive scan over the shared catalogue that stops at the first match.
    	List<DB_TYPES> dbtypes = getDbTypes();
		for(int i = 0; i < dbtypes.size() ; i++){
			if(dbtypes.get(i).name.equalsIgnoreCase(dataTypeName)){
				return dbtypes.get(i);
			}
		}
        // A name not in the catalogue yields null rather than an exception, so callers must check
        // the result.
        return null;
	}

	/**
	 * The catalogue cache: null until the first getDbTypes call, and written only inside that
	 * synchronized method.
	 */
	private List<DB_TYPES> _dbTypes = null;
	/**
	 * 获取数据库的类型
	 * @return
	 * @throws EcityException 
	 */
	@Override
	public synchronized List<DB_TYPES> getDbTypes() throws EcityException{
		// Synchronization keeps concurrent first calls from building the list twice. Every caller
		// gets the same list instance, so any change a caller makes to it is seen by all later
		// callers.
		if(_dbTypes == null){
			_dbTypes = new ArrayList<DB_TYPES>();
			_dbTypes.add(new DB_TYPES("image", 0, 0));
			_dbTypes.add(new DB_TYPES("text", 0, 0));
			_dbTypes.add(new DB_TYPES("uniqueidentifier", 0, 0));
			_dbTypes.add(new DB_TYPES("date", 0, 0));
			_dbTypes.add(new DB_TYPES("time", 7, 0));
			_dbTypes.add(new DB_TYPES("datetime2", 7, 0));
			_dbTypes.add(new DB_TYPES("datetimeoffset", 7, 0));
			_dbTypes.add(new DB_TYPES("tinyint", 0, 0));
			_dbTypes.add(new DB_TYPES("smallint", 0, 0));
			_dbTypes.add(new DB_TYPES("int", 0, 0));
			_dbTypes.add(new DB_TYPES("smalldatetime", 0, 0));
			_dbTypes.add(new DB_TYPES("real", 0, 0));
			_dbTypes.add(new DB_TYPES("money", 0, 0));
			_dbTypes.add(new DB_TYPES("datetime", 0, 0));
			_dbTypes.add(new DB_TYPES("float", 0, 0));
			_dbTypes.add(new DB_TYPES("sql_variant", 0, 0));
			_dbTypes.add(new DB_TYPES("ntext", 0, 0));
			_dbTypes.add(new DB_TYPES("bit", 0, 0));
			_dbTypes.add(new DB_TYPES("decimal", 18, 2));
			_dbTypes.add(new DB_TYPES("numeric", 18, 2));
			_dbTypes.add(new DB_TYPES("smallmoney", 0, 0));
			_dbTypes.add(new DB_TYPES("bigint", 0, 0));
			_dbTypes.add(new DB_TYPES("hierarchyid", 0, 0));
			_dbTypes.add(new DB_TYPES("geometry", 0, 0));
			_dbTypes.add(new DB_TYPES("geography", 0, 0));
			_dbTypes.add(new DB_TYPES("varbinary", 50, 0));
			_dbTypes.add(new DB_TYPES("varchar", 50, 0));
			_dbTypes.add(new DB_TYPES("binary", 50, 0));
			_dbTypes.add(new DB_TYPES("char", 10, 0));
			_dbTypes.add(new DB_TYPES("timestamp", 0, 0));
			_dbTypes.add(new DB_TYPES("nvarchar", 50, 0));
			_dbTypes.add(new DB_TYPES("nchar", 10, 0));
			_dbTypes.add(new DB_TYPES("xml", 0, 0));
		}
		return _dbTypes;
	}
}
