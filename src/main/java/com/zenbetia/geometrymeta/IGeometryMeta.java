/*
 * Declares operations on geometry metadata records (GEOMETRY_COLUMNS): per-table lookups of
 * geometry type and SRID, listing all records, and inserting, updating or deleting one record,
 * with delete keyed by table name. It also declares creating a feature class from a record plus
 * its fields, and building a spatial index over a bounding Envelope.
 */
package com.zenbetia.geometrymeta;

import com.zenbetia.define.map.GEOMETRY_COLUMNS;
import com.zenbetia.define.structs.DbMetaField;
import com.zenbetia.exception.EcityException;
import com.zenbetia.geometry.Envelope;

import java.util.List;

public interface IGeometryMeta {

	public int getGeometryType(String tablename) throws EcityException;
	public int getSrid(String tablename) throws EcityException;

	public List<GEOMETRY_COLUMNS> getGeometryMeta();	
	
	public void insertAGeometryMeta(GEOMETRY_COLUMNS geometry) throws EcityException;
	public void updateAGeometryMeta(GEOMETRY_COLUMNS geometry) throws EcityException;
	public void deleteAGeometryMeta(String tablename) throws EcityException;
	
	public void createFeatureClass(GEOMETRY_COLUMNS geometry, List<DbMetaField> fields) throws EcityException;
	public boolean insertMarkerFeatureClass(GEOMETRY_COLUMNS mark) throws EcityException;
	
	public void createSpatialIndex(String tablename, String fieldName, String indexName, Envelope mbr) throws EcityException;
}
