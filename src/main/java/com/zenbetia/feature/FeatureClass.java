/*
 * Maps one database table, named by the layer name, to a feature layer. It builds select, update,
 * delete and count SQL from filters and feature attributes, runs the SQL through objDb, and turns
 * result rows into Feature objects whose geometry is parsed from a text column. Column metadata
 * comes from an empty query whose result is cached per layer name in a static table that every
 * instance shares. The key, OID and shape column names, the geometry type and the srid are each
 * looked up once and then reused.
 */
package com.zenbetia.feature;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datatable.DataColumnCollection;
import com.zenbetia.datatable.DataRow;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.map.SpatialReference;
import com.zenbetia.define.structs.DbMetaField;
import com.zenbetia.define.structs.DbMetaNetFeature;
import com.zenbetia.define.structs.LOG_INFO;
import com.zenbetia.exception.EcityException;
import com.zenbetia.geometry.Envelope;
import com.zenbetia.geometry.Geometry;
import com.zenbetia.geometry.Multipoint;
import com.zenbetia.geometry.Path;
import com.zenbetia.geometry.Point;
import com.zenbetia.geometry.Polygon;
import com.zenbetia.geometry.Polyline;
import com.zenbetia.geometry.Ring;
import com.zenbetia.log.ILogManager;
import com.zenbetia.util.EcityMath;
import com.zenbetia.util.EsriObjectUtil;
import com.esri.schemas.arcgis._10.EsriFieldType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class FeatureClass implements IFeatureClass {
	//变量
	protected IECityDb objDb = null;
	/**
	 * The shared schema table from hashFeatureTable: it has the layer's columns but no rows, and
	 * it backs createFeature, getFields, getShapeField and containsField.
	 */
	protected DataTable featureTable = null;
	protected String layerName = "";
	protected IWorkspace workspace = null;
	protected ILogManager logManager = null;//日志管理类
	/**
	 * 0 means not loaded yet; if the lookup fails or returns 0, getGeometryType asks the workspace
	 * again on the next call.
	 */
	private int geometrytype = 0;
	private int srid = 0;
	/**
	 * Stays empty when getKeyColumn throws in the constructor, and then getOIDField falls back to
	 * the objectid, gid and id0 names.
	 */
	private String _keyColumn = "";//--唯一标识列
	/**
	 * Static, so all FeatureClass instances share it; keys are layer names exactly as passed, so
	 * names that differ only in case get separate entries.
	 */
	private static Hashtable<String, DataTable> hashFeatureTable = new Hashtable<String, DataTable>();
	
	//构造函数
	public FeatureClass(IWorkspace workspace,String layerName,IECityDb objDb) throws EcityException {
		this.objDb = objDb;
		this.workspace = workspace;
		this.layerName = layerName;
		
		if (hashFeatureTable == null) {
			hashFeatureTable = new Hashtable<String, DataTable>();
		}
		
		if (!hashFeatureTable.containsKey(layerName)) {
			// The condition 1 > 2 is never true, so the query returns no rows but still carries
			// the table's column metadata.
			String strSql = "select * from " + layerName + " where 1 > 2";
			DataTable dt = objDb.executeSql(strSql);
			hashFeatureTable.put(layerName, dt);
		}
		
		featureTable = hashFeatureTable.get(layerName);
		
		// A failed key column lookup is ignored here, which leaves _keyColumn as the empty string.
		try {
			this._keyColumn = this.objDb.getKeyColumn(layerName);
		} catch (EcityException ex) {
		}
	}
	//方法
	protected void appendLog(int opertype, String operdesc, int dno, long dgid) throws EcityException {
		LOG_INFO log = new LOG_INFO();
		log.opertype = opertype;
		log.operdesc = operdesc;
		log.dno = dno;//--要素层ID
		log.dgid = dgid;//--对象ID
		logManager.append(log);
	}
	/**
	 * The row comes from the cached schema table, so a new feature has every column of the layer,
	 * including the shape column.
	 */
	public Feature createFeature() {
		Feature f = new Feature();
		DataRow row = featureTable.newRow();
		f.setAttribute(row);
		f.setFeatureClass(this);
		return f;
	}
	public long append(Feature feature) throws EcityException {
		return 0;
	}
	/**
	 * The OID column name comes from getOIDField, so this throws when the table has no key column
	 * and none of the fallback names.
	 */
	public void delete(long gid) throws EcityException {
		//--取得sql语句
		String strSql = "delete from " + layerName + " where " + getOIDField() + "=" + gid;
		objDb.executeSqlNoQuery(strSql);
	}
	/**
	 * Builds one field entry per column except the shape column, so it throws through
	 * getShapeField when the table has no geometry column. Aliases equal the column names and
	 * every field is visible.
	 */
	public List<DbMetaField> getFields() throws EcityException {
		List<DbMetaField> listField = new ArrayList<DbMetaField>();
		DataColumnCollection columns = featureTable.getColumns();
		
		for (int i = 0; i < columns.size(); i++) {
			if (!columns.get(i).getColumnName().equalsIgnoreCase(getShapeField())) {
				DbMetaField field = new DbMetaField();
				field.setDname(layerName);
				field.setName(columns.get(i).getColumnName());
				field.setAlias(field.getName());
				field.setDatatype(columns.get(i).getDataType());
				field.setEsriFieldType(getEsriFieldType(field.getName(), columns.get(i).getDataType(), columns.get(i).getDataTypeName()));
				field.setDataTypeName(columns.get(i).getDataTypeName());
				// Type code 8 is the same date code that getValueByValueDataType formats with
				// formatDateValue.
				if (columns.get(i).getDataType() == 8) {//--日期型
					field.setDisptype(2);
				} else {
					field.setDisptype(1);
				}
				field.setVisible(1);
				listField.add(field);
			}
		}
		return listField;
	}
	/**
	 * Checks run in a fixed order: the table's key column, then the names gid and objectid, then
	 * guid, then geometry by type name or by column name, and only then a mapping of the type
	 * code. For example, a column named GID is reported as an OID even when the key column is id0.
	 */
	private EsriFieldType getEsriFieldType(String columnname, int datatype, String datatypename){
		if (columnname.equalsIgnoreCase(this._keyColumn) && this._keyColumn.isEmpty() == false) {
    		return EsriFieldType.ESRI_FIELD_TYPE_OID;
		}else if (columnname.toLowerCase().equalsIgnoreCase("gid") 
    			|| columnname.toLowerCase().equalsIgnoreCase("objectid")){
    		return EsriFieldType.ESRI_FIELD_TYPE_OID;
    	}else if (columnname.toLowerCase().equalsIgnoreCase("guid")){
    		return EsriFieldType.ESRI_FIELD_TYPE_GUID;
    	}else if (datatypename.equalsIgnoreCase("geometry") 
    			|| columnname.toLowerCase().equalsIgnoreCase("geom")
    			|| columnname.toLowerCase().equalsIgnoreCase("geometry")
    			|| columnname.toLowerCase().equalsIgnoreCase("shape")){
    		return EsriFieldType.ESRI_FIELD_TYPE_GEOMETRY;
    	}
		return EsriObjectUtil.toEsriFieldTypeResponse(datatype);
	}
	/**
	 * The value is cached after the first nonzero result; a failed lookup is printed and this
	 * returns 0.
	 */
	public int getGeometryType() {//--geometrytype
		if (geometrytype == 0) {
			try {
				geometrytype = workspace.getGeometryMeta().getGeometryType(layerName);
			} catch (EcityException e) {
				e.printStackTrace();
			}
		}
		return geometrytype;
	}
	public int getSrid() {//--srid
		if (srid == 0) {
			try {
				srid = workspace.getGeometryMeta().getSrid(layerName);
			} catch (EcityException e) {
				e.printStackTrace();
			}			
		}
		return srid;
	}
	/**
	 * Cached OID column name; it stays null until one is found.
	 */
	private String _oid = null;
	@Override
	public String getOIDField() throws EcityException {
		// The key column reported by the database wins; otherwise the names objectid, gid and id0
		// are tried in that order, so a table with both objectid and gid uses objectid.
		if (_oid == null) {
			if (_keyColumn.isEmpty() == false) {
				_oid = this._keyColumn;
			} else {
				if (containsField("objectid")) {
					_oid = "objectid";
				} else if (containsField("gid")) {
					_oid = "gid";
				} else if (containsField("id0")) {
					_oid = "id0";					
				}
			}
		}
		
		// Because _oid stays null, a table with no OID column throws on every call, not only the
		// first.
		if (_oid == null) {
			throw new EcityException("table is no objectid field!");
		}
		return _oid;
	}
	private String _geom = null;
	//--取几何字段名
	@Override
	public String getShapeField() throws EcityException {
		if (_geom == null) {
			DataColumnCollection columns = featureTable.getColumns();
			for (int i = 0; i < columns.size(); i++) {
				if (columns.get(i).getDataTypeName().equalsIgnoreCase("geometry")) {
					_geom = columns.get(i).getColumnName();
					break;
				}		
			}
			if (_geom == null) {
				if (containsField("geom")) {
					_geom = "geom";
				} else if (containsField("shape")) {
					_geom = "shape";
				}
			}
		}
		if (_geom == null) {
			throw new EcityException("table is no shape field!");
		}
		return _geom;
	}
	/**
	 * columns and values are parallel lists matched by index. Any name other than the OID and
	 * shape columns must be a layer column, because its metadata supplies the default value and
	 * the type code.
	 */
	public void updatePartAttByFilter(List<String> columns,List<Object> values,QueryFilter filter) throws EcityException {
		String strSql = "";
		String where = getWhereByFilter(filter);
		// When the filter produces no condition, no statement is run, so this method never updates
		// the whole table.
		if (where.length() > 0) {
			StringBuilder colBuilder = new StringBuilder("update " + layerName + " set ");
			StringBuilder valBuilder = new StringBuilder();
			String strVal = null;
			boolean sflg = false;
			for (int i = 0; i < columns.size(); i++) {
				String strColName = columns.get(i);
				DbMetaField field = getFieldByColname(strColName);
				if (strColName.equalsIgnoreCase(getOIDField()) || strColName.equalsIgnoreCase(getShapeField())) {
					continue;
				}
				// A null value stays null, so getValueByValueDataType can replace it with the
				// column default.
				strVal = (values.get(i) == null) ? null : values.get(i).toString();
				strVal = getValueByValueDataType(strVal,field.getDefval(),field.getDatatype());
				if (sflg) {
					valBuilder.append(",");
				}
				valBuilder.append(strColName + "=" + strVal);
				sflg = true;
			}
			colBuilder.append(valBuilder);
			strSql = colBuilder.toString() + " where " + where;
			objDb.executeSqlNoQuery(strSql);
		}
	}
	//--更新属性和空间字段
	public void update(long gid,Feature feature) throws EcityException {
		StringBuilder colBuilder = new StringBuilder("update " + layerName + " set ");
		StringBuilder valBuilder = new StringBuilder();
		String strVal = null;
		List<DbMetaField> fields = new ArrayList<DbMetaField>();
		List<DbMetaField> fds = getFields();
		for (int i = 0; i < feature.updateAtts.size(); i++) {
			String col = feature.updateAtts.get(i);
			for (int j = 0; j < fds.size(); j++) {
				if (fds.get(j).getName().equalsIgnoreCase(col)) {
					fields.add(fds.get(j));
					break;
				}
			}
		}
		//--更改属性
		boolean sflg = false;
		for (int i = 0; i < fields.size(); i++) {
			DbMetaField field = fields.get(i);
			String strColName = field.getName();
			if (strColName.equalsIgnoreCase(getOIDField()) || strColName.equalsIgnoreCase(getShapeField())) {
				continue;
			}
			strVal = feature.getStringValue(strColName);
			strVal = getValueByValueDataType(strVal,field.getDefval(),field.getDatatype());
			if (sflg) {
				valBuilder.append(",");
			}
			valBuilder.append(strColName + "=" + strVal);
			sflg = true;
		}
		//--更改几何
		if (feature.getGeometry() != null) {
			strVal = getSqlGeometry(feature.getGeometry(),0);
			if (sflg) {
				valBuilder.append(",");
			}
			valBuilder.append(getShapeField() + "=" + strVal);
		}
		// With no attribute and no geometry to write, no statement is run.
		if (valBuilder.length() == 0) {//--没有要更新的字段
			return;
		}
		colBuilder.append(valBuilder);
		
		String strSql = colBuilder.toString() + " where " + getOIDField() + "=" + gid;
		objDb.executeSqlNoQuery(strSql);		
	}
	//--更新属性字段
	public void updateAtt(long gid,Feature feature) throws EcityException {
		StringBuilder colBuilder = new StringBuilder("update " + layerName + " set ");
		StringBuilder valBuilder = new StringBuilder();
		String strVal = null;
		List<DbMetaField> fields = new ArrayList<DbMetaField>();
		List<DbMetaField> fds = getFields();
		for (int i = 0; i < feature.updateAtts.size(); i++) {
			String col = feature.updateAtts.get(i);
			for (int j = 0; j < fds.size(); j++) {
				if (fds.get(j).getName().equalsIgnoreCase(col)) {
					fields.add(fds.get(j));
					break;
				}
			}
		}
		//--更改属性
		boolean sflg = false;
		for (int i = 0; i < fields.size(); i++) {
			DbMetaField field = fields.get(i);
			String strColName = field.getName();
			if (strColName.equalsIgnoreCase(getOIDField()) || strColName.equalsIgnoreCase(getShapeField())) {
				continue;
			}
			strVal = feature.getStringValue(strColName);
			strVal = getValueByValueDataType(strVal,field.getDefval(),field.getDatatype());
			if (sflg) {
				valBuilder.append(",");
			}
			valBuilder.append(strColName + "=" + strVal);
			sflg = true;
		}
		if (valBuilder.length() == 0) {//--没有要更新的字段
			return;
		}
		colBuilder.append(valBuilder);
		String strSql = colBuilder.toString() + " where " + getOIDField() + "=" + gid;
		objDb.executeSqlNoQuery(strSql);
	}
	//--通过几何获取sql几何
	protected String getSqlGeometry(Geometry searchShape, double tolerance){
		return null;
	}
	//--更新几何字段
	public void updateGeometry(long gid,Feature feature) throws EcityException{
		String strColName = getShapeField();
		
		StringBuilder colBuilder = new StringBuilder("update " + layerName + " set ");
		StringBuilder valBuilder = new StringBuilder();
		String strVal = null;
		
		if (feature.getGeometry() == null) {
			throw new EcityException("geometry is null");
		}
		
		strVal = getSqlGeometry(feature.getGeometry(),0);//--list点集de几何
		valBuilder.append(strColName + "=" + strVal);
		
		colBuilder.append(valBuilder);
		
		String strSql = colBuilder.toString() + " where " + getOIDField() + "=" + gid;
		objDb.executeSqlNoQuery(strSql);
	}
	/**
	 * Selects all non-shape columns plus the OID, and the geometry as text when asked. It throws
	 * if no row matches and returns the first feature if several match.
	 */
	public Feature getFeature(long gid,boolean bReturnGeometry) throws EcityException {
		String outFields = getOutFields("*", bReturnGeometry);
		String strSql = "select " + outFields + " from " + layerName + " where " + getOIDField() + "=" + gid;
		DataTable dt = objDb.executeSql(strSql);
		if (dt.getRows().size() == 0) {
			throw new EcityException(layerName + "'s feature " + gid + "is not exist!");
		}
		
		return getFeaturesByTable(dt,bReturnGeometry).get(0);
	}
	/**
	 * A null filter means no condition, all fields and the filter's default settings. Paging is
	 * used only when both page size and page number are above zero; otherwise the whole result is
	 * read.
	 */
	public List<Feature> search(QueryFilter filter) throws EcityException {
		if (filter == null) {
			filter = new QueryFilter();
		}
		
		String strSql = "";
		String outFields = getOutFields(filter.getOutFields(),filter.isReturnGeometry());
		String where = getWhereByFilter(filter);
		
		strSql = "select " + outFields + " from " + layerName;	//--从feature中查询	
		
		if (where.length() > 0) {
			strSql += " where " + where;
		}
		if (filter.getOrderField() != null && !filter.getOrderField().isEmpty()) {
			// The order field is appended to the SQL as given.
			strSql += " order by " + filter.getOrderField();
		}
		
		DataTable dt = null;
		if (filter.getPagesize() > 0 && filter.getPageno() > 0) {
			dt = objDb.executeSqlForPage(strSql,filter.getPageno(),filter.getPagesize() );
		} else {
			dt = objDb.executeSql(strSql);
		}
		
		return getFeaturesByTable(dt,filter.isReturnGeometry());
	}
	/**
	 * Selects only the OID column, so getInt(0) below reads the id of each row.
	 */
	public List<Integer> queryIds(QueryFilter filter) throws EcityException {
		if (filter == null) {
			filter = new QueryFilter();
		}
		
		String strSql = "";
		String outFields = getOIDField();
		String where = getWhereByFilter(filter);
		List<Integer> listIds = new ArrayList<Integer>();
		
		strSql = "select " + outFields + " from " + layerName;	//--从feature中查询	
		if (where.length() > 0) {
			strSql += " where " + where;
		}
		if (filter.getOrderField() != null && !filter.getOrderField().isEmpty()) {
			strSql += " order by " + filter.getOrderField();
		}
		
		DataTable dt = null;
		if (filter.getPagesize() > 0 && filter.getPageno() > 0) {
			dt = objDb.executeSqlForPage(strSql,filter.getPageno(),filter.getPagesize() );
		} else {
			// Without paging this still reads page 1 with a page size of 100000, so at most 100000
			// ids are returned.
			dt = objDb.executeSqlForPage(strSql,1,100000 );
		}
		for (int i = 0; i < dt.getRows().size(); i++) {
			listIds.add(dt.getRows().get(i).getInt(0));
		}
		return listIds;
	}
	/**
	 * 根据列取属性值
	 * @param strVal 原输入值
	 * @param defVal 默认值
	 * @param datatype 值类型
	 * @return
	 * @throws EcityException
	 */
	protected String getValueByValueDataType(String strVal,String defVal,int datatype) throws EcityException{
		//考虑默认值
		if (strVal == null || strVal.length() == 0 || strVal.equalsIgnoreCase("null")){
			if (defVal != null && !defVal.equalsIgnoreCase("null") && defVal.length() != 0){
				strVal = defVal;
			}else{
				strVal = null;
			}
		}
		
		try {
			switch (datatype) {
			case 1:	//--string
				strVal = (strVal == null) ? "" : strVal;
				// Doubling each single quote keeps a quote inside the value from ending the SQL
				// string literal.
				strVal = "'" + strVal.replace("'", "''") + "'";
				break;
			case 3://--long
			case 4://--float
			case 5://--single
				// These numeric codes are passed through as given, with 0 used for a missing
				// value.
				strVal = (strVal == null) ? "0" : strVal;
				break;
			case 6://--number
			case 7://--double
				strVal = (strVal == null) ? "0.000" : strVal;
				// Text that is not a number makes BigDecimal throw, and the catch below wraps that
				// error.
				BigDecimal decimal = new BigDecimal(strVal);
				decimal = decimal.setScale(3,BigDecimal.ROUND_HALF_UP);
				strVal = decimal.toString();
				break;
			case 8://--FIELD_TYPE_DATE
				if (strVal != null){
					strVal = objDb.formatDateValue(strVal);
				}						
				break;
			case 9://--FIELD_TYPE_DATE4
			case 10://--FIELD_TYPE_DATETIME
				if (strVal != null){
					strVal = objDb.formatDatetimeValue(strVal);
				}		
				break;
			// Works like codes 6 and 7 but keeps 6 decimals, so 1.23456789 becomes 1.234568; a
			// missing value still becomes 0.000.
			case 13: //--FIELD_TYPE_DOUBLE精度为6为小数
				if (strVal == null) {
					strVal = "0.000";
					break;
				}
				BigDecimal decimal6 = new BigDecimal(strVal);
				decimal6 = decimal6.setScale(6,BigDecimal.ROUND_HALF_UP);
				strVal = decimal6.toString();
				break;
			default:
				strVal = (strVal == null) ? "" : strVal;
				strVal = "'" + strVal.replace("'", "''") + "'";
				break;
			}		
			return strVal;
		} catch (Exception ex) {
			throw new EcityException("construct sql value fail:" + ex.getMessage());
		}			
	}
	/**
	 * 将数据行转换为要素
	 * @param dt 要素数据集
	 * @param bReturnGeometry 是否需要几何折点
	 * @return
	 * @throws EcityException
	 */
	public List<Feature> getFeaturesByTable(DataTable dt,boolean bReturnGeometry) throws EcityException {
		List<Feature> listFeature = new ArrayList<Feature>();
		
		for (int i = 0; i < dt.getRows().size(); i++) {
			DataRow row = dt.getRows().get(i);
			
			//--取要素以及属性
			Feature f = new Feature();
			f.setFeatureClass(this);
			//--属性
			f.setAttribute(row);
			
			//--几何
			if (bReturnGeometry) {
				Geometry g = getGeometryBySqlGeometry(row.getString(getShapeField()));
				f.setGeometry(g);
			}
			
			listFeature.add(f);
		}
		return listFeature;
	}
	/**
	 * 通过sql语句几何构建esri几何
	 * @param sqlGeometry
	 * @return
	 */
	protected Geometry getGeometryBySqlGeometry(String sqlGeometry){
		Geometry geometry = null;
		if (sqlGeometry == null || sqlGeometry.indexOf("(") < 0){
			return null;
		}
		sqlGeometry = sqlGeometry.substring(sqlGeometry.indexOf("("));
		// For a multipolygon the separator also matches between polygons, so the rings of all
		// polygons end up in one flat list of parts.
		String[] arrPart = sqlGeometry.split("\\)\\s*,\\s*\\(");//--多线的各部分、面的各环分开
		
		List<Point> listPnt = new ArrayList<Point>();
		List<List<Point>> listPart = new ArrayList<List<Point>>();
		for (int k = 0; k < arrPart.length; k++) {
			List<Point> part = new ArrayList<Point>();
			String[] arrPnt = arrPart[k].replace("(", "").replace(")", "").trim().split(",");
			for (int i = 0; i < arrPnt.length; i++) {
				String pnt = arrPnt[i].trim();
				String[] arrCoord = pnt.split(" ");
				Point p = new Point();
				p.setX(Double.valueOf(arrCoord[0]));
				p.setY(Double.valueOf(arrCoord[1]));
				part.add(p);
			}
			listPnt.addAll(part);
			listPart.add(part);
		}
		// Type code 1 keeps only the first point, 2 flattens every point into one multipoint, 3
		// makes one path per part and 6 makes one ring per part. Any other code returns null, and
		// each result gets the layer's srid.
		if (this.getGeometryType() == 1) {
			Point pt = new Point();
			pt.setX(listPnt.get(0).getX());
			pt.setY(listPnt.get(0).getY());
			SpatialReference sp = new SpatialReference();
			sp.wkid = this.getSrid();
			pt.setSpatialReference(sp);
			return pt;
		}else if (this.getGeometryType() == 2) {
			Multipoint pt = new Multipoint();
			pt.setPoints(listPnt);
			SpatialReference sp = new SpatialReference();
			sp.wkid = this.getSrid();
			pt.setSpatialReference(sp);
			return pt;
		}else if (this.getGeometryType() == 3) {
			Polyline pl = new Polyline();
			List<Path> pathArray = new ArrayList<Path>();
			for (int k = 0; k < listPart.size(); k++) {
				Path path = new Path();
				path.setPointArray(listPart.get(k));
				pathArray.add(path);
			}
			pl.setPaths(pathArray);
			SpatialReference sp = new SpatialReference();
			sp.wkid = this.getSrid();
			pl.setSpatialReference(sp);
			return pl;				
		}else if (this.getGeometryType() == 6) {
			Polygon pg = new Polygon();
			List<Ring> pathRing = new ArrayList<Ring>();
			for (int k = 0; k < listPart.size(); k++) {
				Ring ring = new Ring();
				ring.setPointArray(listPart.get(k));
				pathRing.add(ring);
			}
			pg.setRings(pathRing);
			SpatialReference sp = new SpatialReference();
			sp.wkid = this.getSrid();
			pg.setSpatialReference(sp);
			return pg;
		}
		return geometry;

	}
	/**
	 * Builds a quoted geometry text literal with each coordinate passed through EcityMath at scale
	 * 3. Any unhandled geometry type gives the empty string.
	 */
	protected String getStringSqlGeometry(Geometry searchShape, double tolerance) {
		String strGeometry = "";
		if (searchShape instanceof Point) {//--点：如果容差>0:采用面方式构建
			Point p = (Point)searchShape;
			p = EcityMath.setScalePoint(p, 3);
			
			//--gis查询点容差拓宽
			if (tolerance > 0.000001) {
				strGeometry += "'polygon ((";
				strGeometry += (p.getX() - tolerance) + " " + (p.getY() - tolerance) + ",";
				strGeometry += (p.getX() - tolerance) + " " + (p.getY() + tolerance) + ",";
				strGeometry += (p.getX() + tolerance) + " " + (p.getY() + tolerance) + ",";
				strGeometry += (p.getX() + tolerance) + " " + (p.getY() - tolerance) + ",";
				strGeometry += (p.getX() - tolerance) + " " + (p.getY() - tolerance);
				strGeometry += "))'";
			}else{
				strGeometry +=	"'point(" + p.getX() + " " + p.getY() + ")'";
			}
		}else if (searchShape instanceof Multipoint) {	
			//--多点
			strGeometry +=	"'multipoint (";
			Multipoint mp = (Multipoint)searchShape;
			for (int j = 0; j < mp.getPoints().size(); j++) {				
				Point p = EcityMath.setScalePoint(mp.getPoints().get(j),3);
				strGeometry += p.getX() + " " + p.getY();
				if (j < mp.getPoints().size() - 1) {
					strGeometry += ",";
				}					
			}
			strGeometry += ")'";
		}else if (searchShape instanceof Envelope) {
			//--面
			strGeometry += "'polygon ((";
			// The envelope becomes a closed rectangle of five vertices, with the first corner
			// repeated at the end.
			Envelope p = (Envelope)searchShape;
			double xmin = EcityMath.setScaleDouble(p.getXmin(),3);
			double ymin = EcityMath.setScaleDouble(p.getYmin(),3);
			double xmax = EcityMath.setScaleDouble(p.getXmax(),3);
			double ymax = EcityMath.setScaleDouble(p.getYmax(),3);
			strGeometry += xmin + " " + ymin + ",";
			strGeometry += xmin + " " + ymax + ",";
			strGeometry += xmax + " " + ymax + ",";
			strGeometry += xmax + " " + ymin + ",";
			strGeometry += xmin + " " + ymin;
			strGeometry += "))'";
		}else if (searchShape instanceof Polyline) {
			//--线(多条路径时为多线)
			List<Path> paths = ((Polyline)searchShape).getPaths();
			// One path is written as a linestring and several as a multilinestring, with the paths
			// separated by ),(.
			strGeometry += paths.size() > 1 ? "'multilinestring ((" : "'linestring (";
			for (int k = 0; k < paths.size(); k++) {
				List<Point> points = paths.get(k).getPointArray();
				for (int j = 0; j < points.size(); j++) {
					Point point = EcityMath.setScalePoint(points.get(j),3);
					strGeometry += point.getX() + " " + point.getY();
					if (j < points.size() - 1) {
						strGeometry += ",";
					}
				}
				if (k < paths.size() - 1) {
					strGeometry += "),(";
				}
			}
			strGeometry += paths.size() > 1 ? "))'" : ")'";
		}else if (searchShape instanceof Polygon) {
			//--面(每个环)
			strGeometry += "'polygon ((";
			List<Ring> rings = ((Polygon)searchShape).getRings();
			for (int k = 0; k < rings.size(); k++) {
				List<Point> points = rings.get(k).getPointArray();
				for (int j = 0; j < points.size(); j++) {
					Point point = EcityMath.setScalePoint(points.get(j),3);
					strGeometry += point.getX() + " " + point.getY();
					if (j < points.size() - 1) {
						strGeometry += ",";
					}
				}
				if (k < rings.size() - 1) {
					strGeometry += "),(";
				}
			}
			strGeometry += "))'";
		}
		
		return strGeometry;
	}
	
	/**
	 * Compares names ignoring case and rebuilds the field list on each call. It returns null when
	 * nothing matches, which includes the shape column because getFields leaves it out.
	 */
	public DbMetaField getFieldByColname(String colname) throws EcityException {
		List<DbMetaField> listField = getFields();
		for (int i = 0; i < listField.size(); i++) {
			if (listField.get(i).getName().equalsIgnoreCase(colname)) {
				return listField.get(i);
			}
		}
		
		return null;
	}
	protected String getSpatialRelExp(int spatialRel,Geometry searchShape,double tolerance) throws EcityException {
		return null;
	}
	/**
	 * The spatial condition comes first and the filter's where text is joined after it with and; a
	 * null filter or a filter with neither gives the empty string.
	 */
	public String getWhereByFilter(QueryFilter filter) throws EcityException {
		if (filter == null) {
			return "";
		}
		
		String geomExp = ""; 
		String where = (filter.getWhere() == null) ? "" : filter.getWhere();
		if (filter.getGeometry() != null) {
			geomExp = getSpatialRelExp(filter.getSpatialRel(),filter.getGeometry(),filter.getTolerance());
			where = (where.length() == 0) ? geomExp : geomExp + " and " + where;
		}
		
		return where;
	}
	
	/**
	 * 取几何字段的文本表达式
	 * @param shape
	 * @return
	 */
	protected String getShapeAsText(String shape) {
		return shape + ".STAsText()";
	}//--取文本形化字段
	
	/**
	 * Null, empty or * expands to every non-shape column. The shape column is then removed and any
	 * objectid or OID entry is renamed to the real OID column, keeping its alias. For example,
	 * with OID gid and shape geom, objectid a,name and true give gid a,name,geom.STAsText() geom.
	 * The OID is put in front when it is missing.
	 */
	public String getOutFields(String outFields,boolean bReturnGeometry) throws EcityException {
		if (outFields == null || outFields.length() == 0) {
			outFields = "*";
		}
		//--*时展开为全部字段
		if (outFields.equalsIgnoreCase("*")) {
			outFields = "";
			List<DbMetaField> fields = getFields();
			for (int i = 0; i < fields.size(); i++) {
				if (i > 0) {
					outFields += ",";
				}
				outFields += fields.get(i).getName();
			}
		}
		// Lowercased, so the geometry text alias and any OID column prepended below are written in
		// lower case.
		String shape = getShapeField().toLowerCase();
		String oid = getOIDField().toLowerCase();
		
		//--去掉几何字段,统一主键字段名
		boolean hasOid = false;//--如果字段中有objectid时，开放oid字段
		String[] arrOutFields = outFields.split(",");
		outFields = "";
		for (int i = 0; i < arrOutFields.length; i++) {
			String field = arrOutFields[i].trim();
			// Only the first word is compared, so an entry such as name n is matched by name and
			// keeps its alias.
			String[] parts = field.split(" "); 
			if (parts[0].equalsIgnoreCase(shape)){
				continue;
			} 
			if (parts[0].equalsIgnoreCase("objectid") 
					|| parts[0].equalsIgnoreCase(oid)){
				field = oid;	
				for (int j = 1; j < parts.length; j++) {
					field += " " + parts[j];
				}
				hasOid = true;
			}
			if (outFields.length() > 0) {
				outFields += ",";
			}
			outFields += field;
		}
		
		//--几何字段
		if (bReturnGeometry) {
			String f = this.getShapeAsText(shape) + " " + shape;
			outFields += "," + f;
		}
		
		if (!hasOid){
			outFields = oid + "," + outFields;
		}
		
		return outFields;
	}
	//--取要素个数
	public int getFeatureCount(QueryFilter filter) throws EcityException {
		String where = getWhereByFilter(filter);
		String strSql = "select count(*) from " + layerName;
		if (where != null && !where.isEmpty()) {
			strSql += " where " + where;
		}
		DataTable dt = objDb.executeSql(strSql);
		return dt.getRows().get(0).getInt(0);
	}
	//--------------------------------------接口方法-------------------------------------------------------//
	//名称
	@Override
	public String getName() {
		return layerName;
	}
	//取最大范围
	@Override
	public Envelope getExtent() throws EcityException {
		return null;
	}
	//通过属性获取字段
	@Override
	public DbMetaField getFieldByProp(String enumFieldProp) throws EcityException {
		List<DbMetaField> listField = getFields();
		for (int i = 0; i < listField.size(); i++) {
			if (listField.get(i).getProp().equalsIgnoreCase(enumFieldProp)) {
				return listField.get(i);
			}
		}
		return this.getFieldByColname(enumFieldProp);
	}
	//图层元数据信息
	@Override
	public DbMetaNetFeature getMeta() throws EcityException{
		throw new EcityException("只有管网图层才有元数据信息");
	}
	@Override
	public boolean containsField(String column) {
		return featureTable.getColumns().contains(column);//--判断该表中是否包含该字段	
	}
	@Override
	public String getFeatureClassType() throws EcityException {
		return "EnumFeatureClassTypeGeom";
	}
}
