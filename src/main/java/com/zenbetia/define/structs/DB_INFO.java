/*
 * Holds settings for one database connection pool: type, URL, credentials, and the minimum and
 * maximum connection counts. Only the constructor sets values, and no setter exists. The growth
 * step and idle timeout therefore stay at 5 and 300, the same defaults as ConnectionPool's
 * incrementalConnections and maxFreetime.
 */
package com.zenbetia.define.structs;

import java.io.Serializable;

/**
 * 数据库连接信息
 */
public class DB_INFO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String dbType; // 数据库类型(sql,oracle,postgresql,sqlite)

	private String url; // 数据库连接url地址

	private String user; // 用户名

	private String psw; // 密码

	/**
	 * Taken from the constructor with no check against maxNum.
	 */
	private int minNum; // 最少驻留连接数

	private int maxNum; // 最大连接数

	private int incremental = 5; // 连接池每次增长的连接数

	private int maxFreetime = 300; // 空闲连接最长保留时间(秒)

	public DB_INFO(String dbType, String url, String user, String psw, int minNum, int maxNum)
	{
		this.dbType = dbType;
		this.url = url;
		this.user = user;
		this.psw = psw;
		this.minNum = minNum;
		this.maxNum = maxNum;
	}

	public String getDbType()
	{
		return dbType;
	}

	public String getUrl()
	{
		return url;
	}

	public String getUser()
	{
		return user;
	}

	public String getPsw()
	{
		return psw;
	}

	public int getMinNum()
	{
		return minNum;
	}

	public int getMaxNum()
	{
		return maxNum;
	}

	public int getIncremental()
	{
		return incremental;
	}

	public int getMaxFreetime()
	{
		return maxFreetime;
	}
}
