/*
 * Performs a cross-section analysis along a two-point line drawn from the option's coordinates.
 * transect builds that line, identifies crossing features in every net layer whose geo type is 0,
 * and looks up the road it crosses once. For each intersection point it interpolates elevation and
 * depth, from the line's own attributes when the net's code is WS, YS or PS, or else from the two
 * end point features the net manager links to the line. Diameter, attributes and location are
 * packed into one TransectResponse entry per point.
 */
package com.zenbetia.server.analyse;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.define.map.LayerExpression;
import com.zenbetia.define.server.option.TransectOption;
import com.zenbetia.define.server.response.AttributeValue;
import com.zenbetia.define.server.response.TransectResponse;
import com.zenbetia.define.structs.DbMetaField;
import com.zenbetia.define.structs.DbMetaInfo;
import com.zenbetia.define.structs.DbMetaNetFeature;
import com.zenbetia.define.structs.DbMetaSet;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.Feature;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.feature.QueryFilter;
import com.zenbetia.geometry.Geometry;
import com.zenbetia.geometry.Path;
import com.zenbetia.geometry.Point;
import com.zenbetia.geometry.Polyline;

import java.util.ArrayList;
import java.util.List;

/***
 * 横断面分析
 *
 */
public class TransectAnaly {
	private IWorkspace workspace = null;
	public TransectAnaly(IWorkspace workspace){
		this.workspace = workspace;
	}
	
	/***
	 * 根据属性名称，获取字段名称
	 */
	private String getPropField(IFeatureClass featureClass, String field) throws EcityException{
		// Maps a property name such as "管径" to the class's actual field name and throws when the
		// class has no field for it.
		DbMetaField meta = featureClass.getFieldByProp(field);
		if( meta==null )
			throw new EcityException("the "+field+" is not exist!");
		return meta.getName();
	}
	
	/**
	 * Builds a polyline with a single path from (x0, y0) to (x1, y1).
	 */
	private Polyline getSearchShape(TransectOption opt){
		Polyline searchShape = new Polyline();
		Point point1 = new Point(); point1.setX(opt.x0);point1.setY(opt.y0);
		Point point2 = new Point(); point2.setX(opt.x1);point2.setY(opt.y1);
		List<Path> paths = new ArrayList<Path>();
		Path path = new Path();
		List<Point> points = new ArrayList<Point>();
		points.add(point1);
		points.add(point2);
		path.setPointArray(points);
		paths.add(path);
		searchShape.setPaths(paths);
		return searchShape;
	}
	
	/**
	 * Returns null, not an empty response, when the identify call finds nothing.
	 */
	public TransectResponse transect(TransectOption opt) throws EcityException{
		TransectResponse response=null;
		Polyline searchShape = this.getSearchShape(opt);
		List<Integer> layerIds = this.getLayerIds();
		List<LayerExpression> expressions = new ArrayList<LayerExpression>();
		
		List<Feature> results = workspace.getGisServer().identify(2, layerIds, searchShape, expressions);
		if(results==null || results.size()==0)
			return response;
		// The road name is looked up once for the whole section and shared by every result.
		String roadName = this.getRoadName(searchShape);
		response = new TransectResponse();
		for(int i=0; i<results.size();i++){
			// Any failure inside this block is printed and skips only the current feature, so the
			// loop continues with the rest.
			try{
			Feature result = results.get(i);
			IFeatureClass fclass = result.getFeatureClass();
			DbMetaNetFeature meta = fclass.getMeta();
			List<DbMetaField> mfields = meta.getListField();
			String code = this.getCodeByNetname(meta.getNetName());
			
			boolean isPsNet = this.isPsNet(meta);
			int layerId =meta.getLayerid();
			Polyline featurePolyline = (Polyline)result.getGeometry();
			int objectid = result.getIntValue(fclass.getOIDField());
			
			double intersectDiameter = 0.0;
			double intersectDiameter1 =0.0;
			double startAlt = 0.0; double endAlt=0.0;
			double startDeep = 0.0; double endDeep=0.0;
			
			List<AttributeValue> attrList = new ArrayList<AttributeValue>();
			// Copies every metadata field with its string value; the same list is shared by all
			// result entries of this feature.
			for(int j=0; j<mfields.size();j++){
				String name = mfields.get(j).getName();
				String value = result.getStringValue(name);
				attrList.add(new AttributeValue(name, value));
			}
			
			//归属属性，管径
			String diamField = this.getPropField(fclass, "管径");
			String diamStr = result.getStringValue(diamField);
			// A plain number is doubled into diam0, so "300" gives 600.0; failing that, a "W*H"
			// value such as "800*600" gives diam0 800 and diam1 600. Any other form leaves both at
			// 0, and a null value makes split throw, so the outer catch skips the feature.
			try{
				intersectDiameter=Double.parseDouble(diamStr)*2;
			}catch(Exception err){
				String[] diamArr = diamStr.split("\\*");
				if(diamArr.length==2){
					intersectDiameter = Double.parseDouble(diamArr[0]);
					intersectDiameter1 = Double.parseDouble(diamArr[1]);
				}
			}
			
			// A failed value read leaves that value at 0, but getPropField sits outside the inner
			// try, so a missing property skips the whole feature.
			if( isPsNet == true ) {
				String altField = this.getPropField(fclass, "起点高程");
				try{
					startAlt = result.getDoubleValue(altField);
				}catch(Exception err){}
				
				altField = this.getPropField(fclass, "终点高程");
				try{
					endAlt = result.getDoubleValue(altField);
				}catch(Exception err){}
				
				String deepField = this.getPropField(fclass, "起点埋深");
				try{
					startDeep = result.getDoubleValue(deepField);
				}catch(Exception err){}
				
				deepField = this.getPropField(fclass, "终点埋深");
				try{
					endDeep = result.getDoubleValue(deepField);
				}catch(Exception err){}
			}
			
			// One result entry is made per intersection point, so a feature that does not actually
			// cross the line adds nothing.
			List<Point> collections = featurePolyline.intersect(searchShape);
			Point startPoint = featurePolyline.getPoints().get(0);
			Point endPoint   = featurePolyline.getPoints().get(featurePolyline.getPoints().size()-1);
			for(int k=0; k<collections.size();k++){
				Point point = collections.get(k);
				double[] alt = new double[1];
				double[] deep = new double[1];
				if( isPsNet )
					this.getAltAndDeepByPoint(startPoint, endPoint, point, startAlt, endAlt, startDeep, endDeep, alt, deep);
				else{
					Feature startFeature=null;
					Feature endFeature=null;
					// The line's end point features come from the net manager; fewer than two
					// makes the feature fail and be skipped, and only the first two are used.
					List<Feature> pointFeature =this.workspace.getNetManager(meta.getNetName()).getPointByLine(meta.getDno(), objectid, false);
					if(pointFeature.size()<2){
						throw new EcityException("line's topo is error:"+objectid);
					}else{
						startFeature = pointFeature.get(0);
						endFeature = pointFeature.get(1);
					}
					this.getAltAndDeep(startFeature, endFeature, point, "高程", "埋深", alt, deep);
				}
				
				TransectResponse.ResultInfo resultInfo = new TransectResponse.ResultInfo();
				resultInfo.layerName = meta.getLayername();
				resultInfo.layerId = layerId;
				resultInfo.netName = meta.getNetName();
				resultInfo.code = code;
				resultInfo.geometry = featurePolyline;
				resultInfo.attributes = attrList;
				resultInfo.x = point.getX();
				resultInfo.y = point.getY();
				resultInfo.depth = deep[0];
				resultInfo.diam0 = intersectDiameter;
				resultInfo.diam1 = intersectDiameter1;
				resultInfo.groundEleva = alt[0];
				resultInfo.roadName = roadName;
				response.results.add(resultInfo);
			}
			}catch(Exception e){e.printStackTrace();}
		}
		return response;
	}
	
	/**
	 * True when a metadata entry whose layer name matches the net name has a code that is a
	 * substring of "WS,YS,PS", so "PS" matches, and so does a shorter piece such as "S".
	 */
	private boolean isPsNet(DbMetaNetFeature meta) {
		String layername = meta.getNetName();
		List<DbMetaInfo> listDbMetaInfo = workspace.getMetaManager().getMetas().getListDbMetaInfo();
		for(int i = 0; i < listDbMetaInfo .size(); i++) {
			if(listDbMetaInfo.get(i).getLayername().equalsIgnoreCase(layername)
					&& "WS,YS,PS".contains(listDbMetaInfo.get(i).getCode()) ){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Reads elevation and depth from each end point feature through its property keys, leaving 0
	 * for any value that cannot be read, then interpolates between the two point geometries.
	 */
	private void getAltAndDeep(Feature startFeature,Feature endFeature, Point point,
			                     String altKey,String deepKey,double[] alt, double[] deep) {
		double startAlt= 0.0;double startDeep= 0.0;
		double endAlt = 0.0; double endDeep = 0.0;
		
		String altField ="";
		String deepField="";
		
		try{
			altField = getPropField(startFeature.getFeatureClass(), altKey);
			startAlt = startFeature.getDoubleValue(altField);
		}catch(Exception err){}
		try{
			deepField = getPropField(startFeature.getFeatureClass(), deepKey);
			startDeep = startFeature.getDoubleValue(deepField);
		}catch(Exception err){}
		Point start = (Point) startFeature.getGeometry();
		
		try{
			altField = getPropField(endFeature.getFeatureClass(), altKey);
			endAlt = endFeature.getDoubleValue(altField);
		}catch(Exception err){}
		try{
			deepField = getPropField(endFeature.getFeatureClass(), deepKey);
			endDeep = endFeature.getDoubleValue(deepField);
		}catch(Exception err){}
		Point end = (Point) endFeature.getGeometry();
		
		this.getAltAndDeepByPoint(start, end, point, startAlt, endAlt, startDeep, endDeep, alt, deep);
	}
	
	/**
	 * Interpolates by X alone with t = (px - sx) / (ex - sx): for sx 0, ex 100, px 25, elevations
	 * 10 and 6 give 10 - 0.25 * 4 = 9, and depths 1.2 and 2.0 give 0.25 * 0.8 + 1.2 = 1.4. When
	 * both ends share an X, or the two depths are equal, the start value is used.
	 */
	private void getAltAndDeepByPoint(Point start, Point end, Point point,double startAlt,double endAlt,
                                           double startDeep,double endDeep,double[] alt, double[] deep){
		if(end.getX()-start.getX()==0){//始点和终点的x坐标点相同，计算不出来的结果直接取始点为准
			alt[0] =startAlt; 
		}else{
			alt[0]=startAlt - (point.getX()-start.getX())/(end.getX()-start.getX()) * (startAlt-endAlt);
		}
		
		if( (end.getX()-start.getX())*(endDeep-startDeep) == 0 ){
			deep[0] = startDeep;
		}else{
			deep[0] = (point.getX()-start.getX())/(end.getX()-start.getX()) * (endDeep-startDeep) + startDeep;
		}
	}
	
	/**
	 * Returns the code of the last metadata entry whose layer name matches, or "" when none does.
	 */
	private String getCodeByNetname(String name){
		DbMetaSet dbMSet = workspace.getMetaManager().getMetas();
		String code = "";
		for(int i = 0; i<dbMSet.getListDbMetaInfo().size(); i++){
			if(dbMSet.getListDbMetaInfo().get(i).getLayername().equalsIgnoreCase(name))
				code = dbMSet.getListDbMetaInfo().get(i).getCode();
		}
		return code;
	}
	
	/**
	 * Returns the layer id of the last metadata entry coded ROADLINE, or -1 when none exists.
	 */
	private int getRoadLineLayerId(){
		int layerId = -1;
		DbMetaSet dbMSet = workspace.getMetaManager().getMetas();
		for(int i = 0; i<dbMSet.getListDbMetaInfo().size(); i++){
			if(dbMSet.getListDbMetaInfo().get(i).getCode().equalsIgnoreCase("ROADLINE")){
				layerId = dbMSet.getListDbMetaInfo().get(i).getLayerid();
			}
		}
		return layerId;
	}
	
	/**
	 * Searches the road layer with spatial relation 1 for ROAD_NAME only, without geometry, on
	 * page 1 of size 10, and takes the first hit's name; it returns "" when there is no road layer
	 * or no hit.
	 */
	private String getRoadName(Geometry geo) throws EcityException{
		String roadName = "";
		int layerId = this.getRoadLineLayerId();
		if( layerId>-1 ){
			IFeatureClass fClass = workspace.getFeatureClass(layerId);
			QueryFilter filter = new QueryFilter();
			filter.setGeometry(geo);
			filter.setSpatialRel(1);
			filter.setOutFields("ROAD_NAME");
			filter.setReturnGeometry(false);
			filter.setPageno(1);
			filter.setPagesize(10);
			List<Feature> features = fClass.search(filter);
			if( features.size()>0 )
				roadName = features.get(0).getStringValue("ROAD_NAME");
		}
		return roadName;
	}
	
	/**
	 * Collects the layer ids of all net feature metas, across every metadata entry, whose geo type
	 * is 0.
	 */
	private List<Integer> getLayerIds(){
		List<Integer> layerIds = new ArrayList<Integer>();
		DbMetaSet dbMSet = workspace.getMetaManager().getMetas();
		for(int i = 0; i<dbMSet.getListDbMetaInfo().size(); i++){
			List<DbMetaNetFeature> metas = dbMSet.getListDbMetaInfo().get(i).getNet();
			for(int j=0; j<metas.size();j++){
				if( metas.get(j).getGeo_type()==0 )
					layerIds.add(metas.get(j).getLayerid());
			}
		}
		return layerIds;
	}
}
