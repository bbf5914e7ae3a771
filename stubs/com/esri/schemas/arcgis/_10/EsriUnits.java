// Stand-in for ESRI's generated SOAP type com.esri.schemas.arcgis._10.EsriUnits,
// which no package registry serves: only the constant this library uses.
package com.esri.schemas.arcgis._10;

public enum EsriUnits {
	ESRI_METERS
}
