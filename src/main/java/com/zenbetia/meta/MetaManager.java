/*
 * Loads a catalogue of plain layers and pipe networks from the m_dbmeta table into a shared static
 * DbMetaSet, or builds it from the workspace's geometry column records when that table cannot be
 * queried. It also keeps that catalogue and the database in step as nets, device classes and
 * fields are created, changed, reordered or deleted. A network entry (type 4) expands into device
 * classes read from its _M_MT table, each with a field list read from _M_MT_FLD and checked
 * against the columns of the net's _nod or _lin table. init must run before the lookup and edit
 * methods, which all walk the in-memory set, and layer ids come from one per-instance counter.
 * Several multi-step changes run between workspace.startEdit and endEdit, rolling back and
 * rethrowing as EcityException when a step fails.
 */
package com.zenbetia.meta;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datatable.DataColumn;
import com.zenbetia.datatable.DataColumnCollection;
import com.zenbetia.datatable.DataRow;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.map.GEOMETRY_COLUMNS;
import com.zenbetia.define.structs.DB_TYPES;
import com.zenbetia.define.structs.DbMetaField;
import com.zenbetia.define.structs.DbMetaInfo;
import com.zenbetia.define.structs.DbMetaNetFeature;
import com.zenbetia.define.structs.DbMetaSet;
import com.zenbetia.exception.EcityException;
import com.zenbetia.util.EsriObjectUtil;
import com.esri.schemas.arcgis._10.EsriFieldType;

import java.util.ArrayList;
import java.util.List;

/**
 * The catalogue field is static, so every instance reads and replaces the same DbMetaSet. The
 * database handle, workspace, geometry column list and layer id counter belong to each instance.
 */
public class MetaManager implements IMetaManager{
	protected IECityDb objDb = null;
	/**
	 * Shared by all instances. It stays null until init or setMetas runs, and a reloading init on
	 * any instance replaces it for all of them.
	 */
	protected static DbMetaSet metas = null;
	/**
	 * Snapshot of the workspace's geometry column records, taken once in the constructor. init
	 * reads it when m_dbmeta is absent, and createMarkerTable reads it when it copies a layer's
	 * coordinate settings.
	 */
	protected List<GEOMETRY_COLUMNS> geometryMeta = null;
	/**
	 * Next layer id to hand out. init resets it to 0. Example: rows in id order layer A (type 1),
	 * net N (type 4) with two device classes, then layer B give A 0, N's classes 1 and 2, and B 3.
	 * The net entry itself takes no id.
	 */
	protected int layerid = 0;
	protected IWorkspace workspace = null;
	/**
	 * Name of the catalogue table. Every catalogue query and insert is built from it.
	 */
	protected final String table_dbmeta = "m_dbmeta";	
	
	/**
	 * The workspace must already expose its geometry metadata, because the column list is read
	 * here and not refreshed later.
	 */
	public MetaManager(IWorkspace workspace, IECityDb db) {
		this.objDb = db;
		this.workspace = workspace;
		this.geometryMeta = workspace.getGeometryMeta().getGeometryMeta();
	}

	/**
	 * Returns at once when the catalogue is already loaded and reload is false. Otherwise it
	 * restarts the layer id counter, replaces the shared set, then ensures a marker layer exists
	 * and calls checkAndCreateTaskTable.
	 */
	@Override
	public void init(boolean reload) throws EcityException {
		if(metas != null && !reload)
			return;
		layerid = 0;
		metas = new DbMetaSet();
		
		// This count(*) only probes for the table. Any exception is taken to mean m_dbmeta is
		// absent, and the catalogue is then built from the geometry columns instead.
		String strSql = "select count(*) from "+ table_dbmeta;
		DataTable dt = null;
		boolean isExist = true;
		boolean hasMarker = false;
		DataRow row;
		DbMetaInfo meta;
		try{
			dt = objDb.executeSql(strSql);
		}catch(Exception e){
			isExist = false;
		}
		if(isExist){
			// Ordering by id fixes the order in which rows, and so device classes and layers,
			// receive their layer ids.
			strSql = "select * from "+ table_dbmeta + " order by id";
			dt = objDb.executeSql(strSql);			
			for(int i = 0; i < dt.getRows().size(); i++){
				row = dt.getRows().get(i);
				meta = new DbMetaInfo();
				// Each row has its own try. A row that fails, for example because a column is
				// missing, its net tables cannot be read, or its code is null, is printed and left
				// out of the catalogue, but ids it already drew from the counter stay used.
				try {
		            meta.setCode(row.getString("code"));
		            meta.setDb_mode(row.getInt("db_mode"));
		            meta.setDescripe(row.getString("describe"));
		            meta.setGlnet(row.getString("glnet"));
		            meta.setLayername(row.getString("layername"));
		            meta.setRemark(row.getString("remark"));
		            meta.setType(row.getInt("type"));
		            // Type 4 rows are nets. Their device classes are loaded first, which advances
		            // the layer id counter once per class, and then the companion _old, _del and
		            // log tables are ensured.
		            if(meta.getType() == 4){// 网
		            	meta.setNet(getFeatureMetas(meta.getLayername()));
		            	
		            	checkAndCreatePipeOldTable(meta.getLayername());
		            	checkAndCreatePipeDelTable(meta.getLayername());
		            	checkAndCreateLogTable(meta.getLayername());
		            }else{
		            	// Each non-net row takes the next layer id. Type 7 rows get no geometry
		            	// type or srid from the workspace.
		            	meta.setLayerid(layerid++);
		            	if(meta.getType()!=7){
		            		meta.setGeometrytype(workspace.getGeometryMeta().getGeometryType(meta.getLayername()));
		            		meta.setSrid(workspace.getGeometryMeta().getSrid(meta.getLayername()));
		            	}
		            }
		            // A MARKER code anywhere in the loaded rows stops createMarkerTable from
		            // running below. The comparison ignores case.
		            if(meta.getCode().equalsIgnoreCase("MARKER"))
		            	hasMarker = true;
		            metas.getListDbMetaInfo().add(meta);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}else{
			// Fallback when m_dbmeta is absent. There is one catalogue entry per geometry column
			// record. Geometry types 1 and 2 map to catalogue type 1, 3 maps to 0, and 6 maps to
			// 2. Any other type leaves DbMetaInfo's default type in place.
			for(int j = 0; j < geometryMeta.size();j++){
				GEOMETRY_COLUMNS geomMeta = geometryMeta.get(j);
				meta = new DbMetaInfo();
				if(geomMeta.type == 1 || geomMeta.type == 2)
					meta.setType(1);
				else if(geomMeta.type == 3)
					meta.setType(0);
				else if(geomMeta.type == 6)
					meta.setType(2);
				// Entries built here carry the literal string "NULL" as their code and db_mode 1,
				// and reuse the table name as description and remark.
				meta.setCode("NULL");
				meta.setDb_mode(1);
				meta.setDescripe(geomMeta.f_table_name);
				meta.setGlnet("");
				meta.setLayername(geomMeta.f_table_name);
				meta.setRemark(geomMeta.f_table_name);
				meta.setGeometrytype(geomMeta.type);
				meta.setSrid(geomMeta.srid);
				meta.setLayerid(layerid++);

				metas.getListDbMetaInfo().add(meta);
			}
		}
		
		// On the fallback path hasMarker is never set, so a marker layer is attempted on every
		// such init.
		if(!hasMarker)
			createMarkerTable();
		
		checkAndCreateTaskTable();
	}
	
	/**
	 * Matches a layer name, ignoring case, against the _nod/_lin table names of every net's device
	 * classes and against the names of plain layers. It returns on the first hit.
	 */
	private boolean layerIsInMetas(String layername){
		List<DbMetaInfo> listDbMeta = getMetas().getListDbMetaInfo();
		for(int i = 0; i < listDbMeta.size(); i++){
			if(listDbMeta.get(i).getType() == 4){ // 网
				List<DbMetaNetFeature> net = listDbMeta.get(i).getNet();
				for(int j = 0; j<net.size(); j++){
					if(net.get(j).getLayername().equalsIgnoreCase(layername))
						return true;
				}
			}else{ // 图层
				if(listDbMeta.get(i).getLayername().equalsIgnoreCase(layername))
					return true;
			}
		}
		return false;
	}

	protected void checkAndCreateTaskTable() throws EcityException {
		throw new EcityException("checkAndCreateTaskTable功能未实现");
	}
	protected void createMetaTable(String netName) throws EcityException {
		throw new EcityException("createMetaTable功能未实现");
	}
	
	/**
	 * Registers a "Marker" feature class that copies the coordinate dimension, geometry column,
	 * schema, srid and geometry type of a layer already in the catalogue. It then records the
	 * marker in m_dbmeta and in memory. It returns without changes when m_dbmeta has no plain
	 * layer or the workspace refuses the feature class.
	 */
	private void createMarkerTable() throws EcityException {
		try{
		String tablename = "Marker";
		// type < 4 restricts the template to plain layers, so net rows are never copied. With no
		// ORDER BY, the template is whichever qualifying row the database returns first.
		String strSql = "select layername from " + table_dbmeta + " where type < 4";
		DataTable dt = objDb.executeSql(strSql);
		if(dt.getRows().size() <= 0 )
			return;
		String layername = dt.getRows().get(0).getString(0);
		
		for(int j = 0; j < geometryMeta.size(); j++){
			GEOMETRY_COLUMNS geomMeta = geometryMeta.get(j);
			// The template's geometry column record is found by table name, ignoring case.
			if(geomMeta.f_table_name.equalsIgnoreCase(layername)){
				GEOMETRY_COLUMNS markerMeta = new GEOMETRY_COLUMNS();
				markerMeta.coord_dimension = geomMeta.coord_dimension;
				markerMeta.f_geometry_column = geomMeta.f_geometry_column;
				markerMeta.f_table_name = "Marker";
				markerMeta.f_table_schema = geomMeta.f_table_schema;
				markerMeta.srid = geomMeta.srid;
				markerMeta.type =  geomMeta.type;
				
				// The catalogue row and in-memory entry are only added after the workspace has
				// accepted the new feature class.
				if(!workspace.getGeometryMeta().insertMarkerFeatureClass(markerMeta))
					return;
				
				String fields = "code,describe,remark,type,layername";
				String values = "'MARKER','标签','标签',1,'Marker'";
				// The insert leaves db_mode to the table's default, while the in-memory entry
				// below sets it to 1.
				strSql = "insert into "+ table_dbmeta +"(" + fields+") values(" + values + ")";
				objDb.executeSqlNoQuery(strSql);
				DbMetaInfo meta = new DbMetaInfo();
				meta.setCode("MARKER");
				meta.setDb_mode(1);
				meta.setDescripe("标签");
				meta.setGlnet("");
				meta.setLayername(tablename);
				meta.setRemark("标签");
				meta.setType(1);
				// The marker takes the id after every layer and device class loaded by init,
				// because this runs after the loading loop.
				meta.setLayerid(layerid++);
				meta.setGeometrytype(workspace.getGeometryMeta().getGeometryType(meta.getLayername()));
				meta.setSrid(workspace.getGeometryMeta().getSrid(meta.getLayername()));
				metas.getListDbMetaInfo().add(meta);
			}
		}
		}catch(Exception e){
		}
	}

	/**
	 * For both the node and line tables of a net, probes the matching _old table with the
	 * always-false predicate 1>2, so no rows are read. If the probe fails, the table is created by
	 * copying the base table's columns. A failed creation is only printed, and the method carries
	 * on with the next table.
	 */
	protected void checkAndCreatePipeOldTable(String layername) throws EcityException {		
		String tablename = layername + "_nod_old";
		String strSql = "select count(*) from "+ tablename + " where 1>2";
		try{
			objDb.executeSql(strSql);
		}catch(Exception e){
			try{
				createTableByTable(tablename, layername + "_nod");
			}catch(Exception e1){
				System.out.println("创建表" + tablename + " 失败:"+ e1.getMessage());
			}
		}
		tablename = layername + "_lin_old";
		strSql = "select count(*) from "+ tablename + " where 1>2";
		try{
			objDb.executeSql(strSql);
		}catch(Exception e){
			try{
				createTableByTable(tablename, layername + "_lin");
			}catch(Exception e1){
				System.out.println("创建表" + tablename + " 失败:"+ e1.getMessage());
			}
		}
	}
	
	/**
	 * Same probe-then-clone pattern as checkAndCreatePipeOldTable, using the _nod_del and _lin_del
	 * names and cloning from _nod and _lin.
	 */
	protected void checkAndCreatePipeDelTable(String layername) throws EcityException {
        
		String tablename = layername + "_nod_del";
		String strSql = "select count(*) from "+ tablename + " where 1>2";
		try{
			objDb.executeSql(strSql);
		}catch(Exception e){
			try{
				createTableByTable(tablename, layername + "_nod");
			}catch(Exception e1){
				System.out.println("创建表" + tablename + " 失败:"+ e1.getMessage());
			}
		}
		tablename = layername + "_lin_del";
		strSql = "select count(*) from "+ tablename + " where 1>2";
		try{
			objDb.executeSql(strSql);
		}catch(Exception e){
			try{
				createTableByTable(tablename, layername + "_lin");
			}catch(Exception e1){
				System.out.println("创建表" + tablename + " 失败:"+ e1.getMessage());
			}
		}
	}
	
	protected void checkAndCreateLogTable(String layername) throws EcityException {
		throw new EcityException("checkAndCreateLogTable功能未实现");
	}
	
	/**
	 * Reads the column definitions of oldTableName by selecting zero rows, then builds a CREATE
	 * TABLE with the same column names and types. Keys, defaults and nullability are not copied.
	 * Example: gid INTEGER, name VARCHAR precision 50, len DECIMAL precision 10 scale 2 gives
	 * "CREATE TABLE t(gid INTEGER,name VARCHAR(50),len DECIMAL(10,2))".
	 */
	private void createTableByTable(String newTableName, String oldTableName) throws EcityException{
		String strSql = "select * from "+ oldTableName + " where 1 > 2";
		DataTable dtOld = objDb.executeSql(strSql);
		strSql = "CREATE TABLE "+ newTableName +"(";
		DataColumnCollection columns = dtOld.getColumns();
		DataColumn column;
		String name;
		String typename;
		String fields;
		for(int i = 0; i< columns.size(); i++){
			column = columns.get(i);
			name = column.getColumnName();
			typename = column.getDataTypeName();
			fields = "";
			// Type names containing DECIMAL or NUMBER get precision and scale. Any other name
			// containing CHAR, such as VARCHAR or NCHAR, gets precision only. All remaining types
			// are written bare.
			if(typename.toUpperCase().indexOf("DECIMAL") > -1 || typename.toUpperCase().indexOf("NUMBER") > -1)
				fields = name +" "+ typename +"("+column.getPrecision() + "," + column.getScale() +")";
			else if(typename.toUpperCase().indexOf("CHAR") > -1)
				fields = name +" "+ typename +"("+column.getPrecision() +")";
			else
				fields = name +" "+ typename;
			strSql += fields;
			// A comma goes between columns but not after the last one.
			if(i < columns.size() - 1)
				strSql += ",";
		}
		strSql += ")";
		objDb.executeSqlNoQuery(strSql);
	}
	
    /**
     * Builds one device class per row of the net's _M_MT table, in dno order, so layer ids follow
     * dno order. Point classes (geo_type 1) map to the _nod table and line classes (geo_type 0) to
     * _lin. Each table's column set is fetched once and shared by all classes on it.
     */
    private List<DbMetaNetFeature> getFeatureMetas(String netName) throws EcityException{
        List<DbMetaNetFeature> listMetas = new ArrayList<DbMetaNetFeature>();        
        String strSql = "select * from " + netName + "_M_MT order by dno";
        DataTable dt = objDb.executeSql(strSql);
        DataTable dtPoint = null;
        DataTable dtLine = null;
        for(int i = 0; i < dt.getRows().size(); i++){
        	DataRow row = dt.getRows().get(i);
        	DbMetaNetFeature meta = new DbMetaNetFeature();
        	meta.setBs_prop(row.getInt("bs_prop"));
        	meta.setClsid(row.getInt("clsid"));
        	meta.setClsname(row.getString("clsname"));
        	meta.setCnn_num(row.getInt("cnn_num"));
        	// A null alias falls back to the device name.
        	meta.setDalias(row.getString("dalias")==null?row.getString("dname"):row.getString("dalias"));
        	meta.setDname(row.getString("dname"));
        	meta.setDno(row.getInt("dno"));
        	meta.setExt_prop(row.getInt("ext_prop"));
        	meta.setFlag(row.getInt("flag"));
        	meta.setGeo_type(row.getInt("geo_type"));
        	meta.setShape_type(row.getInt("shape_type"));
        	meta.setNetName(netName);            
            // Every device class takes its own layer id, even though classes with the same
            // geo_type share one table.
            meta.setLayerid(layerid++);
            
        	DataColumnCollection columns = null;
        	if(meta.getGeo_type() == 1){// 点
        		meta.setLayername(netName + "_nod");
        		// The zero-row query (2 < 1) only reads the table structure. Its result is cached
        		// for the remaining classes of the same geometry kind.
        		if(dtPoint == null){
        			strSql = "select * from "+ meta.getLayername() +" where 2 < 1";
        			dtPoint = objDb.executeSql(strSql);
        		}
        		columns = dtPoint.getColumns();
        	}else if(meta.getGeo_type() == 0){
        		meta.setLayername(netName + "_lin");
        		if(dtLine == null){
        			strSql = "select * from "+ meta.getLayername() +" where 2 < 1";
        			dtLine = objDb.executeSql(strSql);
        		}
        		columns = dtLine.getColumns();
        	}
    		meta.setGeometrytype(workspace.getGeometryMeta().getGeometryType(meta.getLayername()));
    		meta.setSrid(workspace.getGeometryMeta().getSrid(meta.getLayername()));
        	// Field metadata is checked against the real columns of the class's table.
        	meta.setListField(getFieldMetas(netName, meta.getDno(), columns));
        	
        	listMetas.add(meta);
        }
        
        return listMetas;
    }
    
    /**
     * When any findex value repeats for this device class, renumbers all of the class's field rows
     * 1..n in their current findex order, inside a workspace edit. Example: fields a,b,c,d with
     * findex 1,2,2,5 become 1,2,3,4, with the tie ordered as the database returns it. A failure
     * rolls the edit back and rethrows.
     */
    private void makeFindexValid(String netName,int dno) throws EcityException {
    	String strSql = "select findex from "+ netName +"_M_MT_FLD where dno="+ dno +" group by findex having COUNT(findex) > 1";
		DataTable dtTest = objDb.executeSql(strSql);
		DataTable dt;
		String name;
		int i;
		// Distinct values are left alone even when they have gaps, such as 1,3,7.
		if(dtTest.getRows().size() > 0){
			strSql = "select * from "+ netName +"_M_MT_FLD where dno="+ dno +" order by findex asc";
			dt = objDb.executeSql(strSql);
			try{			
				workspace.startEdit();
		        for(i = 0; i < dt.getRows().size(); i++){
		        	DataRow row = dt.getRows().get(i);
		        	name = row.getString("name");
		        	strSql = "update "+ netName +"_M_MT_FLD set findex=" + (i+1) + " where dno="+ dno +" and name='"+ name +"'";
		        	objDb.executeSqlNoQuery(strSql);
		        }
		        workspace.endEdit();
			}catch(Exception e){
				workspace.rollbackEdit();
				throw new EcityException(e.getMessage());
			}
		}
    }
    
    /**
     * Renumbers duplicate findex values first, then reads the class's field rows in findex order.
     * Rows whose name is not a column of the table are skipped, and table data types are attached
     * to the rest. Known system columns present in the table are appended after them.
     */
    private List<DbMetaField> getFieldMetas(String netName,int dno,DataColumnCollection columns) throws EcityException{
    	List<DbMetaField> listField = new ArrayList<DbMetaField>();
    	
    	makeFindexValid(netName,dno);
		String strSql = "select * from "+ netName +"_M_MT_FLD where dno="+ dno +" order by findex asc";
		DataTable dt = objDb.executeSql(strSql);
		int datatype;
		String dname = "";
        for(int i = 0; i < dt.getRows().size(); i++){
        	DataRow row = dt.getRows().get(i);
        	// A catalogue field with no matching table column is printed and left out of the list.
        	if(!columns.contains(row.getString("name"))){
        		System.out.println("in dbmeta the pipenet: "+ netName + "-"+ dno + "-" + dname +
        				"'s field: " + row.getString("name")+" is not exist!");
        		continue;
        	}
        	// dname keeps the value from the last accepted row, and the system fields appended
        	// below reuse it. It stays empty if no row is accepted.
        	dname = row.getString("dname");
        	
        	DbMetaField field = new DbMetaField();
        	field.setDno(dno);
        	field.setDname(dname);
        	field.setName(row.getString("name"));
        	// A null alias falls back to the field name. Null defval and prop become empty
        	// strings.
        	field.setAlias(row.getString("alias")==null?row.getString("name") : row.getString("alias"));
        	field.setDefval(row.getString("defval")==null?"":row.getString("defval"));
        	field.setDisptype(row.getInt("disptype"));
        	field.setEditable(row.getInt("editable"));
        	field.setFindex(row.getInt("findex"));
        	field.setProp(row.getString("prop")==null?"":row.getString("prop"));
        	field.setVisible(row.getInt("visible"));
        	
			// Data type, type name, precision and scale come from the actual column, not from the
			// catalogue row.
			DataColumn column = columns.get(field.getName());
			datatype = column.getDataType();
			field.setDatatype(datatype);
			field.setDataTypeName(column.getDataTypeName());
			field.setPrecision(column.getPrecision());
			field.setScale(column.getScale());
			field.setEsriFieldType(getEsriFieldType(field.getName(), datatype));
			
			// fldval is a comma-separated value list. For example "PE,Steel,Cast" gives three
			// entries and "a,,b" gives "a", "", "b". String.split drops trailing empty pieces, so
			// "a,b," gives two.
			String fldval = row.getString("fldval");
			if(fldval != null && fldval.length() > 0){
				String[] fldvals = fldval.split(",");
				for(int j = 0; j< fldvals.length; j++){
					field.getListFldval().add(fldvals[j]);
				}
			}
			
			listField.add(field);
        }
        
        // System columns are appended only when the table has them. gid is marked visible and the
        // others hidden. insertField2List skips any name already in the list, so a catalogue row
        // for one of these columns keeps its own settings.
        if(columns.contains("gid"))
        	insertField2List(columns, dno, dname, "gid", listField, 1,true);
        
        if(columns.contains("stnod"))
        	insertField2List(columns, dno, dname, "stnod", listField, 0,true);
        
        if(columns.contains("ednod"))
        	insertField2List(columns, dno, dname, "ednod", listField, 0,true);
        
        if(columns.contains("dno"))
        	insertField2List(columns, dno, dname, "dno", listField, 0,true);
        
        if(columns.contains("gchang"))
        	insertField2List(columns, dno, dname, "gchang", listField, 0,true);
        
        if(columns.contains("guid"))
        	insertField2List(columns, dno, dname, "guid", listField, 0,true);
        
        if(columns.contains("crttime"))
        	insertField2List(columns, dno, dname, "crttime", listField, 0,true);
        
        if(columns.contains("modtime"))
        	insertField2List(columns, dno, dname, "modtime", listField, 0,true);
        
        if(columns.contains("crtuser"))
        	insertField2List(columns, dno, dname, "crtuser", listField, 0,true);
        
        if(columns.contains("moduser"))
        	insertField2List(columns, dno, dname, "moduser", listField, 0,true);
        
		if(columns.contains("angle"))
			insertField2List(columns, dno, dname, "angle", listField, 0,true);

        return listField;
    }
    
    /**
     * Builds a field entry for a system column with alias equal to its name, disptype 1, editable
     * 0, findex 10000 and the given visibility. It takes its type details from the column. The
     * entry is added only if no field with exactly the same name, compared case-sensitively, is
     * already listed.
     */
    private void insertField2List(DataColumnCollection columns,int dno,String dname,String name,
    		List<DbMetaField> listField,int visible,boolean isSystemField){
    	DbMetaField field = new DbMetaField();
    	DataColumn column = columns.get(name);
        int datatype = column.getDataType();
        field.setDno(dno);
        field.setDname(dname);
    	field.setName(name);
    	field.setAlias(name);
    	field.setDisptype(1);
    	field.setEditable(0);
    	field.setFindex(10000);
    	field.setVisible(visible);
    	
    	field.setDatatype(datatype);
    	field.setDataTypeName(column.getDataTypeName());
    	field.setPrecision(column.getPrecision());
    	field.setScale(column.getScale());
    	field.setEsriFieldType(getEsriFieldType(name, datatype));
    	field.setSystemField(isSystemField);
    	
    	// The entry is built before this check and simply discarded when the name is already
    	// present.
    	for(int i = 0; i < listField.size(); i++){
    		if(listField.get(i).getName().equals(field.getName()))
    			return;
    	}
        	
    	listField.add(field);
    }
    
    /**
     * Column names are checked first, ignoring case: gid and objectid map to OID, guid to GUID,
     * and geom, geometry and shape to GEOMETRY, whatever their database type. Only other columns
     * are mapped from the type code by EsriObjectUtil. Example: a column named "GID" of integer
     * type is reported as OID.
     */
    private EsriFieldType getEsriFieldType(String columnname,int datatype){
		if(columnname.toLowerCase().equalsIgnoreCase("gid") ||columnname.toLowerCase().equalsIgnoreCase("objectid"))
			return EsriFieldType.ESRI_FIELD_TYPE_OID;
		else if(columnname.toLowerCase().equalsIgnoreCase("guid"))
			return EsriFieldType.ESRI_FIELD_TYPE_GUID;
		else if(columnname.toLowerCase().equalsIgnoreCase("geom") 
				|| columnname.toLowerCase().equalsIgnoreCase("geometry")
				|| columnname.toLowerCase().equalsIgnoreCase("shape"))
			return EsriFieldType.ESRI_FIELD_TYPE_GEOMETRY;
		else
			return EsriObjectUtil.toEsriFieldTypeResponse(datatype);
    }
    
    @Override
    public DbMetaSet getMetas() {
		return metas;
	}

	@Override
	public void setMetas(DbMetaSet metas) {
		// Replaces the catalogue for every instance, because the field is static.
		MetaManager.metas = metas;
	}
	
	/**
	 * Returns the first top-level entry, net or plain layer, whose layer name matches netName
	 * ignoring case. Device-class table names are not searched. It throws when nothing matches.
	 */
	@Override
	public DbMetaInfo getDbMeta(String netName) throws EcityException{
		DbMetaInfo meta = null;
		List<DbMetaInfo> listDbMeta = this.getMetas().getListDbMetaInfo();
		for(int i = 0; i < listDbMeta.size(); i++){
			if(netName.equalsIgnoreCase(listDbMeta.get(i).getLayername())){
				meta = listDbMeta.get(i);
				break;
			}
		}
		if(meta == null)
			throw new EcityException("net "+ netName + " is not in metas");
		
		return meta;
	}
	
	/**
	 * Searches only type-4 entries. It looks at the first net whose name matches, ignoring case,
	 * and returns its device class with the given dno. It returns null, without throwing, when the
	 * net or the dno is not found.
	 */
	@Override
	public DbMetaNetFeature getNetFeatureMeta(String netName,int dno) throws EcityException{
		DbMetaNetFeature meta = null;
		List<DbMetaInfo> listDbMeta = this.getMetas().getListDbMetaInfo();
		
		for(int i = 0; i < listDbMeta.size(); i++){
			if(listDbMeta.get(i).getType() == 4){
				if(!netName.equalsIgnoreCase(listDbMeta.get(i).getLayername()))
					continue;
				List<DbMetaNetFeature> listMeta = listDbMeta.get(i).getNet();
				for(int j = 0; j < listMeta.size(); j++){
					if(listMeta.get(j).getDno() == dno){
						meta = listMeta.get(j);
						break;
					}
				}
				// The search ends after the matching net even when no class in it had the dno.
				break;
			}
		}
		
		return meta;
	}
	
	/**
	 * Finds a device class by layer id across all nets. Plain layer ids are not matched, and null
	 * is returned when nothing fits.
	 */
	@Override
	public DbMetaNetFeature getNetFeatureMeta(int layerid) throws EcityException{
		DbMetaNetFeature meta = null;
		List<DbMetaInfo> listDbMeta = this.getMetas().getListDbMetaInfo();
		
		for(int i = 0; i < listDbMeta.size(); i++){
			if(listDbMeta.get(i).getType() == 4){
				List<DbMetaNetFeature> listMeta = listDbMeta.get(i).getNet();
				for(int j = 0; j < listMeta.size(); j++){
					if(listMeta.get(j).getLayerid() == layerid){
						return listMeta.get(j);
					}
				}
			}
		}
		
		return meta;
	}
	
	/**
	 * For a device class this returns its _nod or _lin table name, which several classes can
	 * share. For a plain layer it returns the layer name. It throws when no id matches.
	 */
	@Override
	public String getLayerNameByLayerId(int layerid) throws EcityException {
		List<DbMetaInfo> listDbMeta = this.getMetas().getListDbMetaInfo();
		for(int i = 0; i < listDbMeta.size(); i++){
			if(listDbMeta.get(i).getType() == 4){ // 网
				List<DbMetaNetFeature> net = listDbMeta.get(i).getNet();
				for(int j = 0; j<net.size(); j++){
					if(net.get(j).getLayerid() == layerid)
						return net.get(j).getLayername();
				}
			}else{ // 图层
				if(listDbMeta.get(i).getLayerid() == layerid)
					return listDbMeta.get(i).getLayername();
			}
		}
		throw new EcityException("layer "+ layerid + " is not in metas");
	}

	/**
	 * appendAFeatureClass treats the returned value as the new dno and updates the catalogue only
	 * when it is positive.
	 */
	protected int insertAFeatureClass(String netName, DbMetaNetFeature meta) throws EcityException {
		return 0;
	}
	
	/**
	 * Checks that geo_type is point (1) or line (0), that the net's base table exists, and that
	 * dname is non-empty and not yet used in _M_MT. Inside one workspace edit it then inserts the
	 * class, registers it in memory and appends each of its fields. A failure rolls back and
	 * rethrows.
	 */
	@Override
    public void appendAFeatureClass(String netName, DbMetaNetFeature meta) throws EcityException{
		if(meta.getGeo_type() != 0 && meta.getGeo_type() != 1)
			throw new EcityException("设备类型应是点或线");
		
		// Point classes check the net's _nod table and line classes its _lin table.
		String layername = netName + "_" +(meta.getGeo_type()==1?"nod":"lin");
		String strSql = "select count(*) from "+ layername + " where 1>2";
		try{
			workspace.getDb().executeSql(strSql);
		}catch(Exception e){
			throw new EcityException("网对应的点表或线表不存在，"+ netName+"_nod,"+ netName+"_lin");
		}
		
		int dno = 0;
		String dname = meta.getDname();
		String dalias = meta.getDalias();
		if(dname.isEmpty())
			throw new EcityException("设备名称不能为空");
		
		strSql = "select count(*) from "+ netName+ "_M_MT" + " where dname=?";
		DataTable dt = workspace.getDb().executePreparedSql(strSql, new String[]{"string"}, new Object[]{dname});
		// Device names must be unique within the net's _M_MT table.
		if(dt.getRows().get(0).getInt(0) > 0){
			throw new EcityException("设备已经存在");
		}else{
			workspace.startEdit();
			try{
				dno = insertAFeatureClass(netName, meta);
				if(dno > 0){
					// getDbMeta throws when the net is not in the loaded catalogue, which rolls
					// the edit back.
					List<DbMetaNetFeature> listMetas = getDbMeta(netName).getNet();
					
					meta.setDno(dno);
					meta.setNetName(netName);
					meta.setLayerid(layerid++);
					if(meta.getGeo_type() == 1)
						meta.setLayername(netName + "_nod");
					else if(meta.getGeo_type() == 0)
						meta.setLayername(netName + "_lin");

					meta.setGeometrytype(workspace.getGeometryMeta().getGeometryType(meta.getLayername()));
					meta.setSrid(workspace.getGeometryMeta().getSrid(meta.getLayername()));
					// indexOf relies on DbMetaNetFeature.equals, so an entry already present is
					// not added twice.
					if(listMetas.indexOf(meta)==-1)
						listMetas.add(meta);
					
					// The class must already be in the net's in-memory list here, because
					// appendAFld looks it up by net name and dno.
					for(int j = 0; j < meta.getListField().size(); j++)
						appendAFld(netName, dno, meta.getListField().get(j));
				}
				workspace.endEdit();
			}catch(Exception e){
				workspace.rollbackEdit();
				throw new EcityException(e.getMessage());
			}
		}
	}
	
	/**
	 * Adds a column through ALTER TABLE ADD. A length suffix is written only when the registered
	 * type has a positive precision, and non-positive arguments are replaced by the type's
	 * defaults. Example: VARCHAR registered with precision 50 and scale 0, called with precision
	 * 0, gives "alter table t add f VARCHAR(50) NULL ".
	 */
	protected void createAField(String tablename, String name,String datatypename,
	    			int precision,int scale,boolean isNull,String defval) throws EcityException{
		String strSql = "alter table "+ tablename +" add "+ name +" "+ datatypename;
		DB_TYPES dbtype = objDb.getDbTypeByTypeName(datatypename);
		// An unknown type name throws before any SQL runs.
		if(dbtype == null)
			throw new EcityException("类型不存在!");
		if(dbtype.presicion > 0){
			if(precision <= 0)
				precision = dbtype.presicion;
			strSql += "(" + precision;
			// Scale is appended only when the registered type itself has a scale.
			if(dbtype.scale > 0){
				if(scale <= 0)
					scale = dbtype.scale;
				strSql += "," + scale;
			}
			strSql += ")";
		}
		if(isNull)
			strSql += " NULL ";
		else
			strSql += " NOT NULL ";
		workspace.getDb().executeSqlNoQuery(strSql);
		// A non-empty default is applied as a separate step through alterFieldDefault.
		if(defval != null && !defval.isEmpty()){
			alterFieldDefault(tablename, name, defval);
		}
	}
	protected void alterFieldDefault(String tablename, String name, String defval) throws EcityException {
	}
	
	/**
	 * Builds the same type suffix and NULL/NOT NULL clause as createAField, but with ALTER COLUMN
	 * syntax to change an existing column.
	 */
	protected void alterDbField(String tablename, String name,String datatypename,
			int precision,int scale,boolean isNull,String defval) throws EcityException{
		String strSql = "alter table "+ tablename +" alter column "+ name +" "+ datatypename;
		DB_TYPES dbtype = objDb.getDbTypeByTypeName(datatypename);
		if(dbtype == null)
			throw new EcityException("类型不存在!");
		if(dbtype.presicion > 0){
			if(precision <= 0)
				precision = dbtype.presicion;
			strSql += "(" + precision;
			if(dbtype.scale > 0){
				if(scale <= 0)
					scale = dbtype.scale;
				strSql += "," + scale;
			}
			strSql += ")";
		}
		if(isNull)
			strSql += " NULL ";
		else
			strSql += " NOT NULL ";
		workspace.getDb().executeSqlNoQuery(strSql);
		if(defval != null && !defval.isEmpty()){
			alterFieldDefault(tablename, name, defval);
		}
	}
	
	protected void deleteTable(String tablename) throws EcityException{
		String strSql = "drop table "+ tablename ;
		workspace.getDb().executeSqlNoQuery(strSql);
	}
	
	/**
	 * Adds a field to a loaded device class. It validates the input and rejects a name already in
	 * _M_MT_FLD for this dno. It adds the column to the class's table, or re-types it if it
	 * exists, and inserts the catalogue row. Then it refreshes the field's type details from the
	 * real column and adds it to the in-memory list.
	 */
	@Override
	public void appendAFld(String netName, int dno, DbMetaField meta) throws EcityException {
		// The class must already be in the loaded catalogue, because its table name is taken from
		// this entry.
		DbMetaNetFeature fMeta = getNetFeatureMeta(netName,dno);
		String name = meta.getName();
		if(meta.getDname().isEmpty() || meta.getDno() < 0L)
			throw new EcityException("设备名称和设备编号不能为空");
		if(name.isEmpty() || meta.getDataTypeName().isEmpty())
			throw new EcityException("字段名称和字段类型名不能为空");
		
		String strSql = "select count(*) from "+ netName + "_M_MT_FLD where dno="+ dno +" and name=?";
		DataTable dt = workspace.getDb().executePreparedSql(strSql, new String[]{"string"}, new Object[]{name});
		if(dt.getRows().get(0).getInt(0) > 0){
			throw new EcityException("字段已经存在");
		}else{
			boolean isHasField = true;
			// Selecting the column with a false predicate probes whether it exists. If the probe
			// fails, the column is created as nullable. Otherwise the existing column is altered
			// to the requested type and made nullable.
			strSql = "select "+ name +" from "+ fMeta.getLayername() + " where 1 > 2";
			try{
				workspace.getDb().executeSql(strSql);
			}catch(Exception e){
				isHasField = false;
				createAField(fMeta.getLayername(), name, meta.getDataTypeName(), 
						meta.getPrecision(), meta.getScale(), true, meta.getDefval());
			}
			if(isHasField)
				alterDbField(fMeta.getLayername(), name, meta.getDataTypeName(), 
    					meta.getPrecision(), meta.getScale(), true, meta.getDefval());
			// Numbers are inlined and text values become placeholders. List.toString gives "[3, ?,
			// ?, ?, ?, 1, 1, 5, ?, 1, ?]", and the brackets are cut off below to leave the VALUES
			// list.
			List<String> listValue = new ArrayList<String>();
			listValue.add(""+dno);
			listValue.add("?");
			listValue.add("?");
			listValue.add("?");
			listValue.add("?");
			listValue.add(""+ meta.getDisptype());
			listValue.add(""+ meta.getEditable());
			listValue.add(""+ meta.getFindex());
			listValue.add("?");
			listValue.add(""+ meta.getVisible());
			// The value list is joined with commas, the reverse of the split in getFieldMetas. For
			// example entries PE and Steel become "PE,Steel".
			String fldval = "";
			if(meta.getListFldval().size() > 0){
				fldval = meta.getListFldval().get(0);
				for(int i = 1; i < meta.getListFldval().size(); i++){
					fldval += ","+ meta.getListFldval().get(i);
				}
			}
			listValue.add("?");
			
			String values = listValue.toString();
			values = values.substring(1, values.length()-1);
    		strSql = "insert into "+ netName + "_M_MT_FLD (dno,dname,name,alias,defval,disptype,editable,"
    				+"findex,prop,visible,fldval) values("+ values +")";
			// The six placeholder values must stay in column order: dname, name, alias, defval,
			// prop, fldval.
			int rows = workspace.getDb().executePreparedSqlNoQuery(strSql, new String[]{"string","string","string","string","string","string"},
					new Object[]{meta.getDname(), meta.getName(), meta.getAlias(), meta.getDefval(), meta.getProp(), fldval});
			// Only a single inserted row updates memory. The column is read back so the stored
			// type, precision and scale match the database.
			if(rows == 1){// 成功
				strSql = "select * from "+ fMeta.getLayername() +" where 2 < 1";
    			DataTable dtLayer = objDb.executeSql(strSql);
    			DataColumnCollection columns = dtLayer.getColumns();
    			DataColumn column = columns.get(meta.getName());
    			int datatype = column.getDataType();
    			meta.setDatatype(datatype);
    			meta.setDataTypeName(column.getDataTypeName());
    			meta.setPrecision(column.getPrecision());
    			meta.setScale(column.getScale());
    			meta.setEsriFieldType(getEsriFieldType(meta.getName(), datatype));
    			
    			// indexOf uses DbMetaField.equals to avoid listing the same field twice.
    			if(fMeta.getListField().indexOf(meta) == -1)
    				fMeta.getListField().add(meta);
			}
		}
	}
	
	protected List<DbMetaField> getNetNodSysFields() throws EcityException{
		throw new EcityException("未实现getNetNoSysFields");
	}
	protected List<DbMetaField> getNetLinSysFields() throws EcityException{
		throw new EcityException("未实现getNetNoSysFields");
	}
	
    /**
     * Collects the fields of every point device class (geo_type 1) in class then field order. The
     * first field with a given name, ignoring case, wins. It then adds any node system fields not
     * already present. Example: classes with fields a,b and b,c plus system field gid give a, b,
     * c, gid.
     */
    private List<DbMetaField> getNetNodFields(DbMetaInfo meta) throws EcityException {
    	List<DbMetaField> fields = new ArrayList<DbMetaField>();
    	for(int i = 0; i < meta.getNet().size(); i++){
    		if(meta.getNet().get(i).getGeo_type() == 1){
    			List<DbMetaField> fieldsFeature = meta.getNet().get(i).getListField();
    			for(int j = 0; j < fieldsFeature.size(); j++){
    				int k = 0;
    				for(k = 0; k < fields.size(); k++){ // 去掉重复字段
    					if(fields.get(k).getName().equalsIgnoreCase(fieldsFeature.get(j).getName()))
    						break;
    				}
    				if(k >= fields.size())
    					fields.add(fieldsFeature.get(j));
    			}
    		}
    	}
    	
    	List<DbMetaField> sysFields = getNetNodSysFields();
    	for(int j = 0; j < sysFields.size(); j++){
			int k = 0;
			for(k = 0; k < fields.size(); k++){
				if(fields.get(k).getName().equalsIgnoreCase(sysFields.get(j).getName()))
					break;
			}
			if(k >= fields.size())
				fields.add(sysFields.get(j));
		}
    	
    	return fields;
    }
    
    /**
     * Same union as getNetNodFields, but over line device classes (geo_type 0) and the line system
     * fields.
     */
    private List<DbMetaField> getNetLinFields(DbMetaInfo meta) throws EcityException {
    	List<DbMetaField> fields = new ArrayList<DbMetaField>();
    	for(int i = 0; i < meta.getNet().size(); i++){
    		if(meta.getNet().get(i).getGeo_type() == 0){
    			List<DbMetaField> fieldsFeature = meta.getNet().get(i).getListField();
    			for(int j = 0; j < fieldsFeature.size(); j++){
    				int k = 0;
    				for(k = 0; k < fields.size(); k++){ // 去掉重复字段
    					if(fields.get(k).getName().equalsIgnoreCase(fieldsFeature.get(j).getName()))
    						break;
    				}
    				if(k >= fields.size())
    					fields.add(fieldsFeature.get(j));
    			}
    		}
    	}
    	
    	List<DbMetaField> sysFields = getNetLinSysFields();
    	for(int j = 0; j < sysFields.size(); j++){
			int k = 0;
			for(k = 0; k < fields.size(); k++){
				if(fields.get(k).getName().equalsIgnoreCase(sysFields.get(j).getName()))
					break;
			}
			if(k >= fields.size())
				fields.add(sysFields.get(j));
		}
    	
    	return fields;
    }
    
	/**
	 * Rejects an empty name or code and a name already in m_dbmeta. Inside one workspace edit it
	 * then either creates the net's node and line feature classes and meta tables, or checks a
	 * plain layer's table exists. It inserts the catalogue row, adds the entry to memory and
	 * appends each device class. A failure rolls back and removes the in-memory entry.
	 */
	@Override
	public void createANet(DbMetaInfo meta,GEOMETRY_COLUMNS geometa) throws EcityException {
		String layername = meta.getLayername();
		int geotype = meta.getType();
		String code = meta.getCode();
		if(layername.isEmpty() || code.isEmpty())
			throw new EcityException("网名和代码不能为空");
		
		String strSql = "";
		strSql = "select count(*) from "+ table_dbmeta +" where layername=?";
		DataTable dt = workspace.getDb().executePreparedSql(strSql, new String[]{"string"}, new Object[]{layername});
		if(dt.getRows().get(0).getInt(0) > 0){
			throw new EcityException("已经存在");
		}else{
			workspace.startEdit();
			try{
				if(geotype == 4){
					GEOMETRY_COLUMNS netNodMeta = new GEOMETRY_COLUMNS();
					netNodMeta.coord_dimension = geometa.coord_dimension;
					netNodMeta.f_geometry_column = geometa.f_geometry_column;
					netNodMeta.f_table_name = layername + "_nod";
					netNodMeta.f_table_schema = geometa.f_table_schema;
					netNodMeta.srid = geometa.srid;
					// The node table is registered with geometry type 1 and the line table with 3.
					// These are the codes init's fallback maps to catalogue types 1 and 0. The
					// coordinate settings come from geometa.
					netNodMeta.type = 1;
					// The node table's columns are the union of the point classes' fields plus
					// node system fields, built before any class exists in the database.
					workspace.getGeometryMeta().createFeatureClass(netNodMeta, getNetNodFields(meta));
					GEOMETRY_COLUMNS netLinMeta = new GEOMETRY_COLUMNS();
					netLinMeta.coord_dimension = geometa.coord_dimension;
					netLinMeta.f_geometry_column = geometa.f_geometry_column;
					netLinMeta.f_table_name = layername + "_lin";
					netLinMeta.f_table_schema = geometa.f_table_schema;
					netLinMeta.srid = geometa.srid;
					netLinMeta.type = 3;
					workspace.getGeometryMeta().createFeatureClass(netLinMeta, getNetLinFields(meta));
					
					createMetaTable(layername);
				}else{
					strSql = "select count(*) from "+ layername + " where 1>2";
					try{
						workspace.getDb().executeSql(strSql);
					}catch(Exception e){
						throw new EcityException("表不存在，"+ layername);
					}
					
					// A plain layer gets its layer id, srid and geometry type here. A net gets
					// none itself, and its classes draw ids as they are appended.
					meta.setLayerid(layerid++);
					meta.setSrid(geometa.srid);
					meta.setGeometrytype(geometa.type);
				}
				
				// type and db_mode are inlined. The five placeholders, in order, are code,
				// layername, describe, remark and glnet.
				String values = "?,?,?,"
						+ meta.getType() +",?,"+ meta.getDb_mode() +",?";
				strSql = "insert into "+ table_dbmeta +"(code,layername,describe,type,remark,db_mode,glnet) values("+ values +")";
				workspace.getDb().executePreparedSqlNoQuery(strSql, new String[]{"string","string","string","string","string"},
						new Object[]{meta.getCode(), meta.getLayername(), meta.getDescripe(), meta.getRemark(), meta.getGlnet()});
				
				// The entry must be in memory before the loop, because appendAFeatureClass finds
				// the net through getDbMeta.
				metas.getListDbMetaInfo().add(meta);
				
				for(int i = 0; i < meta.getNet().size(); i++)
					appendAFeatureClass(layername, meta.getNet().get(i));
				workspace.endEdit();
				
			}catch(Exception e){
				workspace.rollbackEdit();
				// Removing the entry keeps the in-memory catalogue matching the rolled-back
				// database.
				metas.getListDbMetaInfo().remove(meta);
				throw new EcityException(e.getMessage());
			}
		}
	}

	/**
	 * Deletes the class row and all of its field rows in one workspace edit. The class is removed
	 * from the in-memory net only when exactly one _M_MT row was deleted. Rows in the _nod/_lin
	 * tables are not touched.
	 */
	@Override
	public void deleteAFeatureClass(String netName, int dno) throws EcityException{
		workspace.startEdit();
		try{
			String strSql = "delete from "+ netName + "_M_MT where dno=" + dno;
			int rows = objDb.executeSqlNoQuery(strSql);
			strSql = "delete from "+ netName + "_M_MT_FLD where dno=" + dno;
			objDb.executeSqlNoQuery(strSql);
			if(rows == 1){
				List<DbMetaNetFeature> metas = getDbMeta(netName).getNet();
				for(int j = 0; j < metas.size(); j++){
					if(metas.get(j).getDno()== dno){
						metas.remove(j);
						break;
					}
				}
			}
			workspace.endEdit();
		}catch(Exception e){
			workspace.rollbackEdit();
			throw new EcityException(e.getMessage());
		}
	}
	
	/**
	 * Deletes one catalogue field row for the class. The in-memory field is removed only when
	 * exactly one row went, matching the name ignoring case. The table column itself is not
	 * dropped, and this step is not wrapped in a workspace edit.
	 */
	@Override
	public void deleteAFld(String netName, int dno, String fieldName) throws EcityException {
		String strSql = "delete from "+ netName + "_M_MT_FLD where dno=" + dno+ " and name=?";
		int rows = objDb.executePreparedSqlNoQuery(strSql, new String[]{"string"}, new Object[]{fieldName});
		if(rows == 1){
			List<DbMetaField> metas = getNetFeatureMeta(netName, dno).getListField();
			for(int j = 0; j < metas.size(); j++){
				if(metas.get(j).getDno()== dno && metas.get(j).getName().equalsIgnoreCase(fieldName)){
					metas.remove(j);
					break;
				}
			}
		}
	}
	
	/**
	 * Deletes the catalogue row. Only when exactly one row went does it remove the first in-memory
	 * entry with that name, and drop the _M_MT and _M_MT_FLD tables if that entry was a net. The
	 * _nod and _lin tables are not dropped.
	 */
	@Override
	public void deleteANet(String netName)throws EcityException {
		String strSql = "delete from "+ table_dbmeta + " where layername=?";
		int rows = workspace.getDb().executePreparedSqlNoQuery(strSql, new String[]{"string"}, new Object[]{netName});
		if(rows == 1){
			List<DbMetaInfo> metas = MetaManager.metas.getListDbMetaInfo();
			// type stays 0 when the name is not in memory, so no tables are dropped in that case.
			int type = 0;
			for(int j = 0; j < metas.size(); j++){
				if(metas.get(j).getLayername().equalsIgnoreCase(netName)){
					type = metas.get(j).getType();
					metas.remove(j);
					break;
				}
			}
			if(type == 4){
				deleteTable(netName + "_M_MT");
				deleteTable(netName + "_M_MT_FLD");
			}
		}
	}

	/**
	 * Updates a device class row keyed by its old dno. The geometry type cannot change, and a new
	 * dno must be free in _M_MT. When the dno changes, the class's field rows and in-memory fields
	 * follow it. The new name, alias, bs_prop and cnn_num are then copied into oldMeta, so the
	 * in-memory object is updated in place.
	 */
	@Override
	public void updateAFeatureClass(DbMetaNetFeature oldMeta,DbMetaNetFeature meta) throws EcityException {
		int dno = meta.getDno();
		String dname = meta.getDname();
		String dalias = meta.getDalias();
		String netName = meta.getNetName();
		if(dno < 0 || dname.isEmpty())
			throw new EcityException("设备名称不能为空");
		
		String strSql = "";
		if(meta.getGeo_type() != oldMeta.getGeo_type())
			throw new EcityException("图形类型不能更新");
		
		if(meta.getDno() != oldMeta.getDno()){
			// The free-dno check runs only when the dno actually changes, so keeping the same dno
			// is not reported as a duplicate.
			strSql = "select count(*) from "+ netName+ "_M_MT where dno="+ dno;
			DataTable dt = workspace.getDb().executeSql(strSql);
			if(dt.getRows().get(0).getInt(0) > 0)
				throw new EcityException("设备已经存在");
		}
		
		// Numeric columns are inlined. dname and dalias are the two placeholders, in that order.
		String values = "dno="+ dno +",dname=?,geo_type="+ meta.getGeo_type() +",dalias=?"
				+",bs_prop="+ meta.getBs_prop() + ",cnn_num="+ meta.getCnn_num();
		strSql = "update "+ meta.getNetName()+ "_M_MT set " + values + " where dno="+ oldMeta.getDno();
		int rows = workspace.getDb().executePreparedSqlNoQuery(strSql, new String[]{"string","string"}, new Object[]{dname, dalias});
		// oldMeta is updated only when exactly one row changed.
		if(rows == 1){
			if(dno != oldMeta.getDno()){// 设备的字段随新编号
				workspace.getDb().executeSqlNoQuery("update "+ netName+ "_M_MT_FLD set dno="+ dno +" where dno="+ oldMeta.getDno());
				for(int j = 0; j < oldMeta.getListField().size(); j++)
					oldMeta.getListField().get(j).setDno(dno);
				oldMeta.setDno(dno);
			}
			oldMeta.setBs_prop(meta.getBs_prop());
			oldMeta.setCnn_num(meta.getCnn_num());
			oldMeta.setDalias(meta.getDalias());
			oldMeta.setDname(meta.getDname());
		}
	}

	/**
	 * Updates a field of a loaded device class. On rename, the new name must be unused in the
	 * catalogue, and the column is added if the table lacks it. Otherwise the type name must stay
	 * the same, and precision, scale or default changes are applied to the column. Then the
	 * catalogue row keyed by the old name is rewritten, and on success the column's actual type
	 * details are copied into both meta and oldMeta.
	 */
	@Override
    public void updateAFld(String netName, int dno, DbMetaField oldMeta, DbMetaField meta) throws EcityException{
		DbMetaNetFeature fMeta = getNetFeatureMeta(netName, dno);
		
		String name = meta.getName();
		if(meta.getDname().isEmpty() || meta.getDno() < 0L)
			throw new EcityException("设备名称和设备编号不能为空");
		if(name.isEmpty() || meta.getDataTypeName().isEmpty())
			throw new EcityException("字段名称和字段类型名不能为空");
		
		String strSql = "";
		// Names are compared ignoring case, so a case-only rename takes the same-name branch.
		if(!meta.getName().equalsIgnoreCase(oldMeta.getName())){
			strSql = "select count(*) from "+ netName + "_M_MT_FLD where dno="+ dno +" and name=?";
			DataTable dt = workspace.getDb().executePreparedSql(strSql, new String[]{"string"}, new Object[]{name});
			if(dt.getRows().get(0).getInt(0) > 0){
				throw new EcityException("字段已经存在");
			}
			// 在数据库中进行处理
			strSql = "select "+ name +" from "+ fMeta.getLayername() + " where 1 > 2";
			try{
				workspace.getDb().executeSql(strSql);
			}catch(Exception e){
				createAField(fMeta.getLayername(), name, meta.getDataTypeName(), 
						meta.getPrecision(), meta.getScale(), true, meta.getDefval());
			}
		}else{
			// 修改字段属性
			if(!meta.getDataTypeName().equalsIgnoreCase(oldMeta.getDataTypeName()))
				throw new EcityException("字段类型不能修改");
			// The default values are compared ignoring case, so a case-only change of default does
			// not alter the column.
			if(meta.getPrecision() != oldMeta.getPrecision() || meta.getScale() != oldMeta.getScale()
					|| !meta.getDefval().equalsIgnoreCase(oldMeta.getDefval())){
				int scale = meta.getScale(), precision=meta.getPrecision();
				if(oldMeta.getScale() < 1)
					scale = 0;
				// 修改长度精度或默认值
    			alterDbField(fMeta.getLayername(), name, meta.getDataTypeName(), meta.getPrecision(), 
    					meta.getScale(), true, meta.getDefval());
			}
		}
		// findex is not written by this update. The placeholders are, in order, dname, name,
		// alias, defval, prop and fldval, followed by the old name in the WHERE clause.
		List<String> listValue = new ArrayList<String>();
		listValue.add("dno="+ dno);
		listValue.add("dname=?");
		listValue.add("name=?");
		listValue.add("alias=?");
		listValue.add("defval=?");
		listValue.add("disptype="+ meta.getDisptype());
		listValue.add("editable="+ meta.getEditable());
		listValue.add("prop=?");
		listValue.add("visible="+ meta.getVisible());
		String fldval = "";
		if(meta.getListFldval().size() > 0){
			fldval = meta.getListFldval().get(0);
			for(int i = 1; i < meta.getListFldval().size(); i++){
				fldval += ","+ meta.getListFldval().get(i);
			}
		}
		listValue.add("fldval=?");
		
		// The brackets and ", " separators from List.toString turn the list into a SET clause,
		// such as "dno=3, dname=?, name=?, …".
		String values = listValue.toString();
		values = values.substring(1, values.length()-1);
		strSql = "update "+ netName + "_M_MT_FLD set " + values + " where dno="+ dno +" and name=?";
		int rows = workspace.getDb().executePreparedSqlNoQuery(strSql, new String[]{"string","string","string","string","string","string","string"},
				new Object[]{meta.getDname(), meta.getName(), meta.getAlias(), meta.getDefval(), meta.getProp(), fldval, oldMeta.getName()});
		if(rows == 1){
			strSql = "select * from "+ fMeta.getLayername() +" where 2 < 1";
			DataTable dtLayer = objDb.executeSql(strSql);
			DataColumnCollection columns = dtLayer.getColumns();
			DataColumn column = columns.get(meta.getName());
			int datatype = column.getDataType();
			meta.setDatatype(datatype);

            meta.setDataTypeName(column.getDataTypeName());
			meta.setPrecision(column.getPrecision());
			meta.setScale(column.getScale());
			meta.setEsriFieldType(getEsriFieldType(meta.getName(), datatype));
			
			oldMeta.setAlias(meta.getAlias());
			oldMeta.setDatatype(datatype);
			oldMeta.setDataTypeName(meta.getDataTypeName());
			oldMeta.setDefval(meta.getDefval());
			oldMeta.setDisptype(meta.getDisptype());
			oldMeta.setDname(meta.getDname());
			oldMeta.setDno(meta.getDno());
			oldMeta.setEditable(meta.getEditable());
			oldMeta.setEsriFieldType(meta.getEsriFieldType());
			oldMeta.setFindex(meta.getFindex());
			oldMeta.setName(meta.getName());
			oldMeta.setPrecision(meta.getPrecision());
			oldMeta.setProp(meta.getProp());
			oldMeta.setScale(meta.getScale());
			oldMeta.setVisible(meta.getVisible());
		
		}
	}

	/**
	 * Updates a catalogue row keyed by its old layer name. A new name must not already be in
	 * m_dbmeta, and the target tables must exist. On a one-row update the descriptive fields and
	 * type are copied into oldMeta. Layer id, srid, geometry type and device classes are left as
	 * they were, and no tables are renamed.
	 */
	@Override
	public void updateANet(DbMetaInfo oldMeta,DbMetaInfo meta) throws EcityException{
		String layername = meta.getLayername();
		int geotype = meta.getType();
		String code = meta.getCode();
		if(layername.isEmpty() || code.isEmpty())
			throw new EcityException("网名和代码不能为空");
		
		String strSql = "";
		if(!meta.getLayername().equalsIgnoreCase(oldMeta.getLayername())){
			strSql = "select count(*) from "+ table_dbmeta +" where layername=?";
			DataTable dt = workspace.getDb().executePreparedSql(strSql, new String[]{"string"}, new Object[]{layername});
			if(dt.getRows().get(0).getInt(0) > 0){
				throw new EcityException("已经存在");
			}
		}
		
		if(geotype == 4){
			// A single query joining _nod and _lin under a false predicate checks that both net
			// tables exist at once. It fails if either is missing.
			strSql = "select count(*) from "+ layername + "_nod t1, " 
					+layername+ "_lin t2 where 1>2";
			try{
				workspace.getDb().executeSql(strSql);
			}catch(Exception e){
				throw new EcityException("网对应的点表和线表不存在，"+ layername + "_nod," + layername+"_lin");
			}
		}else{
			strSql = "select count(*) from "+ layername + " where 1>2";
			try{
				workspace.getDb().executeSql(strSql);
			}catch(Exception e){
				throw new EcityException("表不存在，"+ layername);
			}
		}
		
		String values = "code=?,layername=?"
				+",describe=?,type="+meta.getType()
				+",remark=?,db_mode="+ meta.getDb_mode()
				+",glnet=?";
		strSql = "update "+ table_dbmeta + " set "+ values + " where layername=?";
		int rows = workspace.getDb().executePreparedSqlNoQuery(strSql, new String[]{"string","string","string","string","string","string"},
				new Object[]{meta.getCode(), meta.getLayername(), meta.getDescripe(), meta.getRemark(), meta.getGlnet(), oldMeta.getLayername()});
		if(rows == 1){
			oldMeta.setLayername(layername);
			oldMeta.setCode(code);
			oldMeta.setDescripe(meta.getDescripe());
			oldMeta.setDb_mode(meta.getDb_mode());
			oldMeta.setRemark(meta.getRemark());
			oldMeta.setType(meta.getType());
			oldMeta.setGlnet(meta.getGlnet());
			
		}
	}

	/**
	 * Swaps the field with the one after it, both in the class's in-memory list and in their
	 * findex values, then writes the two findex values in one workspace edit. Example: a(1), b(2),
	 * c(3) with b moved becomes a(1), c(2), b(3).
	 */
	@Override
    public void moveFieldToAfter(String netName, int dno, String fieldName) throws EcityException{
		DbMetaNetFeature fMeta = getNetFeatureMeta(netName, dno);
		
		int index = -1,findex;
		for(int i = 0; i < fMeta.getListField().size(); i++){
			if(fMeta.getListField().get(i).getName().equalsIgnoreCase(fieldName)){
				index = i;
				break;
			}
		}
		if (index < 0)
			throw new EcityException("字段不存在");
		// The last field cannot move further down.
		if (index >= fMeta.getListField().size() - 1)
            throw new EcityException("字段已经在最后");
		
        DbMetaField field = fMeta.getListField().get(index);
        DbMetaField field2 = fMeta.getListField().get(index + 1);
        fMeta.getListField().remove(index);
        fMeta.getListField().add(index + 1, field);
        findex = field.getFindex();
        field.setFindex(field2.getFindex());
        field2.setFindex(findex);
		try{
			workspace.startEdit();
			// Both rows are keyed by dno and name, so each swapped findex is written to the right
			// field.
			String strSql = "update "+ netName + "_M_MT_FLD set findex=" + field.getFindex() + " where dno=" +dno+" and name='"+ field.getName()+"'";
			workspace.getDb().executeSqlNoQuery(strSql);
			strSql = "update "+ netName + "_M_MT_FLD set findex=" + field2.getFindex() + " where dno=" +dno+" and name='"+ field2.getName()+"'";
			workspace.getDb().executeSqlNoQuery(strSql);
			
			workspace.endEdit();
		}catch(Exception e){
			workspace.rollbackEdit();
			throw new EcityException(e.getMessage());
		}

	}
	
	/**
	 * Mirror of moveFieldToAfter. It swaps the field with the one before it, in the list and in
	 * findex, and then persists both findex values in one workspace edit. Example: a(1), b(2),
	 * c(3) with c moved becomes a(1), c(2), b(3).
	 */
	@Override
    public void moveFieldToPre(String netName, int dno, String fieldName) throws EcityException {
		DbMetaNetFeature fMeta = getNetFeatureMeta(netName, dno);
		
		int index = 0,findex;
		for(int i = 0; i < fMeta.getListField().size(); i++){
			if(fMeta.getListField().get(i).getName().equalsIgnoreCase(fieldName)){
				index = i;
				break;
			}
		}
		// The first field cannot move further up.
		if (index <= 0)
			throw new EcityException("字段已经在最前");
		
		DbMetaField field = fMeta.getListField().get(index);
        DbMetaField field2 = fMeta.getListField().get(index - 1);
        fMeta.getListField().remove(index);
        fMeta.getListField().add(index - 1, field);
        findex = field.getFindex();
        field.setFindex(field2.getFindex());
        field2.setFindex(findex);
		try{
			workspace.startEdit();
			String strSql = "update "+ netName + "_M_MT_FLD set findex=" + field.getFindex() + " where dno=" +dno+" and name='"+ field.getName()+"'";
			objDb.executeSqlNoQuery(strSql);
			strSql = "update "+ netName + "_M_MT_FLD set findex=" + field2.getFindex() + " where dno=" +dno+" and name='"+ field2.getName()+"'";
			objDb.executeSqlNoQuery(strSql);
			
			workspace.endEdit();
		}catch(Exception e){
			workspace.rollbackEdit();
			throw new EcityException(e.getMessage());
		}
	}
}
