/*
 * Runs SQL through JDBC connections borrowed from a ConnectionPool and returns row counts,
 * DataTable objects filled by JdbcAdapter, open result sets, BLOBs, byte arrays and schema
 * metadata. Every data method gets its connection from getConn and releases it through closeConn,
 * and both consult the transaction depth m_dbCnt. At depth zero each call borrows and returns its
 * own connection. While a transaction is open, every call shares m_conn and nothing goes back to
 * the pool until the outermost commit or rollback, so beginTransaction must be balanced by
 * commitTransaction or rollbackTransaction. executeSqlRs keeps its statement and result set in
 * fields until close is called.
 */
package com.zenbetia.db;

import com.zenbetia.datatable.DataColumn;
import com.zenbetia.datatable.DataColumnCollection;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.datatable.common.JdbcAdapter;
import com.zenbetia.define.structs.DB_INFO;
import com.zenbetia.define.structs.DB_TYPES;
import com.zenbetia.define.structs.PRODUCE_PARAM;
import com.zenbetia.define.structs.PRODUCE_RESULT;
import com.zenbetia.exception.EcityException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import oracle.sql.BLOB;

/// <summary>
/// 数据库操作基类
/// </summary>
public class EcityDbBase implements IECityDb {

	protected ConnectionPool m_pool = null; // 数据库连接池
	protected Connection m_conn = null; // 连接
	protected int m_dbCnt = 0; // 用于跟踪事务的数量
	protected DB_INFO m_dbInfo = null; // 数据库连接信息
	/**
	 * Statement and result set left open by executeSqlRs; close releases both and then hands
	 * m_conn to closeConn.
	 */
	protected Statement m_stat = null;
	protected ResultSet m_rs = null;

	/**
	 * The pool may be shared with other instances that EcityDbFactory built for the same url and
	 * user.
	 */
	public EcityDbBase(ConnectionPool pool) {
		m_pool = pool;
	}

	/// <summary>
	/// 启动事务
	/// </summary>
	public void beginTransaction() throws EcityException {
		// Only the outermost call borrows a connection and turns off auto-commit; nested calls
		// just raise the depth, e.g. two begins leave m_dbCnt at 2 on one connection.
		try {
			if (m_dbCnt == 0) {
				m_conn = m_pool.getConnection();
				m_conn.setAutoCommit(false);
			}
			m_dbCnt++;
		} catch (SQLException e) {
			// setAutoCommit failed before the depth was raised, so the connection goes back to the
			// pool and a failed begin needs no matching commit or rollback.
			m_pool.returnConnection(m_conn);
			m_conn = null;
			throw new EcityException("启动事务失败:" + e.getMessage());
		}
	}

	/// <summary>
	/// 提交事务
	/// </summary>
	public void commitTransaction() throws EcityException {
		try {
			// Each commit lowers the depth; only the call that reaches zero commits and returns
			// the connection, e.g. begin, begin, commit, commit commits once, on the last call.
			m_dbCnt--;
			if (m_dbCnt == 0) {
				m_conn.commit();
				m_pool.returnConnection(m_conn);
				m_conn = null;
			}
		} catch (SQLException e) {
			// A failed commit still hands the connection back and clears m_conn; the depth has
			// already been lowered.
			m_pool.returnConnection(m_conn);
			m_conn = null;
			throw new EcityException("提交事务失败:" + e.getMessage());
		}
	}

	/// <summary>
	/// 执行SQL的增、删、改语句
	/// </summary>
	/// <param name="strSql">要执行的SQL</param>
	/// <returns>变化的行数</returns>
	public int executeSqlNoQuery(String strSql) throws EcityException {
		int lines = 0;
		Statement stat = null;
		// Inside a transaction this is the shared m_conn, so the update joins the transaction and
		// is not committed here.
		Connection conn = getConn();
		try {
			stat = conn.createStatement();
			lines = stat.executeUpdate(strSql);
		} catch (SQLException e) {
			throw new EcityException(e);
		} finally {
			// The nested finally returns the connection even when closing the statement throws.
			try {
				if (stat != null) {
					stat.close();
				}
			} catch (SQLException e) {
				throw new EcityException("statement关闭失败");
			} finally {
				closeConn(conn);
			}
		}
		return lines;
	}

	/// <summary>
	/// 执行SQL的查询语句，返回ResultSet对象
	/// </summary>
	/// <param name="sql">要执行的SQL</param>
	/// <returns>ResultSet对象</returns>

	public ResultSet executeSqlRs(String sql) throws EcityException {
		// m_stat and m_rs hold only one open query at a time, so an earlier result set is released
		// before a new one is opened.
		if (m_rs != null) {
			close(); // 上一次查询未关闭时先释放它的连接
		}
		// Inside a transaction getConn returns m_conn itself; outside one, m_conn now holds a
		// borrowed connection until close returns it.
		m_conn = getConn();
		try {
			m_stat = m_conn.createStatement();
			m_rs = m_stat.executeQuery(sql);
		} catch (SQLException e) {
			// close releases whatever was opened, including the connection, before the error is
			// rethrown.
			close();
			throw new EcityException(e);
		}
		// The result set stays open; the caller must call close to release the statement and
		// connection.
		return m_rs;
	}

	/// <summary>
	/// 执行SQL的查询语句，返回DataTable对象
	/// </summary>
	/// <param name="strSql">要执行的SQL</param>
	/// <returns>DataTable对象</returns>

	public DataTable executeSql(String strSql) throws EcityException {

		ResultSet rs = null;
		Statement stat = null;
		JdbcAdapter jAdp = new JdbcAdapter();
		DataTable dt = new DataTable();
		// The table is filled while the result set is open; the finally block then closes the
		// result set, the statement and the connection, in that order.
		Connection conn = getConn();
		try {
			stat = conn.createStatement();
			rs = stat.executeQuery(strSql);
			jAdp.fillDataTable(dt, rs);
		} catch (SQLException e) {
			throw new EcityException(e);
		} catch (Exception ex) {
			throw new EcityException(ex);
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (stat != null) {
					stat.close();
					stat = null;
				}
			} catch (SQLException ex) {
				throw new EcityException(ex);
			} finally {
				closeConn(conn);
			}
		}
		return dt;
	}
	
	public BLOB executeSqlBlob(String strSql) throws EcityException {

		ResultSet rs = null;
		Statement stat = null;
		Connection conn = getConn();
		BLOB blob = null;
		try {
			stat = conn.createStatement();
			rs = stat.executeQuery(strSql);
			// Only column 1 of the first row is read and cast to the Oracle BLOB type; a query
			// with no rows gives null.
			if(rs.next()){
				blob = (BLOB)rs.getBlob(1);
			}
		} catch (SQLException e) {
			throw new EcityException(e);
		} catch (Exception ex) {
			throw new EcityException(ex);
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (stat != null) {
					stat.close();
					stat = null;
				}
			} catch (SQLException ex) {
				throw new EcityException(ex);
			} finally {
				closeConn(conn);
			}
		}
		return blob;
	}

	/// <summary>
	/// 分页查询（未实现）
	/// </summary>

	public DataTable executeSqlForPage(String strSql, int pageNo, int pageSize) throws EcityException {
		throw new EcityException("executeCall 未实现");
	}

	/// <summary>
	/// 查询表中满足条件的记录总数
	/// </summary>
	/// <param name="tabname">表名</param>
	/// <param name="strExp">查询条件</param>
	/// <returns>记录总数</returns>

	public Long executeSqlForTotal(String tabname, String strExp) throws EcityException {
		long iTotal = 0;
		String strSql = "";
		DataTable dt = new DataTable();
		// tabname and strExp are inserted as given, e.g. T and STATE=1 give SELECT COUNT(*) FROM T
		// WHERE STATE=1.
		strSql = "SELECT COUNT(*) FROM " + tabname + " WHERE " + strExp;
		dt = executeSql(strSql);
		if (dt != null) {

			// The count is read as a long from the first column of the first row.
			iTotal = dt.getRows().get(0).getLong(0);
		}
		return iTotal;
	}

	/// <summary>
	/// 执行SQL的查询语句，返回DataTable对象
	/// </summary>
	/// <param name="strSql">要执行的SQL</param>
	/// <returns>DataTable对象</returns>

	public DataTable executePreparedSql(String strSql, String[] types, Object[] values) throws EcityException {

		Connection conn = getConn();
		JdbcAdapter jAdp = new JdbcAdapter();
		DataTable dt = new DataTable();
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(strSql);
			// Each types entry picks the setter for the same position in values; JDBC parameters
			// start at 1, hence i + 1. Names match case-insensitively, an unknown name leaves that
			// parameter unset, and values must be at least as long as types.
			for (int i = 0; i < types.length; i++) {
				if (types[i].equalsIgnoreCase("string")) {
					ps.setString(i + 1, (String) values[i]);
				} else if (types[i].equalsIgnoreCase("int")) {
					// The primitive casts unbox, so values[i] must be the matching wrapper, e.g.
					// an Integer for int; a Long here throws ClassCastException, which is not
					// wrapped in EcityException.
					ps.setInt(i + 1, (int) values[i]);
				} else if (types[i].equalsIgnoreCase("double")) {
					ps.setDouble(i + 1, (double) values[i]);
				} else if (types[i].equalsIgnoreCase("float")) {
					ps.setFloat(i + 1, (float) values[i]);
				} else if (types[i].equalsIgnoreCase("date")) {
					// Date is java.sql.Date from the imports, not java.util.Date.
					ps.setDate(i + 1, (Date) values[i]);
				} else if (types[i].equalsIgnoreCase("long")) {
					ps.setLong(i + 1, (long) values[i]);
				} else if (types[i].equalsIgnoreCase("byte")) {
					ps.setBytes(i + 1, (byte[]) values[i]);
				}
			}
			// The result set is not kept in a variable; closing ps in the finally block also
			// closes it under JDBC rules.
			jAdp.fillDataTable(dt, ps.executeQuery());
		} catch (SQLException e) {
			throw new EcityException(e);
		} finally {
			try {
				if (ps != null) {
					ps.close();
				}
			} catch (SQLException e) {
				throw new EcityException("statement关闭失败");
			} finally {
				closeConn(conn);
			}
		}
		return dt;
	}

	/// <summary>
	/// 分页查询（未实现）
	/// </summary>

	public DataTable executePreparedSqlForPage(String strSql, String[] types, Object[] values, int pageNo,
			int pageSize) throws EcityException {
		throw new EcityException("executeCall 未实现");
	}

	/// <summary>
	/// 执行SQL的增、删、改语句
	/// </summary>
	/// <param name="strSql">要执行的SQL</param>
	/// <returns>变化的行数</returns>
	public int executePreparedSqlNoQuery(String strSql, String[] types, Object[] values) throws EcityException {
		Connection conn = getConn();
		int num = -1;
		PreparedStatement ps = null;
		try {

			ps = conn.prepareStatement(strSql);
			for (int i = 0; i < types.length; i++) {
				if (types[i].equalsIgnoreCase("string")) {
					ps.setString(i + 1, (String) values[i]);
				} else if (types[i].equalsIgnoreCase("int")) {
					ps.setInt(i + 1, (int) values[i]);
				} else if (types[i].equalsIgnoreCase("double")) {
					ps.setDouble(i + 1, (double) values[i]);
				} else if (types[i].equalsIgnoreCase("float")) {
					ps.setFloat(i + 1, (float) values[i]);
				} else if (types[i].equalsIgnoreCase("date")) {
					ps.setDate(i + 1, (Date) values[i]);
				} else if (types[i].equalsIgnoreCase("long")) {
					ps.setLong(i + 1, (long) values[i]);
				} else if (types[i].equalsIgnoreCase("byte")) {
					ps.setBytes(i + 1, (byte[]) values[i]);
				} else  if (types[i].equalsIgnoreCase("blob")) {
					ps.setBlob(i + 1, (BLOB) values[i]);
				}
			}
			num = ps.executeUpdate();
		} catch (SQLException e) {
			throw new EcityException(e);
		} finally {
			try {
				if (ps != null) {
					ps.close();
				}
			} catch (SQLException e) {
				throw new EcityException("statement关闭失败");
			} finally {
				closeConn(conn);
			}
		}
		return num;
	}

	/// <summary>
	/// 执行存储过程（未实现）
	/// </summary>

	public List<PRODUCE_RESULT> executeCall(String function, List<PRODUCE_PARAM> listParam) throws EcityException {
		throw new EcityException("executeCall 未实现");
	}

	public List<PRODUCE_RESULT> executeCallRS(String function, List<PRODUCE_PARAM> listParam) throws EcityException {

		throw new EcityException("executeCall 未实现");
	}

	public void executeCallNoRet(String function, String[] paramNames, String[] paramTypes, Object[] paramValues)
			throws EcityException {
		throw new EcityException("executeCall 未实现");
	}

	public String executeCall(String function, String[] paramNames, String[] paramTypes, Object[] paramValues,
			String outParamName) throws EcityException {
		throw new EcityException("executeCall 未实现");
	}

	/// <summary>
	/// 事务回滚
	/// </summary>
	public void rollbackTransaction() throws EcityException {
		try {
			m_dbCnt--;
			if (m_dbCnt == 0) {
				m_conn.rollback();
				m_pool.returnConnection(m_conn);
				m_conn = null;
			}
		} catch (SQLException e) {
			m_pool.returnConnection(m_conn);
			m_conn = null;
			throw new EcityException("回滚事务失败:" + e.getMessage());
		}
	}

	/// <summary>
	/// 得到一个自由连接
	/// </summary>
	/// <returns>自由连接</returns>
	protected Connection getConn() {
		return (m_dbCnt > 0) ? m_conn : m_pool.getConnection();
	}

	/// <summary>
	/// 关闭连接
	/// </summary>
	/// <param name="conn">要关闭的连接</param>
	protected void closeConn(Connection conn) {

		if (m_dbCnt == 0) {
			m_pool.returnConnection(conn);
		}
	}

	/// <summary>
	/// 日期格式化（未实现）
	/// </summary>

	public String formatDateValue(String value) throws EcityException {
		throw new EcityException("executeCall 未实现");
	}

	/// <summary>
	/// 日期时间格式化（未实现）
	/// </summary>

	public String formatDatetimeValue(String value) throws EcityException {
		throw new EcityException("executeCall 未实现");
	}

	/// <summary>
	/// 获取数据库连接信息
	/// </summary>

	public DB_INFO getDbInfo() {
		return m_dbInfo;
	}

	/// <summary>
	/// 设置数据库连接信息
	/// </summary>

	public void setDbInfo(DB_INFO value) {
		m_dbInfo = value;
	}

	/// <summary>
	/// 关闭打开的结果集
	/// </summary>
	public void close() throws EcityException {

		try {
			if (m_rs != null) {
				m_rs.close();
				m_rs = null;
			}
			if (m_stat != null) {
				m_stat.close();
				m_stat = null;
			}
		} catch (SQLException ex) {
			throw new EcityException(ex);
		} finally {
			closeConn(m_conn);
		}

	}

	@Override
	public byte[] executeSqlPic(String sql, String param) throws EcityException {
		ResultSet rs = null;
		Statement stat = null;
		Connection conn = getConn();
		byte[] in2b = null;
		InputStream ins = null;
		try {
			stat = conn.createStatement();
			rs = stat.executeQuery(sql);
			// Only the first row is read, and the column is chosen by the name in param; no rows
			// gives null.
			if (rs.next()) {
				ins = rs.getBinaryStream(param);
				if (ins == null) {
					// Returning here still runs the finally block, so the statement is closed and
					// the connection released.
					return null;
				}
				ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
				byte[] buff = new byte[100];
				int rc = 0;
				// Copies in 100-byte chunks until read returns -1 at end of stream.
				while ((rc = ins.read(buff, 0, 100)) > 0) {
					swapStream.write(buff, 0, rc);
				}
				in2b = swapStream.toByteArray();
			}
		} catch (Exception e) {
			throw new EcityException(e);
		} finally {
			try {
				if (stat != null) {
					stat.close();
				}
			} catch (SQLException e) {
				throw new EcityException("statement关闭失败");
			} finally {
				closeConn(conn);
			}
		}
		return in2b;

	}

	@Override
	public List<String> getTables() throws EcityException {
		ResultSet rs = null;
		Connection conn = getConn();
		List<String> tables = new ArrayList<String>();
		try {
			DatabaseMetaData metaData = conn.getMetaData();
			// Null catalog, schema and name pattern list every object of type TABLE visible to the
			// connection; other types such as views are excluded.
			rs = metaData.getTables(null, null, null, new String[] { "TABLE" });
			while (rs.next()) {
				tables.add(rs.getString("TABLE_NAME"));
			}

		} catch (SQLException e) {
			throw new EcityException(e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException e) {
				throw new EcityException("key关闭失败");
			} finally {
				closeConn(conn);
			}
		}
		return tables;
	}

	@Override
	public String getKeyColumn(String tablename) throws EcityException {
		ResultSet key = null;
		String keyColumn = "";
		Connection conn = getConn();
		try {
			DatabaseMetaData dbmd = conn.getMetaData();
			key = dbmd.getPrimaryKeys(null, null, tablename);

			// Column 4 of getPrimaryKeys is COLUMN_NAME; only the first row is read, so a
			// composite key yields one of its columns and a table without a key yields an empty
			// string.
			if (key.next()) {
				keyColumn = key.getString(4);

			}

		} catch (SQLException e) {
			throw new EcityException(e);
		} finally {
			try {
				if (key != null) {
					key.close();
				}
			} catch (SQLException e) {
				throw new EcityException("key关闭失败");
			} finally {
				closeConn(conn);
			}
		}
		return keyColumn;
	}

	@Override
	public DataColumnCollection getColumns(String tablename) throws EcityException {
		// The condition 1 > 2 is never true, so the query returns no rows and serves only to
		// obtain column metadata.
		String strSql = "select * from " + tablename + " where 1 > 2";
		Connection conn = getConn();
		Statement stat = null;
		ResultSet rs = null;
		DataColumnCollection columnCollection = new DataColumnCollection(null);
		try {
			stat = conn.createStatement();
			rs = stat.executeQuery(strSql);
			ResultSetMetaData md = rs.getMetaData();
			int columnCount = md.getColumnCount();
			// Metadata columns are 1-based; each becomes a DataColumn whose Java type comes from
			// JdbcAdapter's JDBC-type mapping, with the trimmed name, database type name,
			// precision and scale.
			for (int i = 1; i <= columnCount; i++) {
				int jdbctype = md.getColumnType(i);
				DataColumn column = new DataColumn(JdbcAdapter.getDataTypeFromJdbcType(jdbctype));
				column.setColumnName(md.getColumnName(i).trim());
				column.setDataTypeName(md.getColumnTypeName(i));
				column.setPrecision(md.getPrecision(i));
				column.setScale(md.getScale(i));
				columnCollection.add(column);
			}
		} catch (SQLException e) {
			throw new EcityException(e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (stat != null) {
					stat.close();
					stat = null;
				}
			} catch (SQLException ex) {
				throw new EcityException(ex);
			} finally {
				closeConn(conn);
			}
		}
		return columnCollection;
	}

	@Override
	public List<DB_TYPES> getDbTypes() throws EcityException {
		return null;
	}

	@Override
	public DB_TYPES getDbTypeByTypeName(String typename) throws EcityException {
		return null;
	}
}
