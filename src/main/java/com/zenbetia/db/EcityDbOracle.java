/*
 * Oracle implementation of the EcityDbBase operations that need vendor-specific SQL: calling
 * stored procedures through a JDBC CallableStatement, wrapping queries for ROWNUM paging, and
 * turning date strings into TO_DATE literals. Each call method takes its own connection from
 * getConn and hands it back through closeConn in a nested finally, so the connection is released
 * even when closing the statement fails. The paging methods only rewrite the SQL text and pass it
 * to the inherited executeSql or executePreparedSql. In the call methods, a SQLException is
 * wrapped in EcityException.
 */
package com.zenbetia.db;

import com.zenbetia.datatable.DataTable;
import com.zenbetia.datatable.common.JdbcAdapter;
import com.zenbetia.define.enums.EnumDataType;
import com.zenbetia.define.structs.PRODUCE_PARAM;
import com.zenbetia.define.structs.PRODUCE_RESULT;
import com.zenbetia.exception.EcityException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class EcityDbOracle extends EcityDbBase {

	public EcityDbOracle(ConnectionPool pool) {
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
		// The statement is created inside the try, so it starts null and the finally closes it
		// only if prepareCall got that far.
		CallableStatement cstmt = null;
		Connection conn = getConn();
		// Used only for OUT cursor parameters, to copy a ResultSet into a DataTable.
		JdbcAdapter jAdp = new JdbcAdapter();
		List<PRODUCE_RESULT> listResult = new ArrayList<PRODUCE_RESULT>();
		try{
			// An empty list is rejected before any statement is built; otherwise the loop below
			// would still emit a lone '?' for a call that takes no arguments.
			if (listParam.size() < 1){
				throw new EcityException("传入参数为空");
			}
			// Builds one placeholder per parameter: n-1 copies of '?,' followed by a final '?'.
			// For example, three parameters give '{call f(?,?,?) }'.
			String temp = "";
			for (int i=0; i<listParam.size()-1; i++){
				temp += "?,";
			}
			temp += "?";
			String sql = "{call "+function+"("+temp+") }";
			cstmt = conn.prepareCall(sql);
			// JDBC parameter indexes start at 1, so list entry i is bound to index i+1, and the
			// list order must match the procedure's parameter order.
			for(int i=0; i <listParam.size(); i++){
				int index = i+1;
				PRODUCE_PARAM objParam = listParam.get(i);
				// OUT parameters are only registered here and are read back after execute; their
				// value field is not used.
				if (objParam.getParamInOrOut() == PRODUCE_PARAM.EnumParamInOrOut.enumParam_OUT){
					//输出类型参数进行设置
					if (objParam.getParamType() == EnumDataType.enumDATA_CHAR){
						cstmt.registerOutParameter(index,java.sql.Types.VARCHAR);
					}
					else if (objParam.getParamType() == EnumDataType.enumDATA_INT){
						cstmt.registerOutParameter(index,java.sql.Types.INTEGER);
					}
					else if (objParam.getParamType() == EnumDataType.enumDATA_DATE){
						cstmt.registerOutParameter(index,java.sql.Types.DATE);
					}
					else if (objParam.getParamType() == EnumDataType.enumDATA_DOUBLE){
						cstmt.registerOutParameter(index,java.sql.Types.DOUBLE);
					}
					else if (objParam.getParamType() == EnumDataType.enumDATA_FLOAT){
						cstmt.registerOutParameter(index,java.sql.Types.FLOAT);
					}
					else if (objParam.getParamType() == EnumDataType.enumDATA_BLOB){
						cstmt.registerOutParameter(index,java.sql.Types.BLOB);
					}
					else if (objParam.getParamType() == EnumDataType.enumDATA_LONG){
						cstmt.registerOutParameter(index,java.sql.Types.BIGINT);
					}
					else if (objParam.getParamType() == EnumDataType.enumDATA_BYTE){
						cstmt.registerOutParameter(index,java.sql.Types.BINARY);
					}
					else if (objParam.getParamType() == EnumDataType.enumDATA_CURSOR){
						// Ref cursors are registered with the Oracle driver's own type code; the
						// cursor comes back as a ResultSet through getObject below.
						cstmt.registerOutParameter(index,oracle.jdbc.OracleTypes.CURSOR);
					}
				}
				else {
					//输入参数
					if (objParam.getParamType() == EnumDataType.enumDATA_CHAR){
						// Each input value is cast to the Java type that matches its declared
						// enum, so a value of another class raises ClassCastException. That
						// exception is not a SQLException, so it leaves this method unwrapped,
						// although the finally still closes the statement and connection.
						cstmt.setString(index,(String)objParam.getValue());
					}
					else if (objParam.getParamType() == EnumDataType.enumDATA_INT){
						cstmt.setInt(index,(Integer)objParam.getValue());
					}
					else if (objParam.getParamType() == EnumDataType.enumDATA_DATE){
						cstmt.setDate(index,(Date)objParam.getValue());
					}
					else if (objParam.getParamType() == EnumDataType.enumDATA_DOUBLE){
						cstmt.setDouble(index,(Double)objParam.getValue());
					}
					else if (objParam.getParamType() == EnumDataType.enumDATA_FLOAT){
						cstmt.setFloat(index,(Float)objParam.getValue());
					}
					else if (objParam.getParamType() == EnumDataType.enumDATA_LONG){
						cstmt.setLong(index,(Long)objParam.getValue());
					}
					else if (objParam.getParamType() == EnumDataType.enumDATA_BYTE){
						cstmt.setBytes(index,(byte[])objParam.getValue());
					}
					else if (objParam.getParamType() == EnumDataType.enumDATA_BLOB){
						cstmt.setBlob(index,(java.sql.Blob)objParam.getValue());
					}
				}
			}
			// Every parameter must be bound or registered before execute, and OUT values can only
			// be read after it.
			cstmt.execute();
			//遍历参数集合，获取out参数值
			for(int i=0; i <listParam.size(); i++){
				int index = i+1;
				PRODUCE_PARAM objParam = listParam.get(i);
				if (objParam.getParamInOrOut() == PRODUCE_PARAM.EnumParamInOrOut.enumParam_OUT){
					PRODUCE_RESULT result = new PRODUCE_RESULT();
					result.setParamName(objParam.getParamName());
					result.setParamType(objParam.getParamType());
					if (objParam.getParamType() == EnumDataType.enumDATA_CHAR){
						result.setResult(cstmt.getString(index));
					}
					else if (objParam.getParamType() == EnumDataType.enumDATA_INT){
						// getInt, getDouble, getFloat and getLong return 0 for a SQL NULL, so a
						// null OUT value reads the same as zero here.
						result.setResult(cstmt.getInt(index));
					}
					else if (objParam.getParamType() == EnumDataType.enumDATA_DATE){
						result.setResult(cstmt.getDate(index));
					}
					else if (objParam.getParamType() == EnumDataType.enumDATA_DOUBLE){
						result.setResult(cstmt.getDouble(index));
					}
					else if (objParam.getParamType() == EnumDataType.enumDATA_FLOAT){
						result.setResult(cstmt.getFloat(index));
					}
					else if (objParam.getParamType() == EnumDataType.enumDATA_BLOB){
						result.setResult(cstmt.getBlob(index));
					}
					else if (objParam.getParamType() == EnumDataType.enumDATA_LONG){
						result.setResult(cstmt.getLong(index));
					}
					else if (objParam.getParamType() == EnumDataType.enumDATA_BYTE){
						result.setResult(cstmt.getBytes(index));
					}
					else if (objParam.getParamType() == EnumDataType.enumDATA_CURSOR){
						// The cursor rows are copied into a DataTable now, before the finally
						// closes the statement, because closing a statement also closes its
						// ResultSets.
						DataTable dt = new DataTable();
						ResultSet rs = (ResultSet)cstmt.getObject(index);
						jAdp.fillDataTable(dt,rs);
						result.setResult(dt);
					}
					listResult.add(result);
				}
			}
		}
		catch(SQLException e)
		{
			throw new EcityException(e);
		}
		finally
		{
			try {
				if (cstmt != null)
					cstmt.close();
			}
			catch (SQLException e)
			{
				throw new EcityException(e);
			}
			finally
			{
				// Runs whether or not close succeeded, so the pooled connection is always handed
				// back.
				closeConn(conn);
			}
		}
		return listResult;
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
		String res = "";
		CallableStatement cstmt = null;
		Connection conn = getConn();
		try {
			// The function name is inserted as it is, so any argument list must already be written
			// into it, e.g. 'f(?,?)'. Parameters are then bound by name, not by position.
			String sql = "{?=call "+function+"}";
			cstmt = conn.prepareCall(sql);
			// The return slot is registered as VARCHAR under the name retName, so the function's
			// result is read back as text.
			cstmt.registerOutParameter(retName,java.sql.Types.VARCHAR);
			// names, types and values are parallel arrays indexed together, so types and values
			// must be at least as long as names. Type strings are matched ignoring case, and a
			// type outside the seven listed binds nothing.
			for(int i=0; i <names.length; i++){
				if (types[i].equalsIgnoreCase("string")) 
					cstmt.setString(names[i],(String)values[i]);
				else if (types[i].equalsIgnoreCase("int")) 
					cstmt.setInt(names[i],(Integer)values[i]);
				else if (types[i].equalsIgnoreCase("double")) 
					cstmt.setDouble(names[i],(Double)values[i]);
				else if (types[i].equalsIgnoreCase("float")) 
					cstmt.setFloat(names[i],(Float)values[i]);
				else if (types[i].equalsIgnoreCase("date")) 
					cstmt.setDate(names[i],(java.sql.Date)values[i]);
				else if (types[i].equalsIgnoreCase("long")) 
					cstmt.setLong(names[i],(Long)values[i]);
				else if (types[i].equalsIgnoreCase("byte")) 
					cstmt.setBytes(names[i],(byte[])values[i]);
			}
			cstmt.execute();
			// The result is read from position 1, which is the leading '?=' slot in the call text.
			res = cstmt.getString(1);
		}
		catch(SQLException e)
		{
			throw new EcityException(e);
		}
		finally
		{
			try {
				if (cstmt != null)
					cstmt.close();
			}
			catch (SQLException e)
			{
				throw new EcityException(e);
			}
			finally
			{
				closeConn(conn);
			}
		}
		// Starts as an empty string but ends up holding whatever getString returned, including
		// null for a SQL NULL.
		return res;
	}
	/**
	 * 调用存储函数非查询类型（无返回参数）
	 * @param function 函数名      
	 * @param names 参数名称
	 * @param types 参数类型
	 * @param values 参数的值
	 */
	@Override
	public void executeCallNoRet(String function, String[] names, String[] types, 
			Object[] values)throws EcityException {
		CallableStatement cstmt = null;
		Connection conn = getConn();
		try {
			// Follows the same naming and binding rules as the variant above, but the call text
			// has no '?=' slot, so nothing is registered or read after execute.
			String sql = "{call "+function+"}";
			cstmt = conn.prepareCall(sql);
			for(int i=0; i <names.length; i++){
				if (types[i].equalsIgnoreCase("string")) 
					cstmt.setString(names[i],(String)values[i]);
				else if (types[i].equalsIgnoreCase("int")) 
					cstmt.setInt(names[i],(Integer)values[i]);
				else if (types[i].equalsIgnoreCase("double")) 
					cstmt.setDouble(names[i],(Double)values[i]);
				else if (types[i].equalsIgnoreCase("float")) 
					cstmt.setFloat(names[i],(Float)values[i]);
				else if (types[i].equalsIgnoreCase("date")) 
					cstmt.setDate(names[i],(java.sql.Date)values[i]);
				else if (types[i].equalsIgnoreCase("long")) 
					cstmt.setLong(names[i],(Long)values[i]);
				else if (types[i].equalsIgnoreCase("byte")) 
					cstmt.setBytes(names[i],(byte[])values[i]);
			}
			cstmt.execute();
		}
		catch(SQLException e)
		{
			throw new EcityException(e);
		}
		finally
		{
			try {
				if (cstmt != null)
					cstmt.close();
			}
			catch (SQLException e)
			{
				throw new EcityException(e);
			}
			finally
			{
				closeConn(conn);
			}
		}
	}

	/**
	 * 执行Sql语句带参数列表，进行分页查询
	 * @param strSql Sql文本
	 * @param types 参数类型
	 * @param values 参数的值
	 * @param pageNo 页面索引，从1开始
	 * @param pageSize 页面大小
	 * @return 返回查询结果datatable对象
	 */	
	@Override
	public DataTable executePreparedSqlForPage(String strSql,String[] types,Object[] values, int pageNo,int pageSize)throws EcityException{
		String sql = "";
		// pageNo starts at 1: page 3 with a page size of 10 gives iStart 20 and iEnd 30, which
		// selects rows 21 to 30.
		int iStart = (pageNo-1)*pageSize;
		int iEnd = pageNo*pageSize;
		
		// ROWNUM is numbered as rows pass the filter, so 'rownum > 20' on its own would match
		// nothing. The inner query therefore caps the rows at iEnd and exposes rownum as rn, and
		// the outer query drops the first iStart rows. The rn column is returned as the first
		// column of the result.
		sql = "select * from(select rownum rn,t.* from("+strSql+")t where rownum <="+iEnd+")where rn>"+iStart;
		return this.executePreparedSql(sql, types, values);
	}

	/**
	 * 执行sql语句，显示查询结果,进行分页查询
	 * @param strSql Sql文本
	 * @param pageNo 页面索引，从1开始
	 * @param pageSize 页面大小
	 * @return 返回查询结果datatable对象
	 */	
	@Override
	public DataTable executeSqlForPage(String strSql, int pageNo, int pageSize) throws EcityException{
		String sql = "";
		// Uses the same window arithmetic and nesting as executePreparedSqlForPage, but runs
		// without bind values.
		int iStart = (pageNo-1)*pageSize;
		int iEnd = pageNo*pageSize;
		
		sql = "select * from(select rownum rn,t.* from("+strSql+")t where rownum <="+iEnd+")where rn>"+iStart;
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
			// Parsing and then formatting normalises the text. The default lenient parser reads
			// '2012-2-3' as 2012-02-03 and rolls '2012-02-30' over to 2012-03-01, and any text
			// after the date, such as a time, is ignored.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			strRet = "TO_DATE('"+formatter.format(formatter.parse(value))+"','YYYY-MM-DD')";
		}
		catch(Exception e)
		{
			// Any parse failure, including a null value, is reported together with the original
			// input text.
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
			// The output uses HH24 so that Oracle reads the 24-hour HH from the Java pattern; e.g.
			// '2012-02-02 13:05:00' becomes TO_DATE('2012-02-02 13:05:00','YYYY-MM-DD
			// HH24:MI:SS').
			strRet = "TO_DATE('"+formatter.format(formatter.parse(value))+"','YYYY-MM-DD HH24:MI:SS')";
		}
		catch(Exception e)
		{
			throw new EcityException("构造日期类型属性值失败：" + value);
		}	
		return strRet;
	}	
	@Override
	public byte[] executeSqlPic(String sql, String param)
			throws EcityException {
		return null;
	}
	@Override
	public List<PRODUCE_RESULT> executeCallRS(String function,
			List<PRODUCE_PARAM> listParam)throws EcityException {
		return null;
	}

}
