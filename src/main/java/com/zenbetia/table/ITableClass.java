/*
 * Describes access to one database table: its field metadata and OID column, counting, searching
 * and id queries driven by a QueryFilter, creating Record objects, and per-row or filter-wide
 * updates. TableClass implements it, and the Records it returns hold a reference back to it so
 * they can resolve their own OID column.
 */
package com.zenbetia.table;

import com.zenbetia.datatable.DataTable;
import com.zenbetia.define.structs.AttField;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.QueryFilter;

import java.util.List;

public interface ITableClass {
	
	List<AttField> getFields()throws EcityException;

	public AttField getFieldByColname(String strColname) throws EcityException;

	public boolean containsField(String strColname);

	public String getOIDField() throws EcityException;
	
	public String getName();
	
	public int getTableCount(QueryFilter filter)throws EcityException;
	
	public List<Record> search(QueryFilter queryFilter)throws EcityException;
	
	public List<Integer> queryIds(QueryFilter queryFilter)throws EcityException;
	
	public Record createRecord();
	
	public Record getRecord(long gid) throws EcityException;
	
	public long append(Record record)throws EcityException;
	
	public void delete(long gid)throws EcityException;
	
	public void update(long gid,Record record)throws EcityException;
	
	public String getOutFields(String strOutFields) throws EcityException;
	
	public String getWhereByFilter(QueryFilter query)throws EcityException;
	
	/**
	 * Wraps each row of an already fetched DataTable in a Record bound to this table.
	 */
	public List<Record> getRecordsByTable(DataTable dtResult)throws EcityException;
	
	public void updatePartAttByFilter(List<String> updateAttrList,List<Object> updateAttValue,QueryFilter queryFilter) throws EcityException;
}
