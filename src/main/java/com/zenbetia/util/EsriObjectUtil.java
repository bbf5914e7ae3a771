/*
 * Translates between ArcGIS-style names and enum constants and the integer codes used elsewhere.
 * Geometry type names and spatial relation names become int codes, and int codes become
 * EsriGeometryType or EsriFieldType values. Every method is static and stateless, and each falls
 * back to a default instead of throwing when the input is unknown.
 */
package com.zenbetia.util;

import com.esri.schemas.arcgis._10.EsriFieldType;
import com.esri.schemas.arcgis._10.EsriGeometryType;

public class EsriObjectUtil {
	
	/**
	 * 解析esri几何类型
	 * @param strGeometryType
	 * @return
	 */
	public static int parseEsriGeometryType(String strGeometryType) {
		// Null, empty and unrecognized names all fall back to code 1, the same code a point gets,
		// so callers cannot tell a bad name from a point.
		if (strGeometryType==null || strGeometryType.length()==0)
			return 1;
		
		// Matching ignores case, so "esrigeometrypolygon" also yields 6; note that polygon maps to
		// 6 and envelope to 5.
		if (strGeometryType.equalsIgnoreCase("esriGeometryPoint"))
			return 1;
		else if (strGeometryType.equalsIgnoreCase("esriGeometryMultipoint"))
			return 2;
		else  if (strGeometryType.equalsIgnoreCase("esriGeometryPolyline"))
			return 3;
		else  if (strGeometryType.equalsIgnoreCase("esriGeometryPolygon"))
			return 6;
		else if (strGeometryType.equalsIgnoreCase("esriGeometryEnvelope"))
			return 5;
		return 1;
	}

	
	/**
	 * 转换成esri几何类型
	 * @param GeometryType
	 * @return
	 */
	public static EsriGeometryType toEsriGeometryTypeResponse(int GeometryType)
	{
		// Point is both the starting value and the result for any code other than 2, 3 or 6, such
		// as 0 or 7.
		EsriGeometryType ret = EsriGeometryType.ESRI_GEOMETRY_POINT;

		if (GeometryType == 1)
        {
			ret = EsriGeometryType.ESRI_GEOMETRY_POINT;
        }
		else if (GeometryType == 2)
        {
			ret = EsriGeometryType.ESRI_GEOMETRY_MULTIPOINT;
        }
		else if (GeometryType == 3)
        {
			ret = EsriGeometryType.ESRI_GEOMETRY_POLYLINE;
        }
        else if (GeometryType == 6)
        {
            ret = EsriGeometryType.ESRI_GEOMETRY_POLYGON;
        }

		return ret;
	}
	
	/**
	 * esri属性类型
	 * @param eFieldType
	 * @return
	 */

	public static EsriFieldType toEsriFieldTypeResponse(int eFieldType)
	{
		// String is the default, so code 1 and any unlisted code (for example 2 or 11) both yield
		// a string field; codes 4 and 5 both give integer.
		EsriFieldType ret = EsriFieldType.ESRI_FIELD_TYPE_STRING;

		if (eFieldType == 8 || eFieldType == 9 || eFieldType == 10)   //datetime
        {
			ret = EsriFieldType.ESRI_FIELD_TYPE_DATE;
        }
		else if(eFieldType == 6 || eFieldType == 7)  //numeric, double
		{
			ret = EsriFieldType.ESRI_FIELD_TYPE_DOUBLE;
		}
		else if(eFieldType == 12)  //binary
		{
			ret = EsriFieldType.ESRI_FIELD_TYPE_BLOB;
		}
		else if (eFieldType == 4)   //long
		{
			ret = EsriFieldType.ESRI_FIELD_TYPE_INTEGER;
		}
		else if(eFieldType == 5)
        {
			ret = EsriFieldType.ESRI_FIELD_TYPE_INTEGER;
        }
        else if (eFieldType == 3)
        {
            ret = EsriFieldType.ESRI_FIELD_TYPE_SMALL_INTEGER;
        }
        else if (eFieldType == 1)
        {
            ret = EsriFieldType.ESRI_FIELD_TYPE_STRING;
        }
		
		return ret;
	}

	
	/**
	 * esri空间关系
	 * @param strSpatialRelEnum
	 * @return
	 */
	public static int parseEsriSpatialRelEnum(String strSpatialRelEnum) {
		// Null or empty input returns 1, the code shared by the three intersects variants and by
		// any unrecognized relation name.
		if (strSpatialRelEnum==null || strSpatialRelEnum.length()==0)
			return 1;
		
		if (strSpatialRelEnum.equalsIgnoreCase("esriSpatialRelIndexIntersects"))
			return 1;
		else  if (strSpatialRelEnum.equalsIgnoreCase("esriSpatialRelContains"))
			return 2;
		else if (strSpatialRelEnum.equalsIgnoreCase("esriSpatialRelCrosses"))
			return 3;
		else if (strSpatialRelEnum.equalsIgnoreCase("esriSpatialRelEnvelopeIntersects"))
			return 1;
		else if (strSpatialRelEnum.equalsIgnoreCase("esriSpatialRelIntersects"))
			return 1;
		else if (strSpatialRelEnum.equalsIgnoreCase("esriSpatialRelOverlaps"))
			return 4;
		else if (strSpatialRelEnum.equalsIgnoreCase("esriSpatialRelTouches"))
			return 5;
		else if (strSpatialRelEnum.equalsIgnoreCase("esriSpatialRelWithin"))
			return 6;
		
		return 1;
	}

}
