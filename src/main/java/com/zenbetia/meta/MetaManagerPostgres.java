/*
 * Supplies the PostgreSQL statements that MetaManager calls for a pipe network: history, log,
 * device and device-field tables named by suffixes on the network or layer name, the system field
 * lists for node and line tables, and column changes. Most creates use if not exists and leave
 * existing tables alone, while createMetaTable expects its two tables to be absent. Names are
 * concatenated into the SQL and statements are run through the inherited objDb.
 */
package com.zenbetia.meta;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.structs.DB_TYPES;
import com.zenbetia.define.structs.DbMetaField;
import com.zenbetia.define.structs.DbMetaNetFeature;
import com.zenbetia.exception.EcityException;

import java.util.ArrayList;
import java.util.List;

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
		// LIKE copies column names, types and not-null constraints from the live _nod and _lin
		// tables, which must already exist; defaults, indexes and the primary key are not copied
		// without INCLUDING options.
		objDb.executeSqlNoQuery("create table if not exists " + layername + "_nod_old (like " + layername + "_nod)");
		objDb.executeSqlNoQuery("create table if not exists " + layername + "_lin_old (like " + layername + "_lin)");
	}

	// 网的编辑日志表<net>_log, querytime为yyyyMMddHHmmss数值
	@Override
	protected void checkAndCreateLogTable(String layername) throws EcityException {
		// An existing log table is left as it is, so column changes made here only reach databases
		// without one.
		objDb.executeSqlNoQuery("create table if not exists " + layername + "_log (gid serial primary key, opertype int,"
				+ " operdesc varchar(255), operuser varchar(50), dno int, dgid bigint, querytime bigint)");
	}

	// 网的设备表<net>_M_MT和设备字段表<net>_M_MT_FLD
	@Override
	protected void createMetaTable(String netName) throws EcityException {
		// Without if not exists, running this when the _M_MT tables exist makes the database raise
		// an error.
		objDb.executeSqlNoQuery("create table " + netName + "_M_MT (dno int primary key, dname varchar(50), dalias varchar(50),"
				+ " geo_type int, shape_type int, cnn_num int, flag int, clsid int, clsname varchar(50), bs_prop int, ext_prop int)");
		objDb.executeSqlNoQuery("create table " + netName + "_M_MT_FLD (dno int, dname varchar(50), name varchar(50), alias varchar(50),"
				+ " defval varchar(50), disptype int, editable int, findex int, prop varchar(50), visible int, fldval varchar(255))");
	}

	// 新设备的dno取已有最大值加1
	@Override
	protected int insertAFeatureClass(String netName, DbMetaNetFeature meta) throws EcityException {
		// Placeholders are used only for the three text values dname, dalias and clsname, matching
		// the three string types passed below; the numeric properties are written into the SQL
		// directly.
		String values = "?,?,"
				+ meta.getGeo_type() + "," + meta.getShape_type() + "," + meta.getCnn_num() + "," + meta.getFlag() + ","
				+ meta.getClsid() + ",?,"
				+ meta.getBs_prop() + "," + meta.getExt_prop();
		// Insert-select over the same table computes the next dno in one statement, e.g. existing
		// 1, 2 and 5 give 6 and an empty table gives 1 through coalesce; returning dno yields the
		// single row read below.
		String strSql = "insert into " + netName + "_M_MT (dno,dname,dalias,geo_type,shape_type,cnn_num,flag,clsid,clsname,bs_prop,ext_prop)"
				+ " select coalesce(max(dno),0)+1," + values + " from " + netName + "_M_MT returning dno";
		// A null alias is replaced by the name before binding.
		return objDb.executePreparedSql(strSql, new String[] { "string", "string", "string" }, new Object[] { meta.getDname(),
				meta.getDalias() == null ? meta.getDname() : meta.getDalias(), meta.getClsname() }).getRows().get(0).getInt(0);
	}

	/**
	 * Builds a field flagged as a system field whose alias equals its name.
	 */
	private static DbMetaField sysField(String name, String datatypename, int precision, int scale) {
		DbMetaField field = new DbMetaField();
		field.setName(name);
		field.setAlias(name);
		field.setDataTypeName(datatypename);
		field.setPrecision(precision);
		field.setScale(scale);
		field.setSystemField(true);
		return field;
	}

	// 网点表的系统字段
	@Override
	protected List<DbMetaField> getNetNodSysFields() throws EcityException {
		List<DbMetaField> fields = new ArrayList<DbMetaField>();
		// gid is serial, so the database fills it from a sequence; angle carries precision 10 and
		// scale 3.
		fields.add(sysField("gid", "serial", 0, 0));
		fields.add(sysField("dno", "int4", 0, 0));
		fields.add(sysField("guid", "varchar", 50, 0));
		fields.add(sysField("crttime", "timestamp", 0, 0));
		fields.add(sysField("modtime", "timestamp", 0, 0));
		fields.add(sysField("crtuser", "varchar", 50, 0));
		fields.add(sysField("moduser", "varchar", 50, 0));
		fields.add(sysField("angle", "numeric", 10, 3));
		return fields;
	}

	// 网线表的系统字段: 点表的加上起止点和长度
	@Override
	protected List<DbMetaField> getNetLinSysFields() throws EcityException {
		// Each call builds a fresh node list, so appending here leaves other callers' lists alone;
		// the line table gets the eight node fields plus stnod, ednod and gchang, eleven in all.
		List<DbMetaField> fields = getNetNodSysFields();
		fields.add(sysField("stnod", "int4", 0, 0));
		fields.add(sysField("ednod", "int4", 0, 0));
		fields.add(sysField("gchang", "numeric", 12, 3));
		return fields;
	}

	@Override
	protected void alterFieldDefault(String tablename, String name, String defval) throws EcityException {
		// The default is always written as a quoted literal that PostgreSQL casts to the column
		// type, e.g. defval 0 on an int column becomes default '0'.
		objDb.executeSqlNoQuery("alter table " + tablename + " alter column " + name + " set default '" + defval + "'");
	}

	// PostgreSQL语法: alter column ... type ..., 可空另设
	@Override
	protected void alterDbField(String tablename, String name, String datatypename,
			int precision, int scale, boolean isNull, String defval) throws EcityException {
		// Type and nullability change in one ALTER TABLE; a non-positive precision or scale takes
		// the type's DB_TYPES default, e.g. precision 0 on a type defaulting to 50 gives
		// varchar(50).
		String strSql = "alter table " + tablename + " alter column " + name + " type " + datatypename;
		DB_TYPES dbtype = objDb.getDbTypeByTypeName(datatypename);
		if (dbtype == null)
			throw new EcityException("类型不存在!");
		if (dbtype.presicion > 0) {
			if (precision <= 0)
				precision = dbtype.presicion;
			strSql += "(" + precision;
			if (dbtype.scale > 0) {
				if (scale <= 0)
					scale = dbtype.scale;
				strSql += "," + scale;
			}
			strSql += ")";
		}
		// isNull true drops the not-null constraint and false sets it, which PostgreSQL refuses
		// while the column holds nulls.
		strSql += ", alter column " + name + (isNull ? " drop not null" : " set not null");
		objDb.executeSqlNoQuery(strSql);
		// A null or empty default leaves any current default in place rather than removing it.
		if (defval != null && !defval.isEmpty())
			alterFieldDefault(tablename, name, defval);
	}
}
