package com.zenbetia.feature;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.structs.DbMetaField;
import com.zenbetia.define.structs.DbMetaNetFeature;
import com.zenbetia.exception.EcityException;

import java.util.List;

/**
 * PostGIS上网络的一种设备类型(dno), 存于<net>_nod或<net>_lin
 */
public class NetFeatureClassPostgres extends FeatureClassPostgres {
	private DbMetaNetFeature meta = null;

	public NetFeatureClassPostgres(IWorkspace workspace, DbMetaNetFeature meta, IECityDb objDb) throws EcityException {
		super(workspace, meta.getLayername(), objDb);
		this.meta = meta;
	}

	// 查询条件限定在本设备类型
	private QueryFilter getDnoFilter(QueryFilter filter) {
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
	public long append(Feature feature) throws EcityException {
		feature.setValue("dno", meta.getDno());
		return super.append(feature);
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
