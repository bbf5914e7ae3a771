/*
 * Builds IECityDb objects for sql, oracle, sqlite or postgresql databases, turning short url forms
 * into JDBC URLs and driver class names. Connection pools are cached in a static map keyed by url
 * followed by user, so later calls with the same pair reuse the pool and only the returned wrapper
 * is new. The DB_INFO overload is synchronized, so concurrent first calls for one key create a
 * single pool.
 */
package com.zenbetia.db;

import com.zenbetia.define.structs.DB_INFO;
import com.zenbetia.exception.EcityException;

import java.util.HashMap;

/// <summary>
/// 生产数据库分析器实例的工厂
/// </summary>
public class EcityDbFactory {
	// 保存数据库连接对象
	private static HashMap<String, ConnectionPool> poolHashMap = new HashMap<String, ConnectionPool>();

	/// <summary>
	/// 生产数据库分析器实例
	/// </summary>
	/// <param name="dbType">数据库类型(sql,oracle,postgresql,sqlite)</param>
	/// <param name="url">数据库连接url地址</param>
	/// <param name="user">用户名</param>
	/// <param name="psw">密码</param>
	/// <param name="minNum">最少驻留链接数</param>
	/// <param name="maxNum">最大驻留连接数</param>
	/// <returns>数据库分析器实例</returns>
	public static IECityDb createDb(String dbType, String url, String user, String psw, int minNum, int maxNum)
			throws EcityException {
		// Packs the arguments into DB_INFO so both overloads share one code path.
		DB_INFO dbInfo = new DB_INFO(dbType, url, user, psw, minNum, maxNum);

		return createDb(dbInfo);
	}

	/// <summary>
	/// 生产数据库分析器实例
	/// </summary>
	/// <param name="dbInfo">数据库连接信息</param>
	/// <returns>数据库分析器实例</returns>
	public static synchronized IECityDb createDb(DB_INFO dbInfo) throws EcityException {
		String dbType = dbInfo.getDbType();

		String url = dbInfo.getUrl();

		String user = dbInfo.getUser();

		String psw = dbInfo.getPsw();

		int minNum = dbInfo.getMinNum();

		int maxNum = dbInfo.getMaxNum();

		// The key leaves out dbType and password, so calls that differ only in those share the
		// pool created first.
		String key = url + user;
		String jdbcDriver = "";
		String dbUrl = "";
		String[] strArr;
		ConnectionPool connPool = poolHashMap.get(key);
		IECityDb objDb = null;
		if (connPool == null) {
			if (dbType.equalsIgnoreCase("sql")) {
				jdbcDriver = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
				strArr = url.split(":");
				if (strArr.length < 3) {
					throw new EcityException("数据库连接url:(" + url + ")设置有误!");
				}
				dbUrl = "jdbc:sqlserver://" + strArr[0] + ":" + strArr[1] + "; DatabaseName=" + strArr[2];
			} else if (dbType.equalsIgnoreCase("oracle")) {
				jdbcDriver = "oracle.jdbc.driver.OracleDriver";
				dbUrl = "jdbc:oracle:thin:@" + url;
			} else if (dbType.equalsIgnoreCase("sqlite")) {
				jdbcDriver = "org.sqlite.JDBC";
				dbUrl = "jdbc:sqlite:/" + url;
			} else if (dbType.equalsIgnoreCase("postgresql")) {
				jdbcDriver = "org.postgresql.Driver";
				strArr = url.split(":");
				if (strArr.length < 3) {
					throw new EcityException("数据库连接url:(" + url + ")设置有误!");
				}
				dbUrl = "jdbc:postgresql://" + strArr[0] + ":" + strArr[1] + "/" + strArr[2];
			} else {
				throw new EcityException("数据库类型:(" + dbType + ")设置有误!");
			}

			// Pool sizing comes from DB_INFO; the pool enters the map only after createPool
			// succeeds, so a failed creation is tried again on the next call.
			connPool = new ConnectionPool(jdbcDriver, dbUrl, user, psw);
			connPool.initialConnections = minNum;
			connPool.incrementalConnections = dbInfo.getIncremental();
			connPool.maxConnections = maxNum;
			connPool.maxFreetime = dbInfo.getMaxFreetime();
			try {
				connPool.createPool();
			} catch (Exception e) {
				throw new EcityException("创建连接失败:" + e.getMessage());
			}
			poolHashMap.put(key, connPool);
		}

		// The wrapper class is chosen on every call from dbType, even when the pool came from the
		// cache.
		if (dbType.equalsIgnoreCase("sql")) {
			objDb = new EcityDbSql(connPool);
		} else if (dbType.equalsIgnoreCase("oracle")) {
			objDb = new EcityDbOracle(connPool);
		} else if (dbType.equalsIgnoreCase("sqlite")) {
			objDb = new EcityDbSQLite(connPool);
		} else if (dbType.equalsIgnoreCase("postgresql")) {
			objDb = new EcityDbPostgres(connPool);
		}
		objDb.setDbInfo(dbInfo);

		return objDb;
	}
}
