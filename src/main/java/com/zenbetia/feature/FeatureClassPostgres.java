/*
 * Supplies PostGIS SQL to the FeatureClass base: geometry-to-text conversion, a geometry literal
 * in the layer's SRID, a spatial predicate for each relation code, an insert that returns the new
 * key, and an extent query. The spatial predicate and the inserted geometry both come from
 * getSqlGeometry, so a searched shape and a stored shape share one literal form and SRID.
 */
package com.zenbetia.feature;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datatable.DataColumnCollection;
import com.zenbetia.datatable.DataRow;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.db.IECityDb;
import com.zenbetia.exception.EcityException;
import com.zenbetia.geometry.Envelope;
import com.zenbetia.geometry.Geometry;

/**
 * PostGIS的要素类
 */
public class FeatureClassPostgres extends FeatureClass {

	public FeatureClassPostgres(IWorkspace workspace, String layerName, IECityDb objDb) throws EcityException {
		super(workspace, layerName, objDb);
	}

	@Override
	protected String getShapeAsText(String shape) {
		return "ST_AsText(" + shape + ")";
	}

	@Override
	protected String getSqlGeometry(Geometry searchShape, double tolerance) {
		// Wraps the base class's geometry string in ST_GeomFromText with getSrid(), so the shape
		// is read in the layer's SRID.
		return "ST_GeomFromText(" + getStringSqlGeometry(searchShape, tolerance) + "," + getSrid() + ")";
	}

	// 空间关系: 1相交 2包含 3穿越 4重叠 5接触 6在内(包含、在内以查询几何为主体)
	@Override
	protected String getSpatialRelExp(int spatialRel, Geometry searchShape, double tolerance) throws EcityException {
		String shape = getShapeField();
		String geom = getSqlGeometry(searchShape, tolerance);
		// Codes 2 and 6 put the search geometry first, so 2 tests that it contains the feature and
		// 6 that it lies within the feature; any code outside 2..6, such as 1, falls through to
		// ST_Intersects.
		switch (spatialRel) {
		case 2:
			return "ST_Contains(" + geom + "," + shape + ")";
		case 3:
			return "ST_Crosses(" + shape + "," + geom + ")";
		case 4:
			return "ST_Overlaps(" + shape + "," + geom + ")";
		case 5:
			return "ST_Touches(" + shape + "," + geom + ")";
		case 6:
			return "ST_Within(" + geom + "," + shape + ")";
		default:
			return "ST_Intersects(" + shape + "," + geom + ")";
		}
	}

	// 插入要素行中非空的属性(主键、几何字段除外)及几何, 返回新主键
	@Override
	public long append(Feature feature) throws EcityException {
		String oid = getOIDField();
		String shape = getShapeField();
		DataRow row = feature.getAttribute();
		DataColumnCollection columns = row.getTable().getColumns();
		StringBuilder fields = new StringBuilder();
		StringBuilder values = new StringBuilder();
		for (int i = 0; i < columns.size(); i++) {
			String name = columns.get(i).getColumnName();
			// Skips the key and shape columns and every null value, leaving those to the database;
			// the remaining values are rendered as SQL literals by column type.
			if (name.equalsIgnoreCase(oid) || name.equalsIgnoreCase(shape) || row.getObject(i) == null) {
				continue;
			}
			fields.append(",").append(name);
			values.append(",").append(getValueByValueDataType(feature.getStringValue(name), null, columns.get(i).getDataType()));
		}
		// Without geometry, the shape column is left out of the insert.
		if (feature.getGeometry() != null) {
			fields.append(",").append(shape);
			values.append(",").append(getSqlGeometry(feature.getGeometry(), 0));
		}
		// substring(1) drops the leading comma; for a row with no non-null attribute and no
		// geometry, the empty builder makes substring(1) throw StringIndexOutOfBoundsException.
		String strSql = "insert into " + layerName + " (" + fields.substring(1) + ") values (" + values.substring(1) + ") returning " + oid;
		return objDb.executeSql(strSql).getRows().get(0).getLong(0);
	}

	@Override
	public Envelope getExtent() throws EcityException {
		String shape = getShapeField();
		// ST_Extent aggregates all shapes into one box, and the outer select splits it into the
		// four named columns read below; an empty table yields one row whose box is null.
		DataTable dt = objDb.executeSql("select ST_XMin(e) xmin, ST_YMin(e) ymin, ST_XMax(e) xmax, ST_YMax(e) ymax from (select ST_Extent("
				+ shape + ") e from " + layerName + ") t");
		DataRow row = dt.getRows().get(0);
		Envelope env = new Envelope();
		env.setXmin(row.getDouble("xmin"));
		env.setYmin(row.getDouble("ymin"));
		env.setXmax(row.getDouble("xmax"));
		env.setYmax(row.getDouble("ymax"));
		return env;
	}
}
