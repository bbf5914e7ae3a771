// Stand-in for ESRI's generated SOAP type com.esri.schemas.arcgis._10.EsriFieldType,
// which no package registry serves: only the constants this library uses.
package com.esri.schemas.arcgis._10;

public enum EsriFieldType {
	ESRI_FIELD_TYPE_SMALL_INTEGER,
	ESRI_FIELD_TYPE_INTEGER,
	ESRI_FIELD_TYPE_DOUBLE,
	ESRI_FIELD_TYPE_STRING,
	ESRI_FIELD_TYPE_DATE,
	ESRI_FIELD_TYPE_OID,
	ESRI_FIELD_TYPE_GEOMETRY,
	ESRI_FIELD_TYPE_BLOB,
	ESRI_FIELD_TYPE_GUID
}
