/*
 * Finds routes through one pipe network from a start point feature to an end point feature, and
 * returns every point and connecting line on them as identify results. query checks that both
 * layers share a net, stores that net's manager in a field and seeds one route holding the start
 * node. searchPath then grows the routes breadth-first over related points, using the visited map
 * that query seeded, and keeps only routes that reach the target. query then loads each node's
 * feature and the lines joining it to its predecessor, and turns each feature into an attribute
 * record.
 */
package com.zenbetia.server.analyse;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.define.server.response.AttributeValue;
import com.zenbetia.define.server.response.IdentifyResponse;
import com.zenbetia.define.structs.DbMetaField;
import com.zenbetia.define.structs.DbMetaInfo;
import com.zenbetia.define.structs.DbMetaNetFeature;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.Feature;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.network.INetManager;
import com.zenbetia.util.EsriObjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlongLineQuery {
	
	private IWorkspace workspace = null;
	/**
	 * Set by query before searchPath runs, and searchPath reads it, so searchPath can only run
	 * after query has chosen the net.
	 */
	private INetManager netManager = null;
	private List<DbMetaInfo> dbMSet = null;
	
	public AlongLineQuery(IWorkspace workspace){
		
		this.workspace = workspace;
		this.dbMSet = workspace.getMetaManager().getMetas().getListDbMetaInfo();
	}
	
	/**
	 * Throws when the two layers lie in different nets; when no route is found within the depth
	 * limit, the response is returned with no results added.
	 */
	public IdentifyResponse query(int startLayerId,int startObjectid, int endLayerId,int endObjectid) throws EcityException {
		IdentifyResponse _result = new IdentifyResponse();
		
		DbMetaNetFeature startMeta = workspace.getMetaManager().getNetFeatureMeta(startLayerId);
		DbMetaNetFeature endMeta = workspace.getMetaManager().getNetFeatureMeta(endLayerId);
		
		if( !startMeta.getNetName().equalsIgnoreCase(endMeta.getNetName())){
			throw new EcityException("起点和终点不属于同一个网!");
		}
		
		int startDno = startMeta.getDno();
		int endDno = endMeta.getDno();
		String netname = startMeta.getNetName();
		netManager = workspace.getNetManager(netname);
		
		NODE startNode = new NODE();
		startNode.dno = startDno;
		startNode.gid = startObjectid;
		
		NODE endNode = new NODE();
		endNode.dno = endDno;
		endNode.gid = endObjectid;
		
		List<List<NODE>> listNodes = new ArrayList<List<NODE>>();
		
		List<NODE> nodes0 = new ArrayList<NODE>();
		nodes0.add(startNode);
		listNodes.add(nodes0);
		
		// Marks the start as visited so no route leads back through it; the key is the gid alone,
		// without the layer number.
		_searchNodes.put((long)startObjectid, 1);
		
		if(searchPath(listNodes,endNode,0)){
			List<Feature> results = new ArrayList<Feature>();
			//添加经过的点和线设施
			for(int i = 0;i<listNodes.size();i++){
				List<NODE> nodes = listNodes.get(i);
				System.out.println("---route:"+i+"---");
				for(int j = 0;j<nodes.size();j++){
					NODE node = nodes.get(j);
					System.out.println(node.gid);
					Feature feature = workspace.getNetFeatureClass(netname,node.dno).getFeature(node.gid, true);
					results.add(feature);
					if(node.preDno > 0){
						List<Long> linId = new ArrayList<Long>();
						List<Integer> linDno = new ArrayList<Integer>();
						netManager.getLineIdByTwoPoint(node.dno, node.gid, node.preDno, node.preGid, linId,linDno, true);
						for(int k = 0;k<linId.size();k++){
							feature = workspace.getNetFeatureClass(netname,linDno.get(k)).getFeature(linId.get(k), true);
							results.add(feature);
						}
					}
				}
			}
			
			for (int i=0; i<results.size(); i++){
				Feature f = results.get(i);
				IFeatureClass fclass = f.getFeatureClass();
				String layername = fclass.getName();
				List<DbMetaField> fields = fclass.getFields();
				int geometrytype = fclass.getGeometryType();
				
				IdentifyResponse.ResultInfo res=new IdentifyResponse.ResultInfo();
				
				if(fclass.getFeatureClassType()=="EnumFeatureClassTypeGeom"){
					res.layerId = workspace.getMetaManager().getDbMeta(fclass.getName()).getLayerid();
				}else{
					res.layerId = fclass.getMeta().getLayerid();
				}
				
				res.layerName = layername;
				
				// The first visible field becomes the display field; a null value is reported as
				// an empty string.
				for (int fieldIndex =0; fieldIndex< fields.size(); fieldIndex++){
					if (fields.get(fieldIndex).getVisible() > 0){
						res.displayFieldName = fields.get(fieldIndex).getName();
						res.value = f.getStringValue(res.displayFieldName)==null ? "" : f.getStringValue(res.displayFieldName);
						break;
					}
				}
				
				for (int j = 0; j < fields.size(); j++) {
					//picking up the visible fields and the gid field
					if ((fields.get(j).getVisible() > 0) ||"gid".equalsIgnoreCase(fields.get(j).getName())){
						String name = fields.get(j).getName();
						String value = f.getStringValue(name)==null ? "" : f.getStringValue(name);
						AttributeValue attributeValue = new AttributeValue(name, value);
						res.attributes.add(attributeValue);
					}
				}
				res.geometryType = EsriObjectUtil.toEsriGeometryTypeResponse(geometrytype);
				res.geometry = f.getGeometry();
				
				_result.results.add(res);
			}
		}else{
			return _result;
		}
		
		return _result;
	}
	
	public  class NODE{
		public int dno;
		public long gid;
		public int preDno = 0;
		public long preGid = 0;
		public int lineDno = 0;
		public long lineGid = 0;
	}
	private HashMap<Long, Integer> _searchNodes = new HashMap<Long, Integer>();
	/**
	 * Grows every route by one step per call and recurses until the end gid is reached, no route
	 * grows, or the depth limit passes. Routes are scanned from the back so removing index i
	 * leaves the unscanned ones in place, and forks appended at the tail wait for the next level.
	 */
	private boolean searchPath(List<List<NODE>> listNodes,NODE endNode,int searchNum) throws EcityException{
		// searchNum is compared before it is incremented, so a call made with 200 still runs and
		// passes 201 on.
		if(searchNum ++ > 200){//递归超过200次还没有找到符合的点
			return false;
		}
		
		boolean bSearchEnd = false;
		boolean bSearchHasResult = false;
		for(int i = listNodes.size()-1;i>-1;i--){
			List<NODE> nodes = listNodes.get(i);
			NODE node = nodes.get(nodes.size()-1);
			List<Long> relId = new ArrayList<Long>();
			List<Integer> relDno = new ArrayList<Integer>();
			netManager.getRelationPointId(node.dno, node.gid, relId, relDno, true);
			boolean broute = false;
			for(int j = 0;j<relId.size();j++){
				NODE nextNode = new NODE();
				nextNode.dno = relDno.get(j);
				nextNode.gid = relId.get(j);
				nextNode.preDno = node.dno;
				nextNode.preGid = node.gid;
				// A gid already reached by any route is skipped, so each point becomes a route tip
				// at most once and the search cannot loop.
				if(_searchNodes.containsKey(nextNode.gid)){
					continue;
				}else{
					_searchNodes.put(nextNode.gid, 1);
				}
				
				// The first new neighbour extends the route in place, and each later one forks a
				// copy without that first neighbour: route S, A with new neighbours B and C
				// becomes S, A, B plus a new route S, A, C.
				if(!broute){
					nodes.add(nextNode);
				}else{
					List<NODE> nodesNext = new ArrayList<NODE>();
					nodesNext.addAll(nodes);
					nodesNext.remove(nodesNext.size()-1);
					nodesNext.add(nextNode);
					listNodes.add(nodesNext);
				}
				broute = true;
				bSearchHasResult = true;
				
				if(nextNode.gid == endNode.gid){
					bSearchEnd = true;
				}
			}
			// A route with no unvisited neighbour is a dead end and is dropped.
			if(!broute){
				listNodes.remove(i);
			}
		}
		
		if(!bSearchEnd && bSearchHasResult){
			return searchPath(listNodes, endNode,searchNum);
		}else if(bSearchEnd){
			//删除不是最终点的点
			for(int i = listNodes.size()-1;i>-1;i--){
				List<NODE> nodes = listNodes.get(i);
				NODE node = nodes.get(nodes.size()-1);
				if(node.gid != endNode.gid){
					listNodes.remove(i);
				}
			}
		}
		return bSearchEnd;
	}
	
}
