/*
 * Maps one database table onto Record objects by building SQL strings and running them through the
 * workspace's IECityDb. The constructor checks that the table exists and caches an empty result
 * set of it, whose columns then serve as the schema for new records, field lists and OID lookup.
 * Field metadata is merged from MT_Att_Field and MT_Att_Field_Val and cached per table name in a
 * static map, so every instance for the same table shares it. Reads go through getOutFields and
 * getWhereByFilter, and writes build update or delete statements keyed on the column getOIDField
 * picks.
 */
package com.zenbetia.table;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datatable.DataColumn;
import com.zenbetia.datatable.DataColumnCollection;
import com.zenbetia.datatable.DataRow;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.structs.AttField;
import com.zenbetia.define.structs.AttFieldVal;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.QueryFilter;
import com.zenbetia.util.EsriObjectUtil;
import com.esri.schemas.arcgis._10.EsriFieldType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class TableClass implements ITableClass{
	/**
	 * Holds a zero-row result set for each table name, used only for its columns. Because the map
	 * is static, each name is filled once and shared by all instances, and the key is the name
	 * exactly as passed, so a different letter case creates a second entry.
	 */
	private static Hashtable<String, DataTable> hashFeatureTable = new Hashtable<String, DataTable>();
	/**
	 * Field metadata for each table name, filled by getFields and never cleared by this class, so
	 * later changes to the metadata tables are not picked up.
	 */
	private static Hashtable<String, List<AttField>> _hsField = new Hashtable<String,List<AttField>>();

	protected IECityDb objDb = null;
	protected DataTable featureTable = null;
	protected String tableName = "";
	protected IWorkspace workspace = null;
	/**
	 * Primary-key column reported by the database; it stays empty when that lookup fails, and
	 * getOIDField then falls back to well-known column names.
	 */
	private String _keyColumn = "";
	
	public TableClass(IWorkspace workspace, String tableName) throws EcityException {
		objDb = workspace.getDb();
		this.workspace = workspace;
		this.tableName = tableName;
		
		if (hashFeatureTable == null) {
			hashFeatureTable = new Hashtable<String, DataTable>();
		}
		
		if (!hashFeatureTable.containsKey(tableName)) {
			// 表名须是库中已有的表
			if (!objDb.getTables().stream().anyMatch(tableName::equalsIgnoreCase))
				throw new EcityException("表" + tableName + "不存在");
			try{
				// The condition 1 > 2 is never true, so the query returns no rows but still
				// carries the column layout.
				String strSql = "select * from " + tableName+ " where 1 > 2";
				DataTable dt = objDb.executeSql(strSql);
				hashFeatureTable.put(tableName, dt);
			}catch(Exception e){
				throw new EcityException("表" + tableName + "不存在,"+e.getMessage());
			}
		}
		this.featureTable = hashFeatureTable.get(tableName);
		
		// A failed key lookup is ignored, and _keyColumn stays empty.
		try {
			_keyColumn = objDb.getKeyColumn(tableName);
		}catch (EcityException e){
		}
	}
	

	@Override
	public long append(Record record) throws EcityException {
		return 0;
	}

	public boolean containsField(String column) {
		return this.featureTable.getColumns().contains(column);
	}

	public Record createRecord() {
		Record record = new Record();
		// The new row takes its columns from the cached schema table, so they match the table's
		// columns.
		DataRow row = this.featureTable.newRow();
		record.setAttribute(row);
		record.setTableClass(this);
		return record;
	}

	public void delete(long gid) throws EcityException {
		String strSql = "delete from " + this.tableName+" where "+ this.getOIDField()+"="+gid;
		this.objDb.executeSqlNoQuery(strSql);
	}


	/**
	 * Case-insensitive linear search over the cached field list; it returns null when no field
	 * matches.
	 */
	public AttField getFieldByColname(String colname) throws EcityException {
		List<AttField> listField = this.getFields();
		for (int i = 0; i < listField.size(); i++) {
			if (listField.get(i).getColname().equalsIgnoreCase(colname))
				return listField.get(i);
		}
		return null;
	}

	private EsriFieldType getEsriFieldType(String columnname, int datatype) throws EcityException {
		// The chosen OID column, or any column named gid or objectid, is reported as an OID field
		// and guid as a GUID field; every other column takes its type from EsriObjectUtil by its
		// database type code.
		if (columnname.equalsIgnoreCase(this.getOIDField())) {
			return EsriFieldType.ESRI_FIELD_TYPE_OID;
		} else if (columnname.toLowerCase().equalsIgnoreCase("gid") || columnname.toLowerCase().equalsIgnoreCase("objectid")) {
			return EsriFieldType.ESRI_FIELD_TYPE_OID;
		} else if (columnname.toLowerCase().equalsIgnoreCase("guid")) {
			return EsriFieldType.ESRI_FIELD_TYPE_GUID;
		} else {
			return EsriObjectUtil.toEsriFieldTypeResponse(datatype);
		}
	}

	protected void checkAndCreateAttMeta() throws EcityException {
		throw new EcityException("checkAndCreateAttMeta未实现");
	}
	
	public List<AttField> getFields() throws EcityException  {
		List<AttField> attFields = null;
		if (_hsField.containsKey(this.tableName)) {
			return _hsField.get(this.tableName);
		}
		// The base version of this hook throws, so in this class the fields of an uncached table
		// are built only when a subclass overrides it.
		this.checkAndCreateAttMeta();
		
		attFields = new ArrayList<AttField>();
		DataColumnCollection   columns = this.featureTable.getColumns();
		// One metadata query per table; its rows are matched to columns by the name column,
		// ignoring case, and the table name is placed into the SQL text as given.
		String strSql = "select * from MT_Att_Field" + " where tablename='" + tableName + "'";
		DataTable dt = this.workspace.getDb().executeSql(strSql);
		for (int i = 0; i < columns.size(); i++) {
			AttField attField = new AttField();
			DataColumn column = columns.get(i);
			attField.setColname(columns.get(i).getColumnName());
			attField.setDatatype(column.getDataType());
			attField.setPrecision( column.getPrecision());
			attField.setScale( column.getScale());
			attField.setTablename(tableName);
			attField.setDataTypeName(column.getDataTypeName());
			attField.setEsriFieldType(this.getEsriFieldType(attField.getColname(), columns.get(i).getDataType()));
			
			int j=0;
			for (j = 0; j < dt.getRows().size(); j++) {
				DataRow row = dt.getRows().get(j);
				if (!attField.getColname().equalsIgnoreCase(row.getString("name")))
					continue;
				attField.setAlias(row.getString("alias"));
				attField.setDisptype(row.getInt("disptype"));
				attField.setEditable(row.getInt("editable"));
				attField.setFindex(row.getInt("findex"));
				attField.setDefval(row.getString("defval")==null?"":row.getString("defval"));
				attField.setVisible(row.getInt("visible"));
				break;
			}
			// j reaches the row count only when no metadata row matched, so the column gets
			// defaults: visible, an alias equal to its name, and display type 2 for code 8 or 1
			// otherwise.
			if(j>=dt.getRows().size()){
				attField.setVisible(1);
				attField.setAlias(attField.getColname());
				//8 为日期类型
				if(columns.get(i).getDataType() == 8)
					attField.setDisptype(2);
				else
				    attField.setDisptype(1);
			}
			
			// Any value-list rows found here set the display type to 3, overriding the value set
			// above.
			this.initFieldVal(attField);
			attFields.add(attField);
		}
		// Cached before returning, so every later caller receives this same list object.
		_hsField.put(tableName, attFields);
		return attFields;
	}

	private void initFieldVal(AttField attField) throws EcityException {
		String strSql = "select * from MT_Att_Field_Val" + " where tablename='" + attField.getTablename() + "' and name='"
				+ attField.getColname() + "'";
		DataTable dt = this.workspace.getDb().executeSql(strSql);
		for (int i = 0; i < dt.getRows().size(); i++) {
			DataRow row = dt.getRows().get(i);
			AttFieldVal fieldval = new AttFieldVal();
			fieldval.setColname(attField.getColname());
			fieldval.setDbval(row.getString("dbval"));
			fieldval.setDispval(row.getString("dispval"));
			fieldval.setTablename(attField.getTablename());
			attField.getListFldval().add(fieldval);
			attField.setDisptype(3);
		}
	}

	public String getName() {	
		return this.tableName;
	}

	private String _oid = null;
	/**
	 * Picks the OID column once and caches it: the database key column first, then objectid, gid
	 * and id0 if the schema has them. When none exists it caches and returns an empty string, so
	 * later calls do not search again.
	 */
	public String getOIDField() throws EcityException {
		if (_oid == null) {
			if (!_keyColumn.isEmpty()) {
				_oid = _keyColumn;
			} else if (this.containsField("objectid")) {
				_oid = "objectid";
			} else if (this.containsField("gid")) {
				_oid = "gid";
			} else if (this.containsField("id0")) {
				_oid = "id0";
			}
		}
		if(_oid == null){
			_oid = "";
		}
		return _oid;
	}

	public Record getRecord(long gid) throws EcityException {
		// Selects every field plus the OID through getOutFields. An id with no row raises an
		// exception, and when several rows match only the first is returned.
		String outFields = getOutFields("*");
		String strSql = "select " + outFields + " from " + tableName+" where "+ this.getOIDField()+"="+gid;
		DataTable dt = this.objDb.executeSql(strSql);
		if (dt.getRows().size() == 0)
			throw new EcityException(tableName + "'s record " + gid + "is not exist!");
		return getRecordsByTable(dt).get(0);
	}
	
	/**
	 * Each Record receives the DataRow itself, so the Record and the DataTable share that row.
	 */
	public List<Record> getRecordsByTable(DataTable dt) throws EcityException {
		List<Record> listRecord = new ArrayList<Record>();
		for (int i = 0; i < dt.getRows().size(); i++) {
			DataRow row = dt.getRows().get(i);
			Record record = new Record();
			record.setTableClass(this);
			record.setAttribute(row);
			listRecord.add(record);
		}
		return listRecord;
	}
	
	/**
	 * Selects only the OID column and reads the first column of each row as an int. Paging applies
	 * only when both page size and page number are positive; otherwise it requests page 1 with a
	 * page size of 100000.
	 */
	public List<Integer> queryIds(QueryFilter filter ) throws EcityException{
		if (filter == null) {
			filter = new QueryFilter();
		}
		String strSql = "";
		String outFields = this.getOIDField();
		String where = getWhereByFilter(filter);
		List<Integer> listIds = new ArrayList<Integer>();
		
		strSql = "select " + outFields + " from " + this.tableName;
		if (where.length() > 0) {
			strSql += " where " + where;
		}
		if (filter.getOrderField() != null && !filter.getOrderField().isEmpty()) {
			strSql += " order by " + filter.getOrderField();
		}
		DataTable dt = null;
		if (filter.getPagesize() > 0 && filter.getPageno() > 0) {
			dt = this.objDb.executeSqlForPage(strSql, filter.getPageno(), filter.getPagesize());
		} else {
			dt = this.objDb.executeSqlForPage(strSql, 1, 100000);
		}

		for (int i = 0; i < dt.getRows().size(); i++) {
			listIds.add(dt.getRows().get(i).getInt(0));
		}
		
		return listIds;
	}

	/**
	 * Builds the same SQL as queryIds but over the requested output fields; without paging the
	 * whole result is read through executeSql with no row limit.
	 */
	public List<Record> search(QueryFilter filter ) throws EcityException{

		if (filter == null) {
			filter = new QueryFilter();
		}
		String strSql = "";
		String outFields = getOutFields(filter.getOutFields());
		String where = getWhereByFilter(filter);
		
		strSql = "select " + outFields + " from " + this.tableName;
		if (where.length() > 0) {
			strSql += " where " + where;
		}
		if (filter.getOrderField() != null && !filter.getOrderField().isEmpty()) {
			strSql += " order by " + filter.getOrderField();
		}
		DataTable dt = null;
		if (filter.getPagesize() > 0 && filter.getPageno() > 0) {
			dt = this.objDb.executeSqlForPage(strSql, filter.getPageno(), filter.getPagesize());
		} else {
			dt = this.objDb.executeSql(strSql);
		}
		return getRecordsByTable(dt);
	}
	
	/**
	 * Writes only the columns in record.updateAtts that match a known field, ignoring case, and
	 * never the OID column. Each value comes from getStringValue, so doubles reach the SQL rounded
	 * to 3 decimals, and getValueByValueDataType then quotes or formats it. Example: updateAtts
	 * [name, gid] with OID gid and name x gives update T set name='x' where gid=5.
	 */
	public void update(long gid,Record record) throws EcityException {
		StringBuilder colBuilder = new StringBuilder("update " + this.tableName + " set ");
		StringBuilder valBuilder = new StringBuilder();
		String strVal = null;
		List<AttField> fields = new ArrayList<AttField>();
		List<AttField> fds = getFields();
		for (int i = 0; i < record.updateAtts.size(); i++) {
			String col = record.updateAtts.get(i);
			for (int j = 0; j < fds.size(); j++) {
				if (fds.get(j).getColname().equalsIgnoreCase(col)) {
					fields.add(fds.get(j));
					break;
				}
			}
		}

		// When no listed column matches a field, no statement is run.
		if (fields.size() == 0) {
			return;
		}

		boolean sflg = false;
		for (int i = 0; i < fields.size(); i++) {
			AttField field = fields.get(i);
			String strColName = field.getColname();
			if (!strColName.equalsIgnoreCase(this.getOIDField())) {
				strVal = record.getStringValue(strColName);
				strVal = this.getValueByValueDataType(strVal, field.getDefval(), field.getDatatype());
				if (sflg)
					valBuilder.append(",");
				valBuilder.append(strColName + "=" + strVal);
				sflg = true;
			}
		}
		colBuilder.append(valBuilder);

		String strSql = colBuilder.toString()+" where "+ this.getOIDField()+"="+gid;
		this.objDb.executeSqlNoQuery(strSql);
	}
	
	/**
	 * Reads the count from the first column of the first row; the where text is used as given.
	 */
	public int getTableCount(QueryFilter filter)throws EcityException{
		String where = getWhereByFilter(filter);
		String strSql = "select count(*) from " + this.tableName;
		if (where != null && !where.isEmpty()) {
			strSql += " where " + where;
		}

		DataTable dt = this.objDb.executeSql(strSql);
		return dt.getRows().get(0).getInt(0);
	}
	
	/**
	 * The filter's where text is passed through unchanged; a null filter or a null where gives an
	 * empty string.
	 */
	public String getWhereByFilter(QueryFilter filter)throws EcityException {
		if (filter == null)
			return "";
		return filter.getWhere() == null ? "" : filter.getWhere();
	}
	
	/**
	 * Builds the select list. Null, empty or * expands to every field name. Each trimmed item
	 * whose first word is objectid or the OID name is rewritten to the lower-cased OID and keeps
	 * any following words, and the OID is put first when no item named it. Example with OID gid:
	 * 'name, objectid as oid' becomes 'name,gid as oid', and 'name' becomes 'gid,name'.
	 */
	public String getOutFields(String strOutFields) throws EcityException {
		if (strOutFields == null || strOutFields.length() == 0) {
			strOutFields = "*";
		}
		if (strOutFields.equalsIgnoreCase("*")) {
			strOutFields = "";
			List<AttField> fields = this.getFields();
			for (int i = 0; i < fields.size(); i++) {
				if (i > 0)
					strOutFields += ",";
				strOutFields += fields.get(i).getColname();
			}
		}

		String oid = this.getOIDField().toLowerCase();
		boolean hasOid = false;
		//objectid 固定为 oid
		String[] arrOutFields = strOutFields.split(",");
		strOutFields = "";
		for (int i = 0; i < arrOutFields.length; i++) {
			String field = arrOutFields[i].trim();
			String[] parts = field.split(" ");
			if (parts[0].equalsIgnoreCase("objectid") || parts[0].equalsIgnoreCase(oid)) {
				field = oid;
				for (int j = 1; j < parts.length; j++) {
					field += " " + parts[j];
				}
				hasOid = true;
			}
			if (strOutFields.length() > 0) {
				strOutFields += ",";
			}
			strOutFields += field;
		}

		if (hasOid == false && oid.length() > 0) {
			strOutFields = oid + "," + strOutFields;
		}
		return strOutFields;
	}
	

	/**
	 * Turns a value into its SQL literal. An empty value or the text null is replaced by the
	 * default when one is set, otherwise by null. Code 1 and any unlisted code are quoted with
	 * inner single quotes doubled, so O'Neil becomes 'O''Neil' and null becomes ''. Codes 3 to 5
	 * turn null into 0; codes 6 and 7 round HALF_UP to 3 places (2.34567 becomes 2.346) and code
	 * 13 to 6 places, both giving 0.000 for null.
	 */
	protected String getValueByValueDataType(String strVal, String defval, int datatype) throws EcityException  {
		if(strVal==null || strVal.length() == 0 || strVal.equalsIgnoreCase("null"))
		{
			if(defval!=null && !defval.equalsIgnoreCase("null") && defval.length()!=0 )
				strVal=defval;
			else
				strVal=null;
		}
		
		try {
			//datatype 为数据库层定义的类型编码
			switch (datatype) {
			case 1:
				strVal = strVal == null ? "" : strVal;
				strVal = "'" + strVal.replace("'", "''") + "'";
				break;
			case 8:
				// A null value stays null here, and the callers' string concatenation then writes
				// it as col=null.
				if(strVal!=null) strVal = objDb.formatDateValue(strVal);
				break;
			case 9:
			case 10:
				if(strVal!=null) strVal = objDb.formatDatetimeValue(strVal);
				break;
			case 3:
			case 4:
			case 5:
				if(strVal == null){
					strVal = "0";
				}
				break;
			case 6:
			case 7:
				if(strVal == null){
					strVal = "0.000";
				}else{
					// Text that is not a number makes BigDecimal throw, and the catch below wraps
					// that in an EcityException.
					BigDecimal decimal = new BigDecimal(strVal);
					strVal =decimal.setScale(3,BigDecimal.ROUND_HALF_UP).toString();
				}
				break;
			case 13:
				if(strVal == null){
					strVal = "0.000";
				}else{
					BigDecimal decimal = new BigDecimal(strVal);
					strVal =decimal.setScale(6,BigDecimal.ROUND_HALF_UP).toString();
				}
				break;
			default:
				strVal = strVal == null ? "" : strVal;
				strVal = "'" + strVal.replace("'", "''") + "'";
				break;
			}
				
			return strVal;
		} catch (Exception e) {
			throw new EcityException("construct sql value fail:" + e.getMessage());
		}
	}

	/**
	 * Sets the listed columns, paired by index with updateAttValue, on every row the filter's
	 * where text selects; an empty where text runs nothing. The OID column is skipped, and each
	 * value goes through toString and getValueByValueDataType as in update.
	 */
	public void updatePartAttByFilter(List<String> updateAttrList,
			 List<Object> updateAttValue, QueryFilter queryFilter)
			throws EcityException {
		String strSql = "";
		String where = getWhereByFilter(queryFilter);
		if (where.length() > 0) {
			StringBuilder colBuilder = new StringBuilder("update " + this.tableName + " set ");
			StringBuilder valBuilder = new StringBuilder();
			String strVal = null;

			boolean sflg = false;
			for (int i = 0; i < updateAttrList.size(); i++) {
				String strColName = updateAttrList.get(i);
				AttField field = this.getFieldByColname(strColName);
				if (!strColName.equalsIgnoreCase(this.getOIDField())) {
					strVal = updateAttValue.get(i)==null?null:updateAttValue.get(i).toString();
					strVal = this.getValueByValueDataType(strVal, field.getDefval(), field.getDatatype());
					if (sflg)
						valBuilder.append(",");
					valBuilder.append(strColName + "=" + strVal);
					sflg = true;
				}
			}
			colBuilder.append(valBuilder);

			strSql = colBuilder.toString()+" where "+where;
			this.objDb.executeSqlNoQuery(strSql);
		}
	}
}
