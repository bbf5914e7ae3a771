/*
 * Runs a pipe-burst analysis on a utility network and turns its result into map features plus a
 * shutdown area polygon. accidentSearch resolves the burst pipe, either from layer and object ids
 * or from a clicked point via getIDByGeo. It loads the network metadata that the per-layer lookups
 * depend on, then calls NetAnalysis. It stores the valves to close, the affected pipes and the
 * affected nodes in the public lists, and queries their attributes. The endpoints of the affected
 * pipes go through GrahamScan and calculateAreaOutBuffer to form areaPolygon. search,
 * swiEffectSearch and initSwitch form a separate recursive trace that shares the same pipes,
 * valves and users lists.
 */
package com.zenbetia.server.analyse;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.define.map.LayerExpression;
import com.zenbetia.define.map.SpatialReference;
import com.zenbetia.define.server.option.AccidentOption;
import com.zenbetia.define.server.option.QueryOption;
import com.zenbetia.define.server.response.AccidentResponse;
import com.zenbetia.define.server.response.AttributeValue;
import com.zenbetia.define.server.response.IdentifyResponse;
import com.zenbetia.define.structs.DbMetaField;
import com.zenbetia.define.structs.DbMetaInfo;
import com.zenbetia.define.structs.DbMetaNetFeature;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.Feature;
import com.zenbetia.feature.QueryFilter;
import com.zenbetia.geometry.Envelope;
import com.zenbetia.geometry.Geometry;
import com.zenbetia.geometry.Point;
import com.zenbetia.geometry.Polygon;
import com.zenbetia.geometry.Polyline;
import com.zenbetia.geometry.Ring;
import com.zenbetia.network.INetManager;
import com.zenbetia.network.NetTopoCache;
import com.esri.schemas.arcgis._10.EsriGeometryType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ClassName:AccidentAnaly
 * Function:爆管分析
 */
public class AccidentAnaly {
	/**
	 * Set once by the constructor; it supplies metadata, network managers and the GIS identify
	 * service.
	 */
	private IWorkspace workspace = null;
	/**
	 * Bound by accidentSearch to the manager of the burst pipe's network; every feature lookup
	 * after that point uses it.
	 */
	private INetManager netManager = null;
	
	/**
	 * Metadata for every network in the workspace, read once in the constructor and scanned by
	 * getIDByGeo and getCurNetMetaInfo_local.
	 */
	private List<DbMetaInfo> dbMSet = null;
	/**
	 * Starts empty and is replaced in accidentSearch; getLyrMetaByLayerId, getLyrMetaByDno and
	 * initSwitch only see the layers of this network.
	 */
	private DbMetaInfo curNetMetaInfo = new DbMetaInfo();
	
	/**
	 * Holds Integer values but is queried in search with a String object id.
	 */
	private ArrayList<Integer> invalidValvesEID = new ArrayList<Integer>();//无效阀门ecityid
	/**
	 * Stack of pipe ids on the current swiEffectSearch path; each push is matched by a pop after
	 * the branch is explored.
	 */
	private ArrayList<String> valve2SwiEEquipPipEID = new ArrayList<String>();//从阀门经过的所有管线
	
	/**
	 * Object ids as strings; accidentSearch clears and refills this on each call, so the next call
	 * replaces the previous result.
	 */
	public ArrayList<String> pipes = new ArrayList<String>();//爆管影响管线集合

	/**
	 * Each entry maps "dno" to the point layer number and "objectid" to the feature id;
	 * createItem_local groups the entries by dno.
	 */
	public ArrayList<HashMap<String,String>> valves = new ArrayList<HashMap<String,String>>();//爆管影响阀门集合
	public ArrayList<HashMap<String,String>> users = new ArrayList<HashMap<String,String>>();//爆管影响用户集合
	
	/**
	 * The same Polygon instance is reused; accidentSearch replaces its rings on each successful
	 * call.
	 */
	public Geometry areaPolygon = new Polygon();

	
	/**
	 * Only the workspace is required; network-specific state is bound later, per request, in
	 * accidentSearch.
	 */
	public AccidentAnaly(IWorkspace workspace)
	{
		this.workspace = workspace;
		dbMSet = workspace.getMetaManager().getMetas().getListDbMetaInfo();
	}

	/**
	 * 爆管分析
	 * @param opt ：AccidentOption,爆管筛选支持两种方式：1在地图上选中管段，前台推送管段的layerid,objectid；
	 *                                                   2在地图上直接点击破损点，后台通过判断鼠标点击位置，搜索离此点附近管段。
	 * @return AccidentResponse
	 */
	public AccidentResponse accidentSearch(AccidentOption opt)
	{
		// Errors are reported through errmsg on a response that is still returned, not by throwing
		// to the caller.
		AccidentResponse response = new AccidentResponse();
		try {
			String geometry = opt.geometry;
			// Ids arrive as comma-separated text, for example layerId "12" and objectId "5,9" for
			// two pipes on one layer.
			String layerIdStr = opt.layerId == null ? "" : opt.layerId.toString();
			String objectIdStr = opt.objectId == null ? "" : opt.objectId.toString();
			String[] layerIds = {};
			layerIds = layerIdStr.split(",");
			String[] objectIds = {};
			objectIds = objectIdStr.split(",");
			// Falls back to the clicked point when either id list is missing.
			if (layerIdStr.equals("") || objectIdStr.equals(""))
			{
				if (geometry == null)
				{
					response.errmsg = "爆管点几何信息和爆管的管段信息为空。";
					return response;
				}
				// getIDByGeo returns "layerId,gid" for the first pipe found near the point, or ""
				// when none is found.
				String idAndDnosStr = getIDByGeo(geometry);
				if (idAndDnosStr.equals(""))
				{
					response.errmsg = "设置爆管点失败，爆管点附近没有管段！";
					return response;
				}
				// Splitting an empty string yields a one-element array, so the single pair from
				// getIDByGeo fills index 0 of layerIds and objectIds.
				String[] strs = {};
				strs = idAndDnosStr.split(",");
				int strCount = 0, count = 0;
				while (strCount < strs.length - 1)
				{
					layerIds[count] = strs[strCount++];
					objectIds[count] = strs[strCount++];
					count++;
				}
			}
			
			// The first layer decides which network is analysed, so all given pipes are assumed to
			// belong to that network.
			String netName = workspace.getMetaManager().getNetFeatureMeta(Integer.valueOf(layerIds[0])).getNetName();
			netManager = workspace.getNetManager(netName);

		    //获取当前管网图层元数据
		    curNetMetaInfo = getCurNetMetaInfo_local(Integer.valueOf(layerIds[0]));
		    
			//查找表中元数据对应关系
		    Map<Integer, DbMetaNetFeature> curLineLayerMetaMap = new HashMap<Integer, DbMetaNetFeature>();
			for (String layerId : layerIds)
			{
				// Layers outside the current network get null here and are left out of the map.
				DbMetaNetFeature curLineLayerMeta = getLyrMetaByLayerId(Integer.valueOf(layerId));
				if (curLineLayerMeta != null)
				{
					curLineLayerMetaMap.put(Integer.valueOf(layerId), curLineLayerMeta);
				}
			}

			if (curLineLayerMetaMap.size() <= 0)
			{
				response.errmsg = "元数据存在异常：未获取到该图层。";
				return response;
			}
			
			//生成爆点集
			List<Integer> ppGIDList = new ArrayList<Integer>();
			List<Integer> ppDnoList = new ArrayList<Integer>();
			
			// ppGIDList and ppDnoList stay parallel: index i holds a pipe id and its layer's dno,
			// and pipes on unknown layers add to neither list.
			for (int i = 0; i < objectIds.length; i++)
			{
				// 每个管段取它自己的图层, 只给了一个图层时都取它
				String layerId = layerIds.length == objectIds.length ? layerIds[i] : layerIds[0];
				if (curLineLayerMetaMap.containsKey(Integer.valueOf(layerId)))
				{
					ppDnoList.add(curLineLayerMetaMap.get(Integer.valueOf(layerId)).getDno());				    
					ppGIDList.add(Integer.valueOf(objectIds[i]));
				}
			}

			//调用分析核心，进行爆管分析
			List<Integer> ndGIDList = new ArrayList<Integer>();
			List<Integer> ndDnoList =  new ArrayList<Integer>();
			AnalResult result = new AnalResult();
			List<Integer> invalidValList = new ArrayList<Integer>();

			short info = (short)-1;

			
			// isExact is set to true before the branch, so the UVG-based analysis is the one that
			// runs.
			opt.isExact = true;
			if (!opt.isExact)
			{
				 info = NetAnalysis.getInstance().preciseAnalysisBasedOnNLG(netName, ppGIDList, ppDnoList, ndGIDList, ndDnoList, invalidValList, result);
				 if (info != (short)0)
				 {
					 response.errmsg = "爆管分析存在异常";
					 return response;
				 }
			}
			else
			{
				// The outputs are written into result and the lists passed in; a return code other
				// than 0 is treated as failure.
				info = NetAnalysis.getInstance().preciseAnalysisBasedOnUVG(netName, ppGIDList, ppDnoList, ndGIDList, ndDnoList, invalidValList, result);
				if (info != (short)0)
				{
					response.errmsg = "爆管分析存在异常";
					return response;
				}
			}

			//初始化分析结果集
			if (result.getClsvals().size() <= 0)
			{
				response.errmsg = "爆管分析没有所需要关闭的阀门";
				return response;
			}
			valves.clear();
			for(int i = 0; i < result.getClsvals().size(); i++)
			{
				HashMap<String,String> valvesInfo = new HashMap<String,String>();
				// The dno of each valve is looked up in the topology cache by its id, so
				// createItem_local can later query the right layer.
				valvesInfo.put("dno", String.valueOf(NetTopoCache.getPointDnoById(netName, result.getClsvals().get(i))));
				valvesInfo.put("objectid", result.getClsvals().get(i).toString());
				valves.add(valvesInfo);
			}
			//爆管影响管线集合
			pipes.clear();
			for (int i = 0; i < result.getEptpps().size(); i++)
			{
				pipes.add(result.getEptpps().get(i).toString());
			}
           //爆管影响用户集合
			users.clear();
			for(int i = 0; i < result.getEptnds().size(); i++)
			{			
				HashMap<String,String> usersInfo = new HashMap<String,String>();
				usersInfo.put("dno", String.valueOf(NetTopoCache.getPointDnoById(netName, result.getEptnds().get(i))));
				usersInfo.put("objectid", result.getEptnds().get(i).toString());
				users.add(usersInfo);
			}
			//获取当前对象的要素Feature
			IdentifyResponse.ResultInfo aResInfo = new IdentifyResponse.ResultInfo();
            response.currEle = new IdentifyResponse();
            
            // Only the first given pipe is reported as the current element, read with its geometry
            // from its own layer.
            Feature curLineFeature = netManager.getNetFeatureClass(curLineLayerMetaMap.get(Integer.valueOf(layerIds[0])).getDno()).getFeature(Integer.valueOf(objectIds[0]), true);

            aResInfo.layerId = Integer.valueOf(layerIds[0]);
            aResInfo.layerName = curLineLayerMetaMap.get(Integer.valueOf(layerIds[0])).getLayername();

            List<DbMetaField> curFlds = curLineLayerMetaMap.get(Integer.valueOf(layerIds[0])).getListField();
            for (int k = 0; k < curFlds.size(); k++)
            {
                String fieldName = curFlds.get(k).getName();
                // Skips the geometry column, the US_PMATER column and null values, the same filter
                // the other item builders use.
                if (fieldName != null && fieldName != "" && !fieldName.equals("Shape") && !fieldName.equals("US_PMATER") && curLineFeature.getObjectValue(fieldName) != null)
                {
                    String value = curLineFeature.getObjectValue(fieldName).toString();

                    AttributeValue attributeValue = new AttributeValue(fieldName, value);
                    aResInfo.attributes.add(attributeValue);
                    
                }
            }
            aResInfo.geometryType = EsriGeometryType.ESRI_GEOMETRY_POLYLINE;
            aResInfo.geometry = curLineFeature.getGeometry();
            response.currEle.results.add(aResInfo);
            
            response.valves = new IdentifyResponse();
            response.valves.results = createItem_local(valves);
            
            response.users = new IdentifyResponse();
            response.users.results = createUserItem_local(users);
            // createPipItem_local fills this list with pipe endpoints as a side effect; the hull
            // and the buffer below are built from it.
            ArrayList<Point> pnts = new ArrayList<Point>();
            
            response.closeLines = new IdentifyResponse();
            // Every affected pipe is queried on the first burst pipe's layer, so pipes stored on
            // other layers return no feature.
            response.closeLines.results = createPipItem_local(curLineLayerMetaMap.get(Integer.valueOf(layerIds[0])), pnts);
            GrahamScan grahamScan = new GrahamScan();
		    // The return code is not checked; with fewer than three distinct points the list is
		    // left deduplicated but not sorted into a hull.
		    grahamScan.getSalientPolygon(pnts);
		    // Repeats the first hull vertex so that calculateAreaOutBuffer also builds an offset
		    // for the closing edge.
		    pnts.add(pnts.get(0));
            calculateAreaOutBuffer(pnts,2.0);
            ArrayList<Ring> rings = new ArrayList<Ring>();
            Ring ring = new Ring();
            ring.setPointArray(pnts);
            rings.add(ring);
            ((Polygon) areaPolygon).setRings(rings);
            // The ring takes the spatial reference of its first point, which is one of the points
            // calculateAreaOutBuffer creates.
            SpatialReference sp = pnts.get(0).getSpatialReference();
            ((Polygon)  areaPolygon).setSpatialReference(sp);
			response.closearea = areaPolygon;
		} catch (EcityException e) {
			e.printStackTrace();
			response.errmsg = e.getMessage();
		}
		return response;
	}
	
	/**
	 * Replaces a closed point ring with an outline whose edges are moved scrDis outward. Each edge
	 * is shifted along its normal. For fewer than three points or a non-positive distance it
	 * returns without changing the list.
	 */
	private void calculateAreaOutBuffer(List<Point> pnts,double scrDis){
		if ((null == pnts) || (pnts.size() <= 2)||(scrDis<=0) ) {
			return;
		}
		Map<Integer, Double> kMap=new HashMap<Integer, Double>();
		Map<Integer, Double> bMap=new HashMap<Integer, Double>();
		Map<Integer, Double> cMap=new HashMap<Integer, Double>();
		List<Point> paraList=new ArrayList<Point>();
		// The hull from GrahamScan runs counter-clockwise; reversing it puts the outside on the
		// left of each edge, which is the side the offset below moves to.
		Collections.reverse(pnts);
		double x=0,y=0,dx=0,dy=0;
		for (int i = 0; i < pnts.size()-1; i++) {
			dx=pnts.get(i+1).getX()-pnts.get(i).getX();
			dy=pnts.get(i+1).getY()-pnts.get(i).getY();
			// A vertical edge would make dy/dx infinite, so dx gets a tiny value instead; a zero
			// dy is also nudged, which keeps the slope above zero.
			if (0==dx) {//相邻两点的连线若是平行而不是垂直于y轴可以避免斜率无穷大的bug产生
				dx=0.0001;
			}
			if (0==dy) {//相邻两点的连线若是平行而不是垂直于y轴可以避免斜率无穷大的bug产生
				dy=0.0001;
			}
			kMap.put(i, dy/dx);
			// This is the intercept b of the line y = kx + b through both points, using the
			// original coordinates: b = y_i - k*x_i.
			bMap.put(i, (pnts.get(i).getY()*pnts.get(i+1).getX()-pnts.get(i).getX()*pnts.get(i+1).getY())/dx);
			// Moving a line by perpendicular distance d changes its intercept by d*sqrt(k²+1). For
			// example, k=0 and d=2 give c≈2.
			cMap.put(i, scrDis*Math.sqrt(kMap.get(i)*kMap.get(i)+1));
			//根据平行四边形面积公式，面积的值等于两边向量对应的坐标行列式。在这边放大等比例线段取C为正值
			if (pnts.get(i+1).getX() < pnts.get(i).getX()) {
				cMap.put(i, -cMap.get(i));
			}
		}
		//获取缓冲多边形的边界点序列
		List<Point> parallel2=new ArrayList<Point>();//为了逻辑分离建这个数组单独存从平行线中获取的点
		for (int i = 0; i < pnts.size()-1; i++) {
			// Projects each endpoint onto the shifted line y = kx + b + c, the foot of the
			// perpendicular: x = (x0 + k*y0 - k*B)/(k²+1), with B = b+c.
			x=(kMap.get(i)*pnts.get(i).getY()+pnts.get(i).getX()-kMap.get(i)*(bMap.get(i)+cMap.get(i)))/(kMap.get(i)*kMap.get(i)+1);
			y=(kMap.get(i)*kMap.get(i)*pnts.get(i).getY()+kMap.get(i)*pnts.get(i).getX()+bMap.get(i)+cMap.get(i))/(kMap.get(i)*kMap.get(i)+1);
			// Each edge adds two points, so n ring points give 2(n-1) outline points before the
			// closing copy.
			parallel2.add(new Point(x, y));
			x=(kMap.get(i)*pnts.get(i+1).getY()+pnts.get(i+1).getX()-kMap.get(i)*(bMap.get(i)+cMap.get(i)))/(kMap.get(i)*kMap.get(i)+1);
			y=(kMap.get(i)*kMap.get(i)*pnts.get(i+1).getY()+kMap.get(i)*pnts.get(i+1).getX()+bMap.get(i)+cMap.get(i))/(kMap.get(i)*kMap.get(i)+1);
			parallel2.add(new Point(x, y));
		}
		// The list is edited in place, so the caller's list now holds the buffered outline.
		pnts.clear();
		pnts.addAll(parallel2);
		pnts.add(new Point(parallel2.get(0).getX(),parallel2.get(0).getY()));

	}
	
	
	/**
	 * Inner class, so an AccidentAnaly instance is needed to create it; it keeps no state between
	 * calls.
	 */
	public class GrahamScan {
		/**
		 * 创建Graham扫描器
		 */
		public GrahamScan() {
		}

		/**
		 * 获取凸多边形。成功时返回1，失败时返回0
		 * 
		 * @param pointList
		 *            待求凸多边形的节点点列表
		 */
		public short getSalientPolygon(List<Point> pointList) {
			// dotarCosList stays parallel to pointList: index i holds the angle of point i seen
			// from the pivot.
			List<Double> dotarCosList = new ArrayList<Double>();
			int k = 0, lNum = 0;
			// 剔除重复点
			for (int i = 0; i < pointList.size(); i++) {
				for (int j = i + 1; j < pointList.size();) {
					// Two points count as the same when |dx|+|dy| < 0.0001; the later one is
					// removed and j is not advanced, so the point that moves into slot j is
					// checked too.
					if ((Math.abs(pointList.get(i).getX() - pointList.get(j)
							.getX())
							+ Math.abs(pointList.get(i).getY()
									- pointList.get(j).getY())) < 0.0001) {
						pointList.remove(j);
						continue;
					}
					j++;
				}
			}
			// 初始化计数变量
			lNum = pointList.size();

			if (lNum < 3) {
				return 0;
			}

			k = 0;
			// y最小的点为零点
			for (int i = 1; i < lNum; i++) {
				if (pointList.get(i).getY() < pointList.get(k).getY()) {
					k = i;
				}
			}

			// Moves the pivot to index 0 by inserting a copy there and then removing the original,
			// which shifted to k+1.
			pointList.add(0, pointList.get(k));
			pointList.remove(k + 1);
			dotarCosList.add(0.0);
			double dLx = 0, dLy = 0;
			for (int i = 1; i < lNum; i++) {
				dLx = pointList.get(i).getX() - pointList.get(0).getX();
				dLy = pointList.get(i).getY() - pointList.get(0).getY();
				// acos of dx over the distance gives the angle from the +x axis. For a point at
				// (1,1) from the pivot: acos(1/√2) = π/4.
				dotarCosList.add(Math.acos(dLx
						/ Math.sqrt(dLx * dLx + dLy * dLy)));
			}

			// 按极角对列表进行排序
			for (int i = 1; i < lNum; i++) {
				k = i;
				for (int j = i + 1; j < lNum; j++) {
					if (dotarCosList.get(k) > dotarCosList.get(j)) {
						k = j;
					}
				}
				if (k > i) {
					dotarCosList.add(i, dotarCosList.get(k));
					dotarCosList.remove(k + 1);
					pointList.add(i, pointList.get(k));
					pointList.remove(k + 1);
				}
			}

			// 获取凸包点

			int[] pSelIndxLst = new int[lNum];
			if ((pSelIndxLst == null) || (pSelIndxLst.length <= 0)) {
				return 0;
			}
			pSelIndxLst[1] = 1;
			pSelIndxLst[2] = 2;
			int index = 2;
			for (int i = 3; (i < lNum); i++) {
				while (index >= 1) {
					double m = 0;
					// Cross product of edge (top-1 -> top) with edge (top -> i); a value ≥ 0 is a
					// left turn or collinear. For (0,0),(2,0),(1,1): 2*1 - (-1)*0 = 2, so the top
					// stays.
					m = (pointList.get(pSelIndxLst[index]).getX() - pointList
							.get(pSelIndxLst[index - 1]).getX())
							* (pointList.get(i).getY() - pointList
									.get(pSelIndxLst[index]).getY())
							- (pointList.get(i).getX() - pointList
									.get(pSelIndxLst[index]).getX())
							* (pointList.get(pSelIndxLst[index]).getY() - pointList
									.get(pSelIndxLst[index - 1]).getY());
					if (m >= 0) {
						break;
					} else {
						// A right turn means the top point lies inside the hull, so it is popped
						// before point i is pushed.
						index--;
						continue;
					}
				}
				pSelIndxLst[++index] = i;
			}

			List<Point> dotTempList = new ArrayList<Point>();
			// Copies the stacked points in order, giving a counter-clockwise hull that starts at
			// the pivot.
			for (int i = 0; i <= index; i++) {
				dotTempList.add(pointList.get(pSelIndxLst[i]));
			}
			pointList.clear();
			pointList.addAll(dotTempList);
			return 1;
		}
	}
	
	/**
	 * Line helper with a slope, a squared length and a polar angle. Its onLeft test treats
	 * vertical lines separately through angleInfinite.
	 */
	class MyLine {
		Point point1;
		Point point2;
		/**
		 * Holds the slope (dy/dx), not an angle; it is 0 for horizontal lines and undefined when
		 * angleInfinite is set.
		 */
		double angle;
		double polarAngle; // 极坐标角度，用于进行Graham法处理
		double distance;
		boolean angleInfinite;

		public MyLine(Point p1, Point p2) {
			point1 = p1;
			point2 = p2;

			if (point1.getX() != point2.getX()) {
				angleInfinite = false;
				if (p1.getY() == p2.getY()) {
					angle = 0;
				} else
					angle = (float) (p1.getY() - p2.getY())
							/ (p1.getX() - p2.getX()); // 斜率
			} else
				angleInfinite = true;

			// 距离的平方
			distance = (float) ((float) Math.pow(p2.getX() - p1.getX(), 2) + Math
					.pow((float) (p2.getY() - p1.getY()), 2));
			// 此处是求极坐标的角度
			polarAngle = (float) Math.atan((p1.getY() - p2.getY())
					/ (p1.getX() - p2.getX()));
			// atan gives (-π/2, π/2); adding π maps the value into [0, π), so the direction is the
			// same whichever endpoint comes first.
			if (polarAngle < 0) {
				polarAngle += Math.PI;
			}
		}

		public boolean onLeft(Point point) {
			// For a vertical line, points to the left count as left. A point on the line counts
			// only when it lies strictly between the two endpoints in y.
			if (angleInfinite) {
				if (point.getX() < point1.getX())
					return true;
				else if (point.getX() == point1.getX())
					if ((point.getY() > point1.getY() && point.getY() < point2
							.getY())
							|| (point.getY() > point2.getY() && point.getY() < point1
									.getY()))
						return true;
					else
						return false;
				else
					return false;
			}

			// Foot of the perpendicular from the point onto the line, scaled by 800 and truncated
			// to an integer; the result is then compared with the point's own scaled x or y.
			int tempX = (int) ((point.getX() + angle
					* (angle * point1.getX() - point1.getY() + point.getY()))
					/ (1 + angle * angle) * 800);
			int tempY = (int) ((angle * (tempX / 800 - point1.getX()) + point1
					.getY()) * 800);
			if (angle > 0) {
				if (tempX > point.getX() * 800)
					return true;
				return false;
			} else if (angle < 0) {
				if (point.getX() * 800 > tempX)
					return true;
				else
					return false;
			} else {
				if (point.getY() * 800 > tempY)
					return true;
				else
					return false;
			}

		}
	}
	
	
	/**
	 * Searches only the current network's layers, so curNetMetaInfo must already be set; it
	 * returns null when no layer matches.
	 */
	private DbMetaNetFeature getLyrMetaByLayerId(int layerId)
	{
		List<DbMetaNetFeature> metaNetList = curNetMetaInfo.getNet();
		for (int i = 0; i < metaNetList.size(); i++)
		{
			if (metaNetList.get(i).getLayerid() == layerId)
			{
				return metaNetList.get(i);
			}
		}
		return null;
	}
	
	
	/**
	 * @param glOID
	 *            关断能执行的阀门globalobjectid
	 * @param  pipeInfo
	 * 			    连接关断阀门的管线的dno和objectid
	 * @throws EcityException
	 * @return 成功返回true
	 */
	private boolean search(String glOID,HashMap<String,String> pipeInfo) throws EcityException
	{
		// listSwitch is filled only by initSwitch, which reads curNetMetaInfo, so both must be set
		// up before this call or it fails here.
		if(listSwitch.size()==0)
		{
			throw new EcityException("元数据没有配置关断特性!请检查配置!");
		}
		// Recording the pipe before recursing is what stops cycles: the loop below only descends
		// into pipes that are not already in pipes.
		pipes.add(pipeInfo.get("objectid"));
		String fromOID= glOID,toOID=glOID;
		List<Integer> dnos=new ArrayList<Integer>();
		List<Long> ids=new ArrayList<Long>();
		//管线的from to节点ID
		netManager.getPointIdByLine(Integer.parseInt(pipeInfo.get("dno")), Long.parseLong(pipeInfo.get("objectid")), ids, dnos, true);
		// Index 0 is the pipe's from-node and index 1 its to-node; an end that stays equal to
		// glOID is the node the walk came from.
		if(ids.get(0)!=null)
		{
			fromOID=ids.get(0)+"";
		}
		if(ids.get(1)!=null)
		{
			toOID=ids.get(1)+"";
		}
		
		
		ArrayList<HashMap<String, String>> equipsOID=new ArrayList<HashMap<String, String>>();
		if(!fromOID.equals(glOID))
		{
			HashMap<String, String> tempHashMap=new HashMap<String, String>();
			tempHashMap.put("dno",dnos.get(0)+"");
			tempHashMap.put("objectid", fromOID+"");
			equipsOID.add(tempHashMap);
		}
		if(!toOID.equals(glOID))
		{
			HashMap<String, String> tempHashMap=new HashMap<String, String>();
			tempHashMap.put("dno", dnos.get(1)+"");
			tempHashMap.put("objectid", toOID+"");
			equipsOID.add(tempHashMap);
		}
		for(int i=0;i<equipsOID.size();i++)
		{
			
			String tOid=equipsOID.get(i).get("objectid");
			int dno=Integer.parseInt(equipsOID.get(i).get("dno"));
	
			// A dno of 0 or less marks an end with no connected node, so the walk stops there.
			if(dno>0) //继续找
			{ 
				// A switch node ends this branch: it is recorded as a valve and the walk does not
				// go past it.
				if(listSwitch.contains(dno) && !invalidValvesEID.contains(tOid))
				{
					//查到有关断设备，把关断设备存起来
					HashMap<String, String> valvesInfo=new HashMap<String, String>();
					valvesInfo.put("dno", dno+"");
					valvesInfo.put("objectid", tOid);
					valves.add(valvesInfo);
				}
				else
				{
					if(listSwiEffect.contains(dno))
					{
						HashMap<String, String> usersInfo=new HashMap<String, String>();
						usersInfo.put("dno", dno+"");
						usersInfo.put("objectid", tOid);
						users.add(usersInfo);
					}
					List<Integer> lineDno=new ArrayList<Integer>();
					List<Long> lineOids=new ArrayList<Long>();
					netManager.getLineIdByPoint(dno, Long.parseLong(tOid), lineOids, lineDno, false);

					// A node with only one line is a dead end, and that line is the pipe just
					// walked, so only nodes joining several pipes continue the walk.
					if(lineOids.size()>1)//连接的管线多于1条
					{
						for (int j = 0; j < lineOids.size(); j++)
						{
							if(!pipes.contains(lineOids.get(j)+""))
							{
							HashMap<String,String> tempHm=new HashMap<String, String>();
							tempHm.put("dno", lineDno.get(j)+"");
							tempHm.put("objectid", lineOids.get(j)+"");
							search(tOid,tempHm);
							}
						}
					}
				}
			}
			else
			{
				//没连接的则跳过去
				continue;
			}
		
		}
		return true;
	}
	/**
	 * Depth-first trace from a valve to the nodes of switch-effect layers. When one is reached,
	 * every pipe on the current path is added to pipes and the node is added to users. Exceptions
	 * are printed and swallowed.
	 */
	private void swiEffectSearch(String valveObjectid,String valveDno)
	{
		try {
			ArrayList<Integer> lineDnos = new ArrayList<Integer>();
			ArrayList<Long> lineIds= new ArrayList<Long>();
			//获取关联的所有管线
			netManager.getLineIdByPoint(Integer.parseInt(valveDno), Integer.parseInt(valveObjectid),lineIds, lineDnos, false);
			int iCnt = lineIds.size();
			for (int i = 0; i < iCnt; i++) 
			{
				String edgeObjID = lineIds.get(i)+"";
				
				ArrayList<Integer> pntDnos = new ArrayList<Integer>();
				ArrayList<Long> pntIds= new ArrayList<Long>();
				//当前管线的2端节点
				netManager.getPointIdByLine(lineDnos.get(i), lineIds.get(i), pntIds, pntDnos, false);
				int fromDno = pntDnos.get(0);
				int toDno = pntDnos.get(1);
				String fromOID = pntIds.get(0)+"";
				String endOID =  pntIds.get(1)+"";
				//已经搜索过的管线不再进行查找
				if (valve2SwiEEquipPipEID.contains(edgeObjID) || pipes.contains(edgeObjID)) 
				{
					continue;
				}
				valve2SwiEEquipPipEID.add(edgeObjID);
				//找出当前阀门connID对应的现在查询的管线的那段管道中的另一个节点
				String relaEquipEcityID = "0";
				int dno = 0;
				// The far node is whichever end of the pipe is not the node the step started from.
				if (fromOID.equals(valveObjectid)) 
				{
					relaEquipEcityID = endOID;
					dno = toDno;
				} 
				else 
				{
					relaEquipEcityID = fromOID;
					dno = fromDno;
				}
				if(dno>0)
				{
				if (listSwiEffect.contains(dno)) 
				{
					// 把断点的管线设备加进去！
					// 注意当前的valve2SwiEEquipPipEID中最后一个connID就应该是路径的真正最后一个设备的connID
					for (int pathL = 0; pathL < valve2SwiEEquipPipEID.size(); pathL++) 
					{
						if (!pipes.contains(valve2SwiEEquipPipEID.get(pathL)))
							pipes.add(valve2SwiEEquipPipEID.get(pathL)+"");
					}

					// 这个阀门有关却有关掉设备的属性得加进去
					HashMap<String, String> usersInfo=new HashMap<String, String>();
					usersInfo.put("dno", dno+"");
					usersInfo.put("objectid", relaEquipEcityID+"");
					if(!users.contains(usersInfo))
					{
						users.add(usersInfo);
					}
					// Pops the pipe pushed above, so the stack again matches the path to the
					// current node.
					valve2SwiEEquipPipEID.remove(valve2SwiEEquipPipEID.size() - 1);
				
				} 
				else 
				{
					// Recursion stops once the path holds 10 pipes, which limits how far the
					// search reaches from the valve.
					if (valve2SwiEEquipPipEID.size() < 10) 
					{
						swiEffectSearch(relaEquipEcityID,valveDno);
					}
					valve2SwiEEquipPipEID.remove(valve2SwiEEquipPipEID.size() - 1);
				}
				}
			}
		} catch (NumberFormatException e) 
		{
			e.printStackTrace();
		} catch (EcityException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Expects geo as "x,y" and searches a box that extends 0.5 units each way around that point,
	 * for example (100,200) gives x 99.5–100.5 and y 199.5–200.5.
	 */
	private String getIDByGeo(String geo) throws EcityException {
		Envelope envelope = new Envelope();
		envelope.setXmin(Double.parseDouble(geo.split(",")[0]) - 0.5);
		envelope.setXmax(Double.parseDouble(geo.split(",")[0]) + 0.5);
		envelope.setYmin(Double.parseDouble(geo.split(",")[1]) - 0.5);
		envelope.setYmax(Double.parseDouble(geo.split(",")[1]) + 0.5);

		List<Integer> layerIds = new ArrayList<Integer>();
		List<LayerExpression> expressions = new ArrayList<LayerExpression>();

		for (int i = 0; i < dbMSet.size(); i++)
		{
			List<DbMetaNetFeature> metaNetList = dbMSet.get(i).getNet();
			for (int j = 0; j < metaNetList.size(); j++)
			{
				// Only layers with geo_type 0 are searched, across every network in the workspace,
				// not only one.
				if (metaNetList.get(j).getGeo_type() == 0)
				{
					layerIds.add(metaNetList.get(j).getLayerid());
				}
			}
		}
		List<Feature> results = workspace.getGisServer().identify(3, layerIds, envelope, expressions);
		String idsStr = "";
		if (results.size() == 0)
		{
			idsStr = "";
		}
		else
		{
			// Only the first feature the identify call returns is used; its layer id and "gid"
			// value become the "layerId,gid" pair that accidentSearch splits.
			idsStr = results.get(0).getFeatureClass().getMeta().getLayerid() + ",";
			idsStr += results.get(0).getStringValue("gid");
		}
		return idsStr;
	}
	
	
	/**
	 * Groups the entries by dno and then queries each layer for the full attributes and point
	 * geometry of the listed ids. Each result becomes one point item.
	 */
	private ArrayList<IdentifyResponse.ResultInfo> createItem_local(ArrayList<HashMap<String, String>> infos) throws EcityException
	{
		ArrayList<IdentifyResponse.ResultInfo> resInfos = new ArrayList<IdentifyResponse.ResultInfo>();
		//属性再查询一次
		try {
			HashMap<Integer,ArrayList<String>> userHashMap = new HashMap<Integer,ArrayList<String>>();
			for(int uLen=0;uLen<infos.size();uLen++)
			{
				int dno = Integer.parseInt(infos.get(uLen).get("dno"));
				if(userHashMap.containsKey(dno))
				{
					userHashMap.get(dno).add(infos.get(uLen).get("objectid"));
				}
				else
				{
					ArrayList<String> usersOIDs = new ArrayList<>();
					usersOIDs.add(infos.get(uLen).get("objectid"));
					userHashMap.put(dno, usersOIDs);
				}
			}
			for (int dno:userHashMap.keySet())
			{
				DbMetaNetFeature layerMetaInfo = getLyrMetaByDno(dno);
				List<DbMetaField> fields = layerMetaInfo.getListField();
				QueryOption opt = new QueryOption();
				opt.layerId = layerMetaInfo.getLayerid();
				opt.outFields = "*";
				String where = "";
				//分批查询，首批500个
				int iCnt = userHashMap.get(dno).size();
				ArrayList<String> arrOid = userHashMap.get(dno);
				int qValue = 500;
				for (int i = 0; i < iCnt; i++)
				{
					// A batch is closed at index qValue (500, 1000, …) or at the last id, so the
					// first query holds ids 0–500. For ids a,b,c the clause becomes OIDFIELD in
					// ('a','b','c').
					if (i != qValue && i != iCnt - 1)
					{
						where += "'"+arrOid.get(i)+"',";
					}
					else
					{
						where += "'"+arrOid.get(i)+"'";
						where = netManager.getNetFeatureClass(dno).getOIDField() + " in ("+where+")";
						opt.where = where;
						QueryFilter filter = new QueryFilter();
						filter.setWhere(opt.where);
						filter.setOutFields(opt.outFields);
						List<Feature> features = netManager.getNetFeatureClass(dno).search(filter);
						
						for (int fL = 0; fL < features.size(); fL++)
        	            {
        	                Feature feature = features.get(fL);

        	                IdentifyResponse.ResultInfo resInfo = new IdentifyResponse.ResultInfo();
        	                for (int k = 0; k < fields.size(); k++)
        	                {
        	                    String fieldName = fields.get(k).getName();
        	                    if (fieldName != null && fieldName != "" && !fieldName.equals("Shape") && !fieldName.equals("US_PMATER") && feature.getObjectValue(fieldName) != null)
        	                    {
        	                        String value = feature.getObjectValue(fieldName).toString();

        	                        AttributeValue attributeValue = new AttributeValue(fieldName, value);
        	                        resInfo.attributes.add(attributeValue);
        	                        
        	                    }
        	                }

        	                resInfo.layerId = layerMetaInfo.getLayerid();
        	                resInfo.layerName = layerMetaInfo.getLayername();
        	                resInfo.geometryType = EsriGeometryType.ESRI_GEOMETRY_POINT;
        	                resInfo.geometry = feature.getGeometry();
        	                
        	                resInfos.add(resInfo);
        	            }
						// Moves the cut-off 500 ids further on and clears the clause, so the next
						// ids start a new batch.
						qValue += 500;
						where = "";
					}
				}
			}
		} catch (EcityException e) {
			e.printStackTrace();
			throw e;
		}
		return resInfos;
	}
	
	/**
	 * Builds items without querying the layers: each carries only a "gid" attribute and the layer
	 * id and name, with no geometry.
	 */
	private ArrayList<IdentifyResponse.ResultInfo> createUserItem_local(ArrayList<HashMap<String, String>> infos)
	{
		ArrayList<IdentifyResponse.ResultInfo> resInfos = new ArrayList<IdentifyResponse.ResultInfo>();
		HashMap<Integer,ArrayList<String>> userHashMap = new HashMap<Integer,ArrayList<String>>();
		for(int uLen=0;uLen<infos.size();uLen++)
		{
			int dno = Integer.parseInt(infos.get(uLen).get("dno"));
			if(userHashMap.containsKey(dno))
			{
				userHashMap.get(dno).add(infos.get(uLen).get("objectid"));
			}
			else
			{
				ArrayList<String> usersEcityIDs = new ArrayList<String>();
				usersEcityIDs.add(infos.get(uLen).get("objectid"));
				userHashMap.put(dno, usersEcityIDs);
			}
		}
		
		for (int dno:userHashMap.keySet()) 
		{
			// getLyrMetaByDno returns an empty DbMetaNetFeature rather than null when the dno is
			// not in this network.
			DbMetaNetFeature layerMetaInfo = getLyrMetaByDno(dno);
			int iCnt = userHashMap.get(dno).size();
			ArrayList<String> arrOid = userHashMap.get(dno);
			for (int i = 0; i < iCnt; i++)
			{
				IdentifyResponse.ResultInfo resInfo = new IdentifyResponse.ResultInfo();
				resInfo.attributes.add(new AttributeValue("gid",arrOid.get(i)+""));
    	        resInfo.layerId = layerMetaInfo.getLayerid();
    	        resInfo.layerName = layerMetaInfo.getLayername();
    	        resInfos.add(resInfo); 
			}
		}
		
		return resInfos;
	}
	
	/**
	 * Queries the affected pipes in batches of up to about 500 on one layer. It also fills pnts
	 * with the first two vertices of each returned polyline, the point set accidentSearch builds
	 * the hull from.
	 */
	private ArrayList<IdentifyResponse.ResultInfo> createPipItem_local(DbMetaNetFeature lyrMeta,ArrayList<Point> pnts) throws EcityException
	{
		ArrayList<IdentifyResponse.ResultInfo> resInfos = new ArrayList<IdentifyResponse.ResultInfo>();
		try 
		{
			List<DbMetaField> fields = lyrMeta.getListField();
			QueryOption opt = new QueryOption();
			opt.layerId = lyrMeta.getLayerid();
			opt.outFields = "*";
			String where = "";
			int qValue = 500;
			for (int i = 0; i < pipes.size(); i++)
			{
				// Same batching as createItem_local, but the ids are not quoted, so the OID column
				// is treated as numeric.
				if (i != qValue && i != pipes.size() - 1)
				{
					where += pipes.get(i)+",";
				}
				else
				{
					where += pipes.get(i);
					where = netManager.getNetFeatureClass(lyrMeta.getDno()).getOIDField() + " in ("+where+")";
					opt.where = where;

					QueryFilter filter = new QueryFilter();
					filter.setWhere(where);
					filter.setOutFields(opt.outFields);
					List<Feature> cursor = netManager.getNetFeatureClass(lyrMeta.getDno()).search(filter);

					for (int j = 0; j < cursor.size(); j++)
	                {
	                    Feature feature = cursor.get(j);

	                    IdentifyResponse.ResultInfo resInfo = new IdentifyResponse.ResultInfo();
	                    resInfo.layerId = lyrMeta.getLayerid();
	                    resInfo.layerName = lyrMeta.getLayername();
	                    for (int k = 0; k < lyrMeta.getListField().size(); k++)
	                    {
	                        String fieldName = lyrMeta.getListField().get(k).getName();
	                        if (fieldName != null && fieldName != "" && !fieldName.equals("Shape") && !fieldName.equals("US_PMATER") && feature.getObjectValue(fieldName) != null)
	                        {
	                            String value = feature.getObjectValue(fieldName).toString();

	                            AttributeValue attributeValue = new AttributeValue(fieldName, value);
	                            resInfo.attributes.add(attributeValue);
	                            
	                        }
	                    }

	                    resInfo.geometryType = EsriGeometryType.ESRI_GEOMETRY_POLYLINE;
	                    resInfo.geometry = feature.getGeometry();
	        
	                    // Assumes the feature is a Polyline; only the first two points of its
	                    // first path are taken, which for a multi-vertex pipe may not be the far
	                    // end.
	                    Polyline pLine = (Polyline)feature.getGeometry();
	                    for(int pntNum =0;pntNum<2;pntNum++)
	                    {
	                    	Point tempPntObject = pLine.getPaths().get(0).getPointArray().get(pntNum);
	                    	// Duplicates are judged by Point.equals; near-identical points are
	                    	// removed later by the hull's tolerance check.
	                    	if(!pnts.contains(tempPntObject))
	                    	pnts.add(tempPntObject);
	                    }
	                    resInfos.add(resInfo);
	                }
					qValue += 500;
					where = "";
				}
			}
		} 
		catch (EcityException e)
		{
			e.printStackTrace();
			throw e;
		}
		return resInfos;
	}
	
	
	/**
	 * Falls back to a new empty DbMetaNetFeature when no layer matches, so callers get a value
	 * rather than null.
	 */
	private DbMetaNetFeature getLyrMetaByDno(int dno)
	{
		DbMetaNetFeature layerMetainfo = new DbMetaNetFeature();		
		List<DbMetaNetFeature> listNet = curNetMetaInfo.getNet();
		for( int j = 0; j < listNet.size();j++ )
		{
			if(listNet.get(j).getDno() == dno)
			{
				layerMetainfo = listNet.get(j);
				break;
			}
		}
		return layerMetainfo;
	}
	
	/**
	 * The break exits only the inner loop, so if several networks contain the layer id, the last
	 * one scanned is returned; it returns null when none do.
	 */
	private DbMetaInfo getCurNetMetaInfo_local(int layerid)
	{
		DbMetaInfo netMetaInfo = null;
		for (int i = 0; i < dbMSet.size(); i++)
		{
			List<DbMetaNetFeature> listNet = dbMSet.get(i).getNet();
			for( int j = 0; j < listNet.size();j++ )
			{
				if(listNet.get(j).getLayerid() == layerid)
				{
					netMetaInfo = dbMSet.get(i);
					break;
				}
			}	
		}
		return netMetaInfo;
	}
	
	private List<Integer> listSwitch = null;
	private List<Integer> listSwiEffect = null;
	private List<Integer> listResCenter = null;
	
	/**
	 * Sorts the current network's layers into three lists by bit flags in bs_prop; one layer can
	 * land in several lists. Run it after curNetMetaInfo is set.
	 */
	private void initSwitch()
	{
		listSwitch = new ArrayList<Integer>();
		listSwiEffect = new ArrayList<Integer>();
		listResCenter = new ArrayList<Integer>();
	 	//获取当前管网图层元数据
		List<DbMetaNetFeature> listNet = curNetMetaInfo.getNet();
		for( int j = 0; j < listNet.size();j++ )
		{
		    // A non-zero AND means the layer has the switch bit, so its nodes act as valves in
		    // search.
		    int temp = (listNet.get(j).getBs_prop() & enumBaseProp.NODTYPE_PROP_SWITCH.getValue());
		    if( temp > 0)
		        listSwitch.add(listNet.get(j).getDno());

		    temp =(listNet.get(j).getBs_prop() & enumBaseProp.NODTYPE_PROP_SWIEFFECT.getValue());
		    if( temp > 0)
		        listSwiEffect.add(listNet.get(j).getDno());
		    
		    temp =(listNet.get(j).getBs_prop() & enumBaseProp.NODTYPE_PROP_RESCENTER.getValue());
		    if( temp > 0)
		        listResCenter.add( listNet.get(j).getDno());
		}	
	}
}
