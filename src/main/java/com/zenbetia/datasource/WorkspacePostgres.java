/*
 * Provides the PostgreSQL implementations behind the Workspace contract. init() builds the
 * geometry-meta object and the meta manager on the inherited objDb handle. Each getter then wraps
 * objDb, or this workspace, in a new feature, net-feature, table or attachment object. Nothing is
 * cached, so every call returns a fresh instance. getNetFeatureClass reads its metadata through
 * metaMng, so init() must have run first.
 */
package com.zenbetia.datasource;

import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.AttachmentMngPostgres;
import com.zenbetia.feature.FeatureClassPostgres;
import com.zenbetia.feature.IAttachmentMng;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.feature.NetFeatureClassPostgres;
import com.zenbetia.geometrymeta.GeometryMetaPostgres;
import com.zenbetia.geometrymeta.IGeometryMeta;
import com.zenbetia.meta.MetaManagerPostgres;
import com.zenbetia.table.ITableClass;
import com.zenbetia.table.TableClassPostgres;

/**
 * PostgreSQL + PostGIS 数据库的工作空间
 */
public class WorkspacePostgres extends Workspace {
	/**
	 * Declared without an initializer on purpose: Java runs field initializers only after the
	 * superclass constructor returns, so an initializer here would overwrite whatever init()
	 * stored if init() runs during that constructor.
	 */
	protected IGeometryMeta geometryMeta; // 由父类构造时的init()赋值, 不可再初始化

	public WorkspacePostgres(ConnectionProperty conn) throws EcityException {
		super(conn);
	}

	@Override
	protected void init() throws EcityException {
		geometryMeta = new GeometryMetaPostgres(objDb);
		setMetaManager(new MetaManagerPostgres(this, objDb));
		// metaMng is read right after setMetaManager, so this call relies on that setter having
		// filled it.
		metaMng.init(false);
	}

	@Override
	public IGeometryMeta getGeometryMeta() {
		return geometryMeta;
	}

	@Override
	public IFeatureClass getFeatureClass(String featureName) throws EcityException {
		return new FeatureClassPostgres(this, featureName, objDb);
	}

	@Override
	public IFeatureClass getNetFeatureClass(String net, int dno) throws EcityException {
		return new NetFeatureClassPostgres(this, metaMng.getNetFeatureMeta(net, dno), objDb);
	}

	@Override
	public ITableClass getTableClass(String tableName) throws EcityException {
		return new TableClassPostgres(this, tableName);
	}

	@Override
	public IAttachmentMng getAttachmentManager(int layerId, String workDir, String virtualDirectory) throws EcityException {
		return new AttachmentMngPostgres(this, layerId, workDir, virtualDirectory);
	}

	@Override
	public IAttachmentMng getAttachmentManager(String tablename, String workDir, String virtualDirectory) throws EcityException {
		return new AttachmentMngPostgres(this, tablename, workDir, virtualDirectory);
	}
}
