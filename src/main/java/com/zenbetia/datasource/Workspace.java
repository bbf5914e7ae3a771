/*
 * Implements the workspace over one database, which is created from the connection's dbInfo, and a
 * metadata manager that is set later. Layer-id lookups scan that manager's metadata. Network
 * sub-layers go to getNetFeatureClass, table entries go to getTableClass by name, and other layers
 * are resolved by name. Edit calls pass straight through to the database's transactions. Server,
 * log and network managers are built fresh around this workspace on each call.
 */
package com.zenbetia.datasource;

import com.zenbetia.db.EcityDbFactory;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.structs.DbMetaInfo;
import com.zenbetia.define.structs.DbMetaNetFeature;
import com.zenbetia.define.structs.USER_INFO;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.IAttachmentMng;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.geometrymeta.IGeometryMeta;
import com.zenbetia.log.ILogManager;
import com.zenbetia.log.LogManager;
import com.zenbetia.meta.IMetaManager;
import com.zenbetia.network.INetManager;
import com.zenbetia.network.NetManager;
import com.zenbetia.server.gisserver.EcityGisServer;
import com.zenbetia.server.gisserver.IEcityGisServer;
import com.zenbetia.server.tableserver.EcityTableServer;
import com.zenbetia.server.tableserver.IEcityTableServer;
import com.zenbetia.table.ITableClass;

import java.util.List;

/**
 * 提供主界面与后台的交互的操作，如获取网络管理对象、提供从不同的Datasource读取外部要素等
 */
public class Workspace implements IWorkspace {
	/**
	 * Null until setMetaManager is called; getNetManager and each layer-id lookup dereference it,
	 * so it must be set first.
	 */
	protected IMetaManager metaMng = null;
	protected USER_INFO user = null;
	protected ConnectionProperty conn = null;
	protected IECityDb objDb = null;
	
	public Workspace(ConnectionProperty conn)throws EcityException
	{
	    	this.conn = conn;
	    	// The database is created before init runs, so a subclass that overrides init can
	    	// already use objDb and conn.
	    	objDb = EcityDbFactory.createDb(conn.dbInfo);
	    	init();
	}
	protected void init()throws EcityException
	{
		
	}

	public IECityDb getDb()
	{
		return objDb;
	}
	public void setMetaManager(IMetaManager metaMng)
	{
		this.metaMng = metaMng;
	}
	public IMetaManager getMetaManager()
	{
		return this.metaMng;
	}
	public IFeatureClass getFeatureClass(String featureName)throws EcityException 
	{
		return null;
	}
	public IFeatureClass getNetFeatureClass(String net,int dno)throws EcityException 
	{
		return null;
		 
	}
	public INetManager getNetManager(String net)throws EcityException 
	{
		// Each call builds a new NetManager from the named network's database metadata; nothing is
		// kept between calls.
		return new NetManager(this, metaMng.getDbMeta(net), objDb);
	}
	
	public void rollbackEdit()throws EcityException
	{
		// startEdit, endEdit and rollbackEdit all act on the same objDb, so begin, commit and
		// rollback apply to that one database object.
		this.objDb.rollbackTransaction();
	}
	

	/**
	 * 输入编辑状态，以后的操作可以通过rollbackEdit()或endEdit()进行回滚或提交
	 * @throws EcityException
	 */
	public void startEdit()throws EcityException
	{
		this.objDb.beginTransaction();
	}
	
	/**
	 * 结束编辑状态，提交事务
	 * @throws EcityException
	 */
	public void endEdit()throws EcityException
	{
		this.objDb.commitTransaction();
	}
	public USER_INFO getUser() {
		return user;
	}
	public void setUser(USER_INFO user) {
		this.user = user;
	}
	@Override
	public IGeometryMeta getGeometryMeta() {
		return null;
	}
	@Override
	public IEcityGisServer getGisServer() {
		return new EcityGisServer(this);
	}
	@Override
	public IFeatureClass getFeatureClass(int layerId) throws EcityException {
		
		DbMetaNetFeature meta = metaMng.getNetFeatureMeta(layerId);
		/*--如果不是网络图层，直接通过图层名称进行获取--*/
		if (meta==null)
		{
			String layername = this.metaMng.getLayerNameByLayerId(layerId);
			return this.getFeatureClass(layername);
		}
		// The network entry supplies the net name and dno, e.g. a sub-layer with dno 2 in net
		// "water" leads to getNetFeatureClass("water", 2).
		return this.getNetFeatureClass(meta.getNetName(), meta.getDno());
	}
	@Override
	public ILogManager getLogManager(String net) {
		return new LogManager(this, net);
	}
	@Override
	public IAttachmentMng getAttachmentManager(int layerId, String workDir,
			String VirtualDirectory) throws EcityException {
		return null;
	}
	
	// 根据表名获取ITableClass
	public ITableClass getTableClass(String tableName)throws EcityException {
		return null;
	}
	@Override
	public IAttachmentMng getAttachmentManager(String tablename,
			String workDir, String VirtualDirectory) throws EcityException {
		return null;
	}
	@Override
	public boolean isFeatureClass(int layerId) throws EcityException
	{
		// Scans in order and returns at the first hit: a top-level entry with this id decides by
		// its type, and otherwise that entry's network sub-layers are checked. E.g. with entries A
		// (id 5) and B (id 8, sub-layer 12), id 12 skips A, misses B's own id, finds 12 among B's
		// sub-layers and returns true; id 99 returns false.
		List<DbMetaInfo> metas = this.metaMng.getMetas().getListDbMetaInfo();
		for (int i=0;i<metas.size();i++)
		{
			if (metas.get(i).getLayerid()==layerId)
			{
				// 类型7为数据表，不是要素类
				if (metas.get(i).getType()==7)
				{
					return false;
				}
				return true;
			}
			else if (metas.get(i).getNet().size()>0)
			{
				List<DbMetaNetFeature> nets = metas.get(i).getNet();
				for (int j=0;j<nets.size();j++)
				{
					if (nets.get(j).getLayerid()==layerId)
					{
						return true;
					}
				}
			}
		}
		return false;
	}
	
	@Override
	public ITableClass getTableClass(int layerId) throws EcityException {
		// Only a top-level entry with a matching id and type 7 counts; network sub-layers are not
		// searched, so such an id gives null, as does an unmatched one.
		List<DbMetaInfo> metas = this.metaMng.getMetas().getListDbMetaInfo();
		for (int i=0;i<metas.size();i++)
		{
			if (metas.get(i).getLayerid()==layerId&&metas.get(i).getType()==7)
			{
				return this.getTableClass(metas.get(i).getLayername());
			}
		}
		return null;
	}
	@Override
	public IEcityTableServer getTableServer() {
		return new EcityTableServer(this);
	}

	
}
