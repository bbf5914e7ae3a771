/*
 * Serializable connection settings: a mode string that defaults to empty, and the database info
 * that Workspace builds its database from.
 */
package com.zenbetia.datasource;

import com.zenbetia.define.structs.DB_INFO;

import java.io.Serializable;

/**
 * 数据连接属性
 */
public class ConnectionProperty implements Serializable {

	private static final long serialVersionUID = 4139988082503215003L;

	public String connectionmode="";
	
	/*
	 * 数据库信息
	 */
	public DB_INFO dbInfo =null;
}
