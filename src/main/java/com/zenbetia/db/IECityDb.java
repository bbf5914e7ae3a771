package com.zenbetia.db;

import com.zenbetia.datatable.DataColumnCollection;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.define.structs.DB_INFO;
import com.zenbetia.define.structs.DB_TYPES;
import com.zenbetia.define.structs.PRODUCE_PARAM;
import com.zenbetia.define.structs.PRODUCE_RESULT;
import com.zenbetia.exception.EcityException;

import java.sql.ResultSet;
import java.util.List;

/**
 * 关系型数据库的接口 Db接口类，为通用属性及方法
 * 
 */
public interface IECityDb {
	/**
	 * 执行语句
	 * 
	 * @param strSql
	 * @return
	 * @throws EcityException
	 */
	public DataTable executeSql(String strSql) throws EcityException;

	/**
	 * 分页从数据库中检索数据
	 * 
	 * @param strSql
	 *            待执行的语句
	 * @param pageNo
	 *            页号
	 * @param pageSize
	 *            页容量
	 * @return 检索结果
	 * @throws EcityException
	 */
	public DataTable executeSqlForPage(String strSql, int pageNo, int pageSize) throws EcityException;
	
	/**
	 * 检索数据件数总数
	 * @param strSql
	 * @return
	 * @throws EcityException 
	 */
	public Long executeSqlForTotal(String strSql, String countField) throws EcityException;

	/**
	 * 执行更新语句
	 * 
	 * @param strSql
	 * @return 更新件数
	 * @throws EcityException
	 */
	public int executeSqlNoQuery(String strSql) throws EcityException;

	/**
	 * 执行存储过程
	 * 
	 * @param function
	 *            存储过程名
	 * @param list
	 *            参数对像集合
	 * @return 执行结果
	 * @throws EcityException
	 */
	public List<PRODUCE_RESULT> executeCall(String function, List<PRODUCE_PARAM> list)
			throws EcityException;

	/**
	 * 执行存储过程
	 * 
	 * @param function
	 *            存储过程名
	 * @param list
	 *            参数对像集合
	 * @return 执行结果
	 * @throws EcityException
	 */
	public List<PRODUCE_RESULT> executeCallRS(String function, List<PRODUCE_PARAM> list)
			throws EcityException;

	/**
	 * 执行存储过程
	 * @param function 存储过程名
	 * @param names 参数名数组
	 * @param types 参数类型名称数组
	 * @param values 参数值
	 * @param retName 返回值参数名称
	 * @return 返回值
	 * @throws EcityException 
	 */
	public String executeCall(String function, String[] names, String[] types, Object[] values, String retName) throws EcityException;
	/**
	 * 执行存储过程
	 * @param function 存储过程名
	 * @param names 参数名数组
	 * @param types 参数类型名称数组
	 * @param values 参数值
	 * @throws EcityException 
	 */
	public void executeCallNoRet(String function, String[] names, String[] types, Object[] values) throws EcityException;
	
	/**
	 * This is also the target of executePreparedSqlForPage in EcityDbSql, which hands over the
	 * wrapped SQL with the caller's types and values as given.
	 */
	public DataTable executePreparedSql(String strSql, String[] types, Object[] values) throws EcityException;

	public int executePreparedSqlNoQuery(String strSql, String[] types, Object[] values) throws EcityException;

	/**
	 * pageNo counts from 1, so page 2 with pageSize 25 covers rows 26 to 50. EcityDbSql wraps
	 * strSql as a subquery and passes types and values on unchanged. strSql must therefore be a
	 * complete SELECT, and the wrapper adds no placeholders of its own.
	 */
	public DataTable executePreparedSqlForPage(String strSql,String[] types, Object[] values, int pageNo, int pageSize) throws EcityException;
        
	/**
	 * 开始事务，开始一组对数据库的操作，或者都完成，或者都不完成
	 * 
	 * @throws EcityException
	 */
	public void beginTransaction() throws EcityException;

	/**
	 * 回滚事务
	 * 
	 * @throws EcityException
	 */
	public void rollbackTransaction() throws EcityException;

	/**
	 * 提交一组操作
	 * 
	 * @throws EcityException
	 */
	public void commitTransaction() throws EcityException;

	/**
	 * 构造日期类型属性值
	 * 
	 * @param value
	 * @return 指定格式的带引号的日期
	 * @throws EcityException
	 */
	public String formatDateValue(String value) throws EcityException;

	/**
	 * 构造日期时间类型属性值
	 * 
	 * @param value
	 * @return 指定格式的带引号的日期时间
	 * @throws EcityException
	 */
	public String formatDatetimeValue(String value) throws EcityException;

	/**
	 * 获取数据库连接信息
	 */
	public DB_INFO getDbInfo();

	/**
	 * 设置数据库连接信息
	 */
	public void setDbInfo(DB_INFO dbInfo);
	
	public ResultSet executeSqlRs(String strSql) throws EcityException;
	
	public byte[] executeSqlPic(String strSql,String picName) throws EcityException;
	
	/**
	 * 释放持久连接
	 * @throws EcityException 
	 */
	public void close() throws EcityException ;
	
	/**
	 * 获取表主键字段名
	 * @param tableName
	 * @return
	 * @throws EcityException 
	 */
    public String getKeyColumn(String tableName) throws EcityException;
    
    /**
     * 获取表字段信息
     * @param tableName
     * @return
     * @throws EcityException 
     */
    public DataColumnCollection getColumns(String tableName) throws EcityException;
    
    /**
     * 获取数据库中的所有表
     * @return
     * @throws EcityException 
     */
    public List<String> getTables() throws EcityException;
    
    /**
     * 根据类型名称获取数据库类型对象
     * @param dataTypeName
     * @return
     * @throws EcityException
     */
    public DB_TYPES getDbTypeByTypeName(String dataTypeName) throws EcityException;
    
	/**
	 * 获取数据库支持的类型项
	 * @return
	 * @throws EcityException
	 */
	public List<DB_TYPES> getDbTypes() throws EcityException;
}
