/*
 * Reads and writes PostGIS geometry metadata through the geometry_columns view and the
 * AddGeometryColumn, UpdateGeometrySRID and DropGeometryColumn functions. It translates between
 * PostGIS type names and the numeric codes 1, 2, 3 and 6 kept in GEOMETRY_COLUMNS.type. Every
 * statement is built as a SQL string and run through the IECityDb given to the constructor. Table
 * names are lowercased for lookups and geometry-column calls, matching PostgreSQL's folding of
 * unquoted names. createFeatureClass creates the table first and then adds the geometry column
 * through insertAGeometryMeta.
 */
package com.zenbetia.geometrymeta;

import com.zenbetia.datatable.DataRow;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.map.GEOMETRY_COLUMNS;
import com.zenbetia.define.structs.DB_TYPES;
import com.zenbetia.define.structs.DbMetaField;
import com.zenbetia.exception.EcityException;
import com.zenbetia.geometry.Envelope;

import java.util.ArrayList;
import java.util.List;

/**
 * PostGIS的几何元数据(geometry_columns)
 */
public class GeometryMetaPostgres implements IGeometryMeta {
	protected IECityDb objDb = null;

	public GeometryMetaPostgres(IECityDb db) {
		this.objDb = db;
	}

	// PostGIS几何类型名转为产品的几何类型: 点1, 多点2, 线3, 面6
	protected static int toGeometryType(String typename) {
		// Uppercasing first makes the match case-insensitive; suffix matching sends
		// MULTILINESTRING to 3 and MULTIPOLYGON to 6, only the exact POINT and MULTIPOINT give 1
		// and 2, and any other name, e.g. GEOMETRY, gives 0.
		typename = typename.toUpperCase();
		if (typename.equals("POINT"))
			return 1;
		if (typename.equals("MULTIPOINT"))
			return 2;
		if (typename.endsWith("LINESTRING"))
			return 3;
		if (typename.endsWith("POLYGON"))
			return 6;
		return 0;
	}

	protected static String toTypeName(int type) {
		// Inverse of toGeometryType for the four known codes; any other code, 0 included, becomes
		// the generic GEOMETRY type, so a MULTILINESTRING column read as 3 is written back as
		// LINESTRING.
		switch (type) {
		case 1:
			return "POINT";
		case 2:
			return "MULTIPOINT";
		case 3:
			return "LINESTRING";
		case 6:
			return "POLYGON";
		default:
			return "GEOMETRY";
		}
	}

	private DataRow getRow(String tablename) throws EcityException {
		// If the table has several geometry columns registered, the first returned row alone
		// decides the type and srid.
		String strSql = "select type, srid from geometry_columns where lower(f_table_name)='" + tablename.toLowerCase() + "'";
		DataTable dt = objDb.executeSql(strSql);
		if (dt.getRows().size() == 0)
			throw new EcityException("表" + tablename + "没有几何元数据");
		return dt.getRows().get(0);
	}

	@Override
	public int getGeometryType(String tablename) throws EcityException {
		// Each call queries geometry_columns again, so fetching type and srid costs two queries.
		return toGeometryType(getRow(tablename).getString("type"));
	}

	@Override
	public int getSrid(String tablename) throws EcityException {
		return getRow(tablename).getInt("srid");
	}

	@Override
	public List<GEOMETRY_COLUMNS> getGeometryMeta() {
		List<GEOMETRY_COLUMNS> list = new ArrayList<GEOMETRY_COLUMNS>();
		try {
			// Limited to the current schema; a query failure is printed and the list built so far
			// is returned instead of throwing.
			DataTable dt = objDb.executeSql("select * from geometry_columns where f_table_schema = current_schema()");
			for (int i = 0; i < dt.getRows().size(); i++) {
				DataRow row = dt.getRows().get(i);
				GEOMETRY_COLUMNS g = new GEOMETRY_COLUMNS();
				g.f_table_schema = row.getString("f_table_schema");
				g.f_table_name = row.getString("f_table_name");
				g.f_geometry_column = row.getString("f_geometry_column");
				g.coord_dimension = row.getInt("coord_dimension");
				g.srid = row.getInt("srid");
				g.type = toGeometryType(row.getString("type"));
				list.add(g);
			}
		} catch (EcityException e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public void insertAGeometryMeta(GEOMETRY_COLUMNS geometry) throws EcityException {
		// A coord_dimension of zero or less falls back to 2, e.g. table Roads, column geom, srid
		// 4326, type 3 and dimension 0 give AddGeometryColumn('roads','geom',4326,'LINESTRING',2).
		objDb.executeSql("select AddGeometryColumn('" + geometry.f_table_name.toLowerCase() + "','" + geometry.f_geometry_column + "',"
				+ geometry.srid + ",'" + toTypeName(geometry.type) + "'," + (geometry.coord_dimension > 0 ? geometry.coord_dimension : 2) + ")");
	}

	@Override
	public void updateAGeometryMeta(GEOMETRY_COLUMNS geometry) throws EcityException {
		// Only the SRID of the existing column changes; the type and dimension in the argument
		// play no part.
		objDb.executeSql("select UpdateGeometrySRID('" + geometry.f_table_name.toLowerCase() + "','" + geometry.f_geometry_column + "'," + geometry.srid + ")");
	}

	@Override
	public void deleteAGeometryMeta(String tablename) throws EcityException {
		// One DropGeometryColumn call per registered geometry column; a table with none registered
		// does nothing.
		DataTable dt = objDb.executeSql("select f_geometry_column from geometry_columns where lower(f_table_name)='" + tablename.toLowerCase() + "'");
		for (int i = 0; i < dt.getRows().size(); i++) {
			objDb.executeSql("select DropGeometryColumn('" + tablename.toLowerCase() + "','" + dt.getRows().get(i).getString(0) + "')");
		}
	}

	@Override
	public void createFeatureClass(GEOMETRY_COLUMNS geometry, List<DbMetaField> fields) throws EcityException {
		// gid为主键, 几何字段由AddGeometryColumn添加
		String strSql = "create table " + geometry.f_table_name + " (gid serial primary key";
		// Skipping gid and the geometry column, compared case-insensitively, keeps each from being
		// declared twice in the create statement.
		for (int i = 0; i < fields.size(); i++) {
			DbMetaField field = fields.get(i);
			if (field.getName().equalsIgnoreCase("gid") || field.getName().equalsIgnoreCase(geometry.f_geometry_column))
				continue;
			DB_TYPES dbtype = objDb.getDbTypeByTypeName(field.getDataTypeName());
			if (dbtype == null)
				throw new EcityException("类型不存在!" + field.getDataTypeName());
			strSql += ", " + field.getName() + " " + dbtype.name;
			// Length arguments are written only for types whose DB_TYPES entry has a precision,
			// and the field's own positive precision and scale win, e.g. field precision 0 and
			// scale 3 on a type defaulting to 10,2 gives (10,3).
			if (dbtype.presicion > 0) {
				strSql += "(" + (field.getPrecision() > 0 ? field.getPrecision() : dbtype.presicion);
				if (dbtype.scale > 0)
					strSql += "," + (field.getScale() > 0 ? field.getScale() : dbtype.scale);
				strSql += ")";
			}
		}
		// The table must exist before AddGeometryColumn can add its geometry column, hence create
		// first.
		objDb.executeSqlNoQuery(strSql + ")");
		insertAGeometryMeta(geometry);
	}

	@Override
	public boolean insertMarkerFeatureClass(GEOMETRY_COLUMNS mark) throws EcityException {
		// Besides gid the marker table has a single 100-character name column plus the geometry;
		// true is returned whenever no exception is thrown.
		objDb.executeSqlNoQuery("create table " + mark.f_table_name + " (gid serial primary key, name varchar(100))");
		insertAGeometryMeta(mark);
		return true;
	}

	@Override
	public void createSpatialIndex(String tablename, String fieldName, String indexName, Envelope mbr) throws EcityException {
		// Builds a PostgreSQL GiST index on the given column under the given index name.
		objDb.executeSqlNoQuery("create index " + indexName + " on " + tablename + " using gist (" + fieldName + ")");
	}
}
