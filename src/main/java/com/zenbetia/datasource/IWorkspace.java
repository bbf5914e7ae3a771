/*
 * Declares the workspace contract. It gives callers the database, the user and a metadata manager.
 * It turns layer ids, names and nets into feature classes, table classes, network, log and
 * attachment managers and server objects. Editing works as a transaction: startEdit opens it, then
 * either endEdit commits the work or rollbackEdit undoes it.
 */
package com.zenbetia.datasource;

import com.zenbetia.db.IECityDb;
import com.zenbetia.define.structs.USER_INFO;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.IAttachmentMng;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.geometrymeta.IGeometryMeta;
import com.zenbetia.log.ILogManager;
import com.zenbetia.meta.IMetaManager;
import com.zenbetia.network.INetManager;
import com.zenbetia.server.gisserver.IEcityGisServer;
import com.zenbetia.server.tableserver.IEcityTableServer;
import com.zenbetia.table.ITableClass;

/**
 * 提供与数据库以及数据表交互
 */
public interface IWorkspace {
	void setUser(USER_INFO user);
	USER_INFO getUser();
	IECityDb getDb();
	/**
	 * In Workspace the layer-id and network lookups read this manager, so set it before calling
	 * them.
	 */
	void setMetaManager(IMetaManager metaMng);
	IMetaManager getMetaManager();
	IGeometryMeta getGeometryMeta();
	IFeatureClass getFeatureClass(String featureName)throws EcityException;
	ITableClass getTableClass(String tableName)throws EcityException;
	ITableClass getTableClass(int layerId)throws EcityException;
	IFeatureClass getFeatureClass(int layerId)throws EcityException;
	/**
	 * Lets callers check whether an id is a feature class, so they know whether getFeatureClass or
	 * getTableClass fits that same id.
	 */
	boolean isFeatureClass(int layerId)throws EcityException;
	IFeatureClass getNetFeatureClass(String net,int dno)throws EcityException;
	INetManager getNetManager(String net)throws EcityException;
	ILogManager getLogManager(String net);
	IAttachmentMng getAttachmentManager(int layerId,String workDir,String VirtualDirectory)throws EcityException;
	IAttachmentMng getAttachmentManager(String tablename,String workDir,String VirtualDirectory)throws EcityException;
	IEcityGisServer getGisServer();
	IEcityTableServer getTableServer();
	/**
	 * 输入编辑状态，以后的操作可以通过rollbackEdit()或endEdit()进行回滚或提交
	 * @throws EcityException
	 */
	void startEdit()throws EcityException;
	
	/**
	 * 结束编辑状态，提交事务
	 * @throws EcityException
	 */
	void endEdit()throws EcityException;
	
	/**
	 * Discards the changes made since startEdit and ends the edit state in place of endEdit.
	 */
	void rollbackEdit()throws EcityException;
}
