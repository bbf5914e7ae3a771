// Stand-in for ESRI's generated SOAP type com.esri.schemas.arcgis._10.EsriGeometryType,
// which no package registry serves: only the constants this library uses.
package com.esri.schemas.arcgis._10;

public enum EsriGeometryType {
	ESRI_GEOMETRY_POINT,
	ESRI_GEOMETRY_MULTIPOINT,
	ESRI_GEOMETRY_POLYLINE,
	ESRI_GEOMETRY_POLYGON
}
