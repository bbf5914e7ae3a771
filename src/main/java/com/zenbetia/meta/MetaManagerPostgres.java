package com.zenbetia.meta;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.db.IECityDb;
import com.zenbetia.exception.EcityException;

/**
 * PostgreSQL的元数据管理
 */
public class MetaManagerPostgres extends MetaManager {

	public MetaManagerPostgres(IWorkspace workspace, IECityDb db) {
		super(workspace, db);
	}

	// 本产品在PostgreSQL上不读任务表, 无需创建
	@Override
	protected void checkAndCreateTaskTable() throws EcityException {
	}

	// 历史表按原表建, 几何字段保留类型和srid
	@Override
	protected void checkAndCreatePipeOldTable(String layername) throws EcityException {
		objDb.executeSqlNoQuery("create table if not exists " + layername + "_nod_old (like " + layername + "_nod)");
		objDb.executeSqlNoQuery("create table if not exists " + layername + "_lin_old (like " + layername + "_lin)");
	}

	// 网的编辑日志表<net>_log, querytime为yyyyMMddHHmmss数值
	@Override
	protected void checkAndCreateLogTable(String layername) throws EcityException {
		objDb.executeSqlNoQuery("create table if not exists " + layername + "_log (gid serial primary key, opertype int,"
				+ " operdesc varchar(255), operuser varchar(50), dno int, dgid bigint, querytime bigint)");
	}
}
