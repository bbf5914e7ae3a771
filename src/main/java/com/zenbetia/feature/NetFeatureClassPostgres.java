/*
 * Narrows a PostGIS feature class to one device type of a network and logs each edit. getDnoFilter
 * restricts every query and filtered update to rows whose dno matches the metadata, and append
 * stamps that dno on new rows. Each change goes to appendLog with type 1 for insert, 2 for update
 * or 3 for delete, plus an MD5 of the affected row or fields. The log manager, layer name and
 * field list all come from the DbMetaNetFeature passed at construction.
 */
package com.zenbetia.feature;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.structs.DbMetaField;
import com.zenbetia.define.structs.DbMetaNetFeature;
import com.zenbetia.exception.EcityException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * PostGIS上网络的一种设备类型(dno), 存于<net>_nod或<net>_lin
 */
public class NetFeatureClassPostgres extends FeatureClassPostgres {
	private DbMetaNetFeature meta = null;

	public NetFeatureClassPostgres(IWorkspace workspace, DbMetaNetFeature meta, IECityDb objDb) throws EcityException {
		super(workspace, meta.getLayername(), objDb);
		this.meta = meta;
		// Switches to the log manager of this network, so every appendLog below writes to that
		// network's log.
		this.logManager = workspace.getLogManager(meta.getNetName());
	}

	// 日志描述(LOG_INFO): 插入、删除为整条记录(t)的MD5, 更新为所更新字段的MD5
	private String md5(long gid, String fields) throws EcityException {
		// Hashes the text form of the given row expression for one gid: t hashes the whole record,
		// while row(a,b) hashes only those columns. The row must exist, because get(0) reads the
		// first result row.
		return objDb.executeSql("select md5((" + fields + ")::text) from " + layerName + " t where " + getOIDField() + "=" + gid).getRows().get(0).getString(0);
	}

	// 记一条更新日志(类型2)
	private void logUpdate(long gid, List<String> fields) throws EcityException {
		appendLog(2, md5(gid, "row(" + String.join(",", fields) + ")"), meta.getDno(), gid);
	}

	// 查询条件限定在本设备类型
	private QueryFilter getDnoFilter(QueryFilter filter) {
		// Copies every setting except where into a new filter, so the caller's filter is left
		// unchanged.
		QueryFilter f = new QueryFilter();
		String where = "";
		if (filter != null) {
			f.setGeometry(filter.getGeometry());
			f.setSpatialRel(filter.getSpatialRel());
			f.setTolerance(filter.getTolerance());
			f.setOutFields(filter.getOutFields());
			f.setOrderField(filter.getOrderField());
			f.setReturnGeometry(filter.isReturnGeometry());
			f.setPageno(filter.getPageno());
			f.setPagesize(filter.getPagesize());
			where = (filter.getWhere() == null) ? "" : filter.getWhere();
		}
		// With dno 5 and where gj='200' this gives dno=5 and (gj='200'); the parentheses keep an
		// OR in the caller's clause from escaping the dno test, and a null filter leaves only
		// dno=5.
		f.setWhere("dno=" + meta.getDno() + (where.isEmpty() ? "" : " and (" + where + ")"));
		return f;
	}

	@Override
	public List<Feature> search(QueryFilter filter) throws EcityException {
		return super.search(getDnoFilter(filter));
	}

	@Override
	public List<Integer> queryIds(QueryFilter filter) throws EcityException {
		return super.queryIds(getDnoFilter(filter));
	}

	@Override
	public int getFeatureCount(QueryFilter filter) throws EcityException {
		return super.getFeatureCount(getDnoFilter(filter));
	}

	@Override
	public void updatePartAttByFilter(List<String> columns, List<Object> values, QueryFilter filter) throws EcityException {
		// When the filter's where comes out empty, nothing is updated or logged.
		if (getWhereByFilter(filter).isEmpty()) {
			return;
		}
		// Ids are collected first, already limited to this dno by the queryIds override, because
		// the update may change the columns the filter matches on; each id is then logged with an
		// MD5 of the updated columns.
		List<Integer> ids = queryIds(filter);
		super.updatePartAttByFilter(columns, values, getDnoFilter(filter));
		for (int id : ids) {
			logUpdate(id, columns);
		}
	}

	@Override
	public long append(Feature feature) throws EcityException {
		// Stamps this device type's dno before the insert so the new row belongs to this class.
		feature.setValue("dno", meta.getDno());
		long gid = super.append(feature);
		appendLog(1, md5(gid, "t"), meta.getDno(), gid);
		return gid;
	}

	@Override
	public void delete(long gid) throws EcityException {
		// The MD5 is taken before the delete, because afterwards the row no longer exists to hash.
		String desc = md5(gid, "t");
		super.delete(gid);
		appendLog(3, desc, meta.getDno(), gid);
	}

	@Override
	public void update(long gid, Feature feature) throws EcityException {
		super.update(gid, feature);
		// Copies updateAtts so that adding the shape field does not change the feature's own list.
		List<String> fields = new ArrayList<String>(feature.updateAtts);
		if (feature.getGeometry() != null) {
			fields.add(getShapeField());
		}
		logUpdate(gid, fields);
	}

	@Override
	public void updateAtt(long gid, Feature feature) throws EcityException {
		super.updateAtt(gid, feature);
		logUpdate(gid, feature.updateAtts);
	}

	@Override
	public void updateGeometry(long gid, Feature feature) throws EcityException {
		super.updateGeometry(gid, feature);
		logUpdate(gid, Arrays.asList(getShapeField()));
	}

	@Override
	public List<DbMetaField> getFields() throws EcityException {
		return meta.getListField();
	}

	@Override
	public DbMetaNetFeature getMeta() throws EcityException {
		return meta;
	}

	@Override
	public String getFeatureClassType() throws EcityException {
		return "EnumFeatureClassTypeNetGeom";
	}
}
