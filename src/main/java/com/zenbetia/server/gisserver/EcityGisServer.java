/*
 * Serves map-service requests (layer listing, identify, query, find, statistics and topology
 * lookups) and edit requests (add, update, move, merge, delete, archive) against one IWorkspace.
 * Read paths resolve layer ids through the workspace's metadata set, build a QueryFilter or a raw
 * SQL string, run it on an IFeatureClass or the database, and copy field values into response
 * objects. Net layers are sub-layers of a shared table, told apart by a dno value, so many methods
 * translate a layer id into its dno before filtering or editing. Edits to net layers go through
 * the net manager named in the layer's metadata; plain layers are edited directly on the feature
 * class. Only addNets wraps its work in a workspace edit session; every other method applies
 * changes one call at a time.
 */
package com.zenbetia.server.gisserver;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.map.IdentifyResult;
import com.zenbetia.define.map.LayerExpression;
import com.zenbetia.define.map.LayerInfo;
import com.zenbetia.define.map.SpatialReference;
import com.zenbetia.define.server.option.AccidentOption;
import com.zenbetia.define.server.option.AlongLineQueryOption;
import com.zenbetia.define.server.option.AttachmentOption;
import com.zenbetia.define.server.option.FindOption;
import com.zenbetia.define.server.option.IdentifyOption;
import com.zenbetia.define.server.option.ListQueryOption;
import com.zenbetia.define.server.option.LocDataQueryOption;
import com.zenbetia.define.server.option.NetTopoQueryOption;
import com.zenbetia.define.server.option.QueryOption;
import com.zenbetia.define.server.option.TransectOption;
import com.zenbetia.define.server.option.applyEditsOption;
import com.zenbetia.define.server.response.AccidentResponse;
import com.zenbetia.define.server.response.AttachmentEditResponse;
import com.zenbetia.define.server.response.AttachmentsInfoResponse;
import com.zenbetia.define.server.response.AttributeValue;
import com.zenbetia.define.server.response.FeatureInfo;
import com.zenbetia.define.server.response.FieldInfo;
import com.zenbetia.define.server.response.FindResponse;
import com.zenbetia.define.server.response.IdentifyResponse;
import com.zenbetia.define.server.response.LayerResponse;
import com.zenbetia.define.server.response.MapServerResponse;
import com.zenbetia.define.server.response.QueryResponse;
import com.zenbetia.define.server.response.StatisticNetResponse;
import com.zenbetia.define.server.response.TransectResponse;
import com.zenbetia.define.server.response.applyEditsResponse;
import com.zenbetia.define.structs.AttField;
import com.zenbetia.define.structs.DbMetaField;
import com.zenbetia.define.structs.DbMetaInfo;
import com.zenbetia.define.structs.DbMetaNetFeature;
import com.zenbetia.define.structs.DbMetaSet;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.Feature;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.feature.QueryFilter;
import com.zenbetia.geometry.Envelope;
import com.zenbetia.geometry.Geometry;
import com.zenbetia.network.INetManager;
import com.zenbetia.server.analyse.AccidentAnaly;
import com.zenbetia.server.analyse.AlongLineQuery;
import com.zenbetia.server.analyse.TransectAnaly;
import com.zenbetia.util.EsriObjectUtil;
import com.zenbetia.util.ServerUtil;
import com.esri.schemas.arcgis._10.EsriFieldType;
import com.esri.schemas.arcgis._10.EsriUnits;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class EcityGisServer implements IEcityGisServer {

	/**
	 * Every method reads metadata, feature classes, the database and net managers through this
	 * workspace, so all requests share whatever state it holds.
	 */
	IWorkspace workspace = null;
	/**
	 * Takes the workspace that every method in this class reads from and edits.
	 */
	public EcityGisServer(IWorkspace workspace) {
		this.workspace=workspace;
	}

	@Override
	public MapServerResponse mapService() {
		// Builds the map-level description: one spatial reference taken from the metadata, one
		// LayerInfo per top-level entry or net sub-layer, and fixed text, units and capabilities.
		MapServerResponse res = new MapServerResponse();
		
		DbMetaSet metas = workspace.getMetaManager().getMetas();
		// Stays 0 when no metadata entry qualifies, and that 0 becomes the wkid of every extent
		// and of the service itself.
		int srid=0;
		// Stops at the first qualifying entry. A type-4 entry supplies the srid of its first net
		// sub-layer, and it must have at least one or get(0) throws. Any other entry except type 7
		// supplies its own srid, and type-7 entries are skipped.
		for (int i = 0; i < metas.getListDbMetaInfo().size(); i++) {
			if(metas.getListDbMetaInfo().get(i).getType()==4){
				srid = metas.getListDbMetaInfo().get(i).getNet().get(0).getSrid();
				break;
			}else if(metas.getListDbMetaInfo().get(i).getType()!=7){
				srid = metas.getListDbMetaInfo().get(i).getSrid();
				break;
			}
		}
		SpatialReference spatialReference = new SpatialReference();
		spatialReference.wkid= srid;
		
		res.serviceDescription = "e-city mapservice";
		res.mapName = "net";
		res.description = "net manager";
		res.copyrightText = "1.0.0";
		// Type-4 entries are expanded so that each net sub-layer becomes its own flat layer. Every
		// other entry, type 7 included, is listed once under its own id. All layers are top-level
		// (parent -1) and visible by default.
		for (int i = 0; i < metas.getListDbMetaInfo().size(); i++) {
			if(metas.getListDbMetaInfo().get(i).getType()==4){
				List<DbMetaNetFeature> net=metas.getListDbMetaInfo().get(i).getNet();
				for (int j = 0; j < net.size(); j++) {
					LayerInfo info = new LayerInfo();
					info.id = net.get(j).getLayerid();
					info.name = net.get(j).getLayername();
					info.parentLayerId = -1;
					info.defaultVisibility = true;
					info.subLayerIds = null;
					res.layers.add(info);
				}
			}else{
				LayerInfo info = new LayerInfo();
				info.id = metas.getListDbMetaInfo().get(i).getLayerid();
				info.name = metas.getListDbMetaInfo().get(i).getLayername();
				info.parentLayerId = -1;
				info.defaultVisibility = true;
				info.subLayerIds = null;
				res.layers.add(info);
			}
		}

		// Both extents are left as an all-zero box. Only the spatial reference is filled in.
		res.initialExtent.xmin = 0.0;
		res.initialExtent.ymin = 0.0;
		res.initialExtent.xmax = 0.0;
		res.initialExtent.ymax = 0.0;
		res.initialExtent.spatialReference = spatialReference;
		res.fullExtent.xmin = 0.0;
		res.fullExtent.ymin = 0.0;
		res.fullExtent.xmax = 0.0;
		res.fullExtent.ymax = 0.0;
		res.fullExtent.spatialReference = spatialReference;
		res.units = EsriUnits.ESRI_METERS;
		res.spatialReference = spatialReference;

		res.documentInfo.Title = "netservice";
		res.documentInfo.Author = "ecity";
		res.documentInfo.Comments = "";
		res.documentInfo.Subject = "";
		res.documentInfo.Category = "";
		res.documentInfo.Keywords = "";
		res.capabilities = "Map,Query,Data";
		res.singleFusedMapCache = false;
		res.tileInfo = null;

		return res;
	}
	
	@Override
	public DbMetaSet getDbMetadata() {
		// Reads the metadata set from the workspace's meta manager on every call. Other methods
		// here call this repeatedly, so they always see the manager's current set.
		return workspace.getMetaManager().getMetas();
	}

	@Override
	public LayerResponse getLayer(int layerId) throws EcityException{
		// Fills the fixed descriptive fields first. It then searches for the layer id, first among
		// top-level entries and then among net sub-layers, and returns at the first match.
		LayerResponse es = new LayerResponse();
		es.capabilities="Map,Query,Data";
		es.copyrightText="1.0.0";
		es.defaultVisibility=true;
		es.description="ecity net feature layer";
		es.id=layerId;
		Envelope extent= new Envelope();
		extent.xmax=0;
		extent.xmin=0;
		extent.ymin=0;
		extent.ymax=0;
		es.extent=extent;
		
		List<DbMetaInfo> metas =getDbMetadata().getListDbMetaInfo();
		// The scan goes entry by entry. A top-level entry with a matching id wins before that
		// entry's own net list is searched, and the next entry is not examined until the current
		// one's sub-layers have been checked.
		for (int i = 0; i < metas.size(); i++) {
			if(metas.get(i).getLayerid()==layerId){
				es.name=metas.get(i).getLayername();
				List<DbMetaField> fields =null;
				// Type-7 entries are opened as table classes by name and given no geometry type.
				// Other entries are opened as feature classes. In both cases the first field
				// becomes the display field, so a class with no fields throws
				// IndexOutOfBoundsException here.
				if(metas.get(i).getType()==7){
					List<AttField> attfields = workspace.getTableClass(es.name).getFields();
					es.displayField=attfields.get(0).getColname();
					for (int k = 0; k < attfields.size(); k++) {
						AttField fld = attfields.get(k);
						FieldInfo field = new FieldInfo();
						field.alias=fld.getAlias();
						// The length is fixed at 64 for every field, whatever the real column
						// width.
						field.length=64;
						field.name=fld.getColname();
						field.type=fld.getEsriFieldType();
						
						es.fields.add(field);
					}

				}else{
					es.geometryType=EsriObjectUtil.toEsriGeometryTypeResponse(metas.get(i).getGeometrytype());
					fields=workspace.getFeatureClass(es.name).getFields();
					es.displayField=fields.get(0).getName();
					for (int k = 0; k < fields.size(); k++) {
						DbMetaField fld = fields.get(k);
						FieldInfo field = new FieldInfo();
						field.alias=fld.getAlias();
						field.length=64;
						field.name=fld.getName();
						field.type=fld.getEsriFieldType();
						
						es.fields.add(field);
					}

				}
				
				return es;
			}else if(metas.get(i).getNet().size()>0){
				List<DbMetaNetFeature> nets =metas.get(i).getNet();
				for (int j = 0; j < nets.size(); j++) {
					if(nets.get(j).getLayerid()==layerId){
						List<DbMetaField> fields =nets.get(j).getListField();
						es.name=nets.get(j).getLayername();
						es.displayField=fields.get(0).getName();
						es.geometryType=EsriObjectUtil.toEsriGeometryTypeResponse(nets.get(j).getGeometrytype());
						for (int k = 0; k < fields.size(); k++) {
							DbMetaField fld = fields.get(k);
							FieldInfo field = new FieldInfo();
							field.alias=fld.getAlias();
							field.length=64;
							field.name=fld.getName();
							field.type=fld.getEsriFieldType();
							
							es.fields.add(field);
						}
						return es;
					}
				}
			}
		}
		// When no entry or sub-layer matches, the response keeps only the fixed values and the
		// requested id, with a null name and an empty field list.
		return es;
	}

	/**
	 * Fills or checks the caller's layerIds list in place according to the parsed layers mode, so
	 * identify works on the list afterwards. Modes other than 1, 2 and 3 leave the list untouched.
	 */
	private void getIdentifyLayerIds(int identifyOption,List<Integer> layerIds) throws EcityException{
		// Mode 3 uses the caller's ids as given and only rejects an empty list.
		if(identifyOption==3){
			if (layerIds.size()==0)
				throw new EcityException("visible layer's number is zero!");
			
		}else if(identifyOption==2){ // all
			// Mode 2 keeps an explicit id list. When the list is empty it collects every net
			// sub-layer id plus every non-net entry that is not type 7, in metadata order.
			if(layerIds.size()>0) //如果layers=all:layerids,则只查询指定图层
				return;
			List<DbMetaInfo> metas =getDbMetadata().getListDbMetaInfo();
			for (int i = 0; i < metas.size(); i++) {
				if(metas.get(i).getNet().size()>0){
					List<DbMetaNetFeature> nets =metas.get(i).getNet();
					for (int j = 0; j < nets.size(); j++) {
						layerIds.add(nets.get(j).getLayerid());
					}
				}else
					if(metas.get(i).getType()!=7)
						layerIds.add(metas.get(i).getLayerid());
			}

		}else if(identifyOption==1) // top
		{
			List<DbMetaInfo> metas =getDbMetadata().getListDbMetaInfo();
			// Mode 1 discards any ids the caller passed and keeps exactly one: the first sub-layer
			// of the first net entry, or the first non-net, non-type-7 entry, whichever comes
			// first. If neither exists, the list is left empty.
			layerIds.clear();
			for (int i = 0; i < metas.size(); i++) {
				if(metas.get(i).getNet().size()>0){
					List<DbMetaNetFeature> nets =metas.get(i).getNet();
					if(nets.size()>0){
						layerIds.add(nets.get(0).getLayerid());
						return;
					}
				}else
					if(metas.get(i).getType()!=7){
						layerIds.add(metas.get(i).getLayerid());
						return;
					}
			}
		}
	}
	
	@Override
	public List<Feature> identify(int identifyOption, List<Integer> layerIds,
			Geometry searchShape, List<LayerExpression> expressions) throws EcityException {
		// Identify works in two passes. It first groups layer ids by physical table name, because
		// net sub-layers share a table. It then runs one spatial search per table and combines the
		// layer-definition and dno filters.
		List<Feature> result = new ArrayList<Feature>();
		
		getIdentifyLayerIds(identifyOption,layerIds);

		Hashtable<String, List<Integer>> hs=new  Hashtable<String, List<Integer>>();
		Hashtable<String, IFeatureClass> hsFeatureClass = new Hashtable<String, IFeatureClass>();
		Hashtable<Integer, Integer> hsDno = new Hashtable<Integer, Integer>();
		for (int i = 0; i < layerIds.size(); i++) {
			// hs maps a table name to the requested ids stored in it, and hsDno maps each net
			// sub-layer id to its dno. hsFeatureClass keeps the sub-layer's class under the key
			// name+dno, so that search results can be re-attached to the correct sub-layer later.
			IFeatureClass fclass = workspace.getFeatureClass(layerIds.get(i).intValue());
			String layername=fclass.getName();
			if(fclass.getFeatureClassType()=="EnumFeatureClassTypeNetGeom"){
				int dno = fclass.getMeta().getDno();
				if(!hsFeatureClass.containsKey(dno)){
					hsFeatureClass.put(layername+dno, fclass);
				}
				hsDno.put(layerIds.get(i), dno);
			}
			List<Integer> ids=null;
			if(hs.containsKey(layername)){
				ids=hs.get(layername);
			}else{
				ids = new ArrayList<Integer>();
				hs.put(layername, ids);
			}
			ids.add(layerIds.get(i));
		}

		Iterator<String> keys = hs.keySet().iterator();
		while(keys.hasNext()){
			String layername=keys.next();
			List<Integer> ids=hs.get(layername);
			
			String where="";
			// Each layer expression whose layerid is one of this table's ids is OR-ed in and the
			// result is wrapped in parentheses. For example, ids 3 and 5 with expressions "d>100"
			// for 3 and "d<50" for 5 give "(d>100 or d<50)".
			for (int k = 0; k < expressions.size(); ++k) {
				boolean bfind=false;
				for (int j = 0; j < ids.size(); ++j) {
					if (ids.get(j) != expressions.get(k).layerid) {
						continue;
					}

					bfind=true;
					break;
				}
				if(bfind){
					if(where.length()==0){
						where=expressions.get(k).expression;
					}else{
						where+=" or "+expressions.get(k).expression;
					}
				}
			}
			if(where.length()>0){
				where="("+where+")";
			}
			String dnoexp="";
			boolean containsDno = false;
			// Adds the sub-layers' dno values with AND. A single dno gives "dno =10"; several give
			// "dno in (10,12)". With the example above the full filter becomes "(d>100 or d<50)
			// and dno in (10,12)".
			for (int j = 0; j < ids.size(); j++) {
				if(hsDno.containsKey(ids.get(j))){
					containsDno=true;
					int dno = hsDno.get(ids.get(j));
					if(dnoexp.length()>0){
						dnoexp+=",";
					}
					dnoexp+=dno;
				}
			}
			
			if(containsDno){
				if(where.length()>0)
					where+=" and ";
				if(dnoexp.contains(",")){
					where+="dno in ("+dnoexp+")";
				}else{
					where+="dno ="+dnoexp;
				}
			}
			
			// The search intersects searchShape, returns geometry, and reads page 1 with up to
			// 50000 rows per table.
			IFeatureClass f = workspace.getFeatureClass(layername);
			QueryFilter filter = new QueryFilter();
			filter.setGeometry(searchShape);
			filter.setReturnGeometry(true);
			filter.setWhere(where);
			filter.setSpatialRel(1);
			filter.setPageno(1);
			filter.setPagesize(50000);

			List<Feature> features = f.search(filter);
			
			// Rows from a shared table are re-bound to the sub-layer class that matches their own
			// dno. The response builder then reports the sub-layer's id and fields instead of the
			// table's.
			if(containsDno){
				for (int i = 0; i < features.size(); i++) {
					Feature feature =features.get(i);
					int dno = feature.getIntValue("dno");
					feature.setFeatureClass(hsFeatureClass.get(layername+dno));
				}
			}
			result.addAll(features);
		}

		return result;
	}

	@Override
	public IdentifyResponse identify(IdentifyOption opt) throws EcityException{
		// check geometry type
		int geometryType_in = EsriObjectUtil.parseEsriGeometryType(opt.geometryType);
		if (geometryType_in < 1){
			return null;
		}
		// parse geomtry
		if(opt.geometry==null||opt.geometry.length()<1){
			return null;
		}
		Geometry searchShape = Geometry.getInstance(opt.geometry, geometryType_in, opt.sr);
		if (searchShape==null){
			return null;
		}

		List<Integer> layerIds=new ArrayList<Integer>();
		// The layers string sets both the mode and any explicit ids. The layerDefs string becomes
		// per-layer expressions, and the overload above uses both.
		int identifyOption = ServerUtil.parseLayers_identify(opt.layers,layerIds );
		List<LayerExpression> expressions = new ArrayList<LayerExpression>();
		ServerUtil.parseLayerDefs(opt.layerDefs, expressions );
		
		List<Feature> results=identify ( identifyOption, layerIds,searchShape, expressions);

		IdentifyResponse _result = new IdentifyResponse();
		if(results==null)
			return _result;
		
		for (int i = 0; i < results.size(); i++) {
			Feature f =results.get(i);
			IFeatureClass fclass = f.getFeatureClass();
			String layername = fclass.getName();
			List<DbMetaField>  fields = fclass.getFields();
			int geometrytype = fclass.getGeometryType();

			IdentifyResponse.ResultInfo res= new IdentifyResponse.ResultInfo();
			// Plain geometry classes take their layer id from the meta manager by class name.
			// Other classes, such as net sub-layers, take it from their own meta.
			if(fclass.getFeatureClassType()=="EnumFeatureClassTypeGeom")
				res.layerId= workspace.getMetaManager().getDbMeta(fclass.getName()).getLayerid();
			else
				res.layerId= fclass.getMeta().getLayerid();
			res.layerName=layername;
			// The display field is the first visible field, and its value (empty when null)
			// becomes the result value. With no visible field, both stay unset.
			for (int ix = 0; ix < fields.size(); ix++) {
				if(fields.get(ix).getVisible()>0){
					res.displayFieldName=fields.get(ix).getName();
					res.value=f.getStringValue( res.displayFieldName )==null?"":f.getStringValue( res.displayFieldName );
					break;
				}
			}
			for (int j = 0; j < fields.size(); j++) {
				// Returns every visible field, plus gid even when gid is hidden, with null values
				// sent as empty strings.
				if(fields.get(j).getVisible()>0 ||"gid".equalsIgnoreCase(fields.get(j).getName())){
					String name=fields.get(j).getName();
					String value=f.getStringValue( name )==null?"":f.getStringValue( name );
					AttributeValue attributeValue = new AttributeValue(name, value);
					res.attributes.add(attributeValue);
				}
			}
			if(!opt.returnGeometry){
				res.geometry=null;
				res.geometryType=null;
			}else{
				res.geometryType=EsriObjectUtil.toEsriGeometryTypeResponse(geometrytype);
				res.geometry=f.getGeometry();
			}
			_result.results.add(res);
		}
		return _result;
	}

	private QueryFilter constructQueryFilter(IFeatureClass fclass,String where,int inSR ,boolean returnGeometry,String outFields,String geometry,String geometryType,String objectIds,String orderByFields,int pageno,int pagesize) throws EcityException{
		// Turns the REST-style query parameters into a QueryFilter. A spatial part is added only
		// when geometry text is given, object ids are merged into the where clause, and paging
		// falls back to page 1 of 80000 rows when either paging value is not positive.
		QueryFilter filter = new QueryFilter();
		
		where = where==null?"":where;

		if(geometry!=null&&geometry.length()>0){
			int geometryType_in = EsriObjectUtil.parseEsriGeometryType(geometryType);
			Geometry searchShape = Geometry.getInstance(geometry, geometryType_in, inSR);
			filter.setGeometry(searchShape);
			filter.setSpatialRel(1);
		}
		filter.setReturnGeometry(returnGeometry);
		// Object ids are checked with ServerUtil before being pasted into SQL. For example, where
		// "a=1", ids "3,4" and OID field gid give "a=1 and gid in (3,4)".
		if(objectIds==null||objectIds.isEmpty()){
		}else{
			ServerUtil.checkObjectIds(objectIds);
			if (where.isEmpty()) {
				where = fclass.getOIDField() + " in (" + objectIds +")";
			} else {
				where += " and " + fclass.getOIDField() + " in (" + objectIds + ")";
			}
		}
		// An empty where is not set on the filter, so the filter keeps whatever default it has.
		if(!where.isEmpty())
			filter.setWhere(where);
		if(orderByFields!=null&&!orderByFields.isEmpty()){
			filter.setOrderField(orderByFields);
		}
		filter.setOutFields(outFields);
		if(pageno>0&&pagesize>0){
			filter.setPageno(pageno);
			filter.setPagesize(pagesize);
		}else{
			filter.setPageno(1);
			filter.setPagesize(80000);
		}
		return filter;
	}
	
	private QueryResponse statisticByDbs(IFeatureClass fclass, DbMetaNetFeature meta, QueryFilter filter,
			QueryOption opt) throws EcityException {
		QueryResponse queryRet = new QueryResponse();
		queryRet.layername = fclass.getName();
		IECityDb objDb;
		objDb = this.workspace.getDb();

		// The filter is turned back into SQL text by the feature class. For a net sub-layer, dno
		// is added so that only that sub-layer's rows in the shared table are counted.
		String where = fclass.getWhereByFilter(filter);

		if (meta != null) {
			if (where.isEmpty()) {
				where = "dno=" + meta.getDno();
			} else {
				where += " and dno=" + meta.getDno();
			}
		}

		String groupByFieldsForStatistics = opt.groupByFieldsForStatistics == null ? "" : opt.groupByFieldsForStatistics;
		String outStatistics = opt.outStatistics;

		if (groupByFieldsForStatistics.equalsIgnoreCase("null")){
			groupByFieldsForStatistics = "";
		}
		List<String> lstatisticType = new ArrayList<String>();
		List<String> lonStatisticField = new ArrayList<String>();
		List<String> loutStatisticFieldName = new ArrayList<String>();
		// The text is flattened instead of parsed as JSON. For example,
		// [{"statisticType":"sum","onStatisticField":"len","outStatisticFieldName":"total"}]
		// becomes statisticType:sum;onStatisticField:len;outStatisticFieldName:total, and entries
		// are separated by #.
		outStatistics = outStatistics.trim()
				.replace("},{", "#")
				.replace("[", "")
				.replace("]", "")
				.replace("{", "")
				.replace("}", "")
				.replace("\"", "")
				.replace(",", ";");
		String[] arrS = outStatistics.split("#");
		for (int i = 0; i < arrS.length; i++) {
			String[] arrE = arrS[i].split(";");
			for (int j = 0; j < arrE.length; j++) {
				// Parts shorter than 5 characters are ignored. A key that is present without a
				// value after the colon throws, and keys are matched with contains, so the key
				// text only has to include the expected name.
				if (arrE[j].length() >= 5) // at least fileld:statisticType
				{
					String[] arrD = arrE[j].split(":");
					if (arrD[0].contains("statisticType")) {
						if (arrD.length < 2) {
							throw new EcityException("please input statistic type");
						}
						lstatisticType.add(arrD[1]);
					} else if (arrD[0].contains("onStatisticField")) {
						if (arrD.length < 2) {
							throw new EcityException("please input statistic field");
						}
						lonStatisticField.add(arrD[1]);
					} else if (arrD[0].contains("outStatisticFieldName")) {
						if (arrD.length < 2) {
							throw new EcityException("please input statistic field display name");
						}
						loutStatisticFieldName.add(arrD[1]) ;
					}
				}
			}
			// count可不给统计字段, 未给输出名时取统计类型, 使三个列表按条目对齐
			while (lonStatisticField.size() < lstatisticType.size()) lonStatisticField.add("");
			while (loutStatisticFieldName.size() < lstatisticType.size()) loutStatisticFieldName.add(lstatisticType.get(loutStatisticFieldName.size()));
		}
		// Each statistic is declared as a double field named by its output name, with the same
		// text used as alias.
		for (int i = 0; i < lstatisticType.size(); i++) {
			QueryResponse.FieldAliasesInfo alias = new QueryResponse.FieldAliasesInfo();	
			FieldInfo field = new FieldInfo();
			alias.fieldname=loutStatisticFieldName.get(i);
			alias.aliasname= loutStatisticFieldName.get(i);
			field.alias=loutStatisticFieldName.get(i);
			field.name=loutStatisticFieldName.get(i);
			field.type=EsriFieldType.ESRI_FIELD_TYPE_DOUBLE;
			queryRet.fieldAliases.add(alias);
			queryRet.fields.add(field);
		}

		String strGroupField = groupByFieldsForStatistics;
		int statfun = 1;
		List<Double> listStatFunValue = new ArrayList<Double>();
		// A group spec of the form field,v1:v2:... switches to range mode. For example,
		// "diam,100:200:300:400" gives group field diam and values [100,200,300,400], which are
		// read as the pairs 100–200 and 300–400. The group field must exist on the class.
		if (!groupByFieldsForStatistics.isEmpty()) {
			String[] arrGroup = groupByFieldsForStatistics.split(",");
			if (arrGroup.length > 1) {
				strGroupField = arrGroup[0];
				statfun = 2;

				String[] arrGroup1 = arrGroup[1].split(":");
				for (int i = 0; i < arrGroup1.length; i++) {
					listStatFunValue.add(Double.valueOf(arrGroup1[i]));
				}
			}
			if (!fclass.containsField(strGroupField.trim()))
				throw new EcityException(strGroupField + " is not a field of " + fclass.getName());
		}
		try {

			String strSql = "";
			String strField = "";
			String strExp = "1=1";
			String tablename = fclass.getName();
			DataTable dt = null;
			if (!where.isEmpty()) {
				strExp = strExp + " and " + where;
			}

			// Count needs no field and becomes count(1). Every other type must pass
			// ServerUtil.isStatisticType and name an existing field. Each term is given its output
			// name in double quotes, and terms are joined with commas.
			for (int i = 0; i < lstatisticType.size(); i++) {

				// 统计类型取固定的几种, 统计字段须是图层的字段, 输出名加双引号(引号在解析时已去掉)
				if (lstatisticType.get(i).equalsIgnoreCase("count")) {
					strField += "count(1) \"" + loutStatisticFieldName.get(i).trim() + "\"";
				} else {
					if (!ServerUtil.isStatisticType(lstatisticType.get(i)) || !fclass.containsField(lonStatisticField.get(i).trim()))
						throw new EcityException("unknown statistic " + lstatisticType.get(i) + "(" + lonStatisticField.get(i) + ")");
					strField += lstatisticType.get(i) + "(" + lonStatisticField.get(i) + ") \""
							+ loutStatisticFieldName.get(i).trim() + "\"";
				}
				if (i < lstatisticType.size() - 1) {
					strField += ",";
				}
			}
			// 无分组字段时投影
			if (groupByFieldsForStatistics.isEmpty()) {
				strSql = "select " + strField + " from " + tablename +" t1 where " + strExp ;
			} else if (statfun == 2) // 按照数值区间设置选择
			{
				// Range mode first reads the table's max and min under the same filter, so that it
				// can add ranges for values outside the requested pairs.
				strSql = "select max(" + strGroupField + ") max,min(" + strGroupField + ") min" + " from " + tablename +" t1 where " + strExp ;
				dt = objDb.executeSql(strSql);
				double max = dt.getRows().get(0).getDouble(0);
				double min = dt.getRows().get(0).getDouble(1);
				// 如果区间未覆盖图层的最大值和最小值，则加上
				if (listStatFunValue.get(0) > min) {
					listStatFunValue.add(0, listStatFunValue.get(0));
					listStatFunValue.add(0, min);
				}
				if (listStatFunValue.get(listStatFunValue.size() - 1) < max) {
					listStatFunValue.add(listStatFunValue.get(listStatFunValue.size() - 1));
					listStatFunValue.add(max);
				}
				// The first pair is widened by 0.0001 on both ends. Later pairs start 0.0001 above
				// their lower value and end 0.0002 above their upper value, so 100–200 is queried
				// as diam > 100.0001 and diam < 200.0002.
				for (int i = 0; i < listStatFunValue.size() - 1; i += 2) {
					double sValue = listStatFunValue.get(i);
					double eValue = listStatFunValue.get(i + 1);

					if(i==0){
						sValue=sValue-0.0001;
						eValue=eValue+0.0001;
					}else{
						sValue=sValue+0.0001;
						eValue=eValue+0.0002;
					}
					String tExp = strExp + " and " + strGroupField + " > " + sValue + " and " + strGroupField + " < " + eValue ;
					String tSql = "select " + strField + " from " + tablename +" t1 where " + tExp ;
					
					dt = objDb.executeSql(tSql);

					FeatureInfo fInfo = new FeatureInfo();
					// Each range row starts with an attribute named after the group field whose
					// value is the unwidened range label, such as "100.0-200.0". The aggregate
					// columns follow with lower-cased names.
					AttributeValue attributeValue = new AttributeValue(strGroupField, listStatFunValue.get(i) + "-" +listStatFunValue.get(i+1));
					fInfo.attributes.add(attributeValue);
					
					for (int m = 0; m < dt.getRows().size(); m++) {
						for (int k = 0; k < dt.getColumns().size(); k++) {
							String name = dt.getColumns().get(k).getColumnName();
							String value="";
							try{
							value = dt.getRows().get(m).getString(name);
							value = value == null ? "" : value;
							attributeValue = new AttributeValue(name.toLowerCase(), value);
							fInfo.attributes.add(attributeValue);
							}catch(EcityException e){							
								throw e;
							}
						}
						queryRet.features.add(fInfo);
					}
				}
			} else {// 分组统计时
				// Grouped mode selects the group field before the aggregates, then groups and
				// orders by that field, so one feature is returned per distinct value in ascending
				// order.
				strSql = strGroupField + "," + strField ;
				strSql = "select " + strSql + " from " + tablename +" t1 where " + strExp + " group by " + strGroupField + " order by " + strGroupField ;
			}
			// The plain and grouped modes share this loop: one FeatureInfo per result row, with
			// column names lower-cased and nulls sent as empty strings.
			if (statfun == 1) {
				dt = objDb.executeSql(strSql);
				for (int m = 0; m < dt.getRows().size(); m++) {
					FeatureInfo fInfo = new FeatureInfo();
					for (int k = 0; k < dt.getColumns().size(); k++) {
						String name = dt.getColumns().get(k).getColumnName();
						String value="";
						try{
						value = dt.getRows().get(m).getString(name);
						value = value == null ? "" : value;
						AttributeValue attributeValue = new AttributeValue(name.toLowerCase(), value);
						fInfo.attributes.add(attributeValue);
						}catch(EcityException e){							
							throw e;
						}
					}
					queryRet.features.add(fInfo);
				}
			}
			return queryRet;
		} catch (Exception e) {
			// Any failure, including the checks above, is rethrown as an EcityException that keeps
			// only the message.
			throw new EcityException(e.getMessage());
		}
	}
	private QueryResponse constructQueryResponse(IFeatureClass featureClass,String outFields,boolean returnGeometry,List<Feature> features) throws EcityException{
		// Builds a query response from features that have already been searched. It declares the
		// output fields first and then fills each feature's attributes in that same field order.
		QueryResponse queryRet = new QueryResponse();
		queryRet.layername =featureClass.getName();
		queryRet.displayFieldName=featureClass.getFields().get(0).getAlias();
		queryRet.geometryType=EsriObjectUtil.toEsriGeometryTypeResponse(featureClass.getGeometryType());
		queryRet.spatialReference=SpatialReference.getInstance(featureClass.getSrid());
		outFields=outFields==null?"*":outFields;
		// Null outFields is treated as "*". Named fields are compared case-insensitively, after
		// lower-casing.
		boolean bAll = outFields.equalsIgnoreCase("*");
		String[] arrOutField = outFields.toLowerCase().split(",");

		List<DbMetaField> fields = featureClass.getFields();

		// Under "*", every visible field except the shape field is returned, in class order.
		if(bAll){
			for (int j = 0; j < fields.size(); j++) {
				DbMetaField fd=fields.get(j);
				String name=fd.getName().toLowerCase();
				if(fd.getVisible()>0&&! name.equalsIgnoreCase(featureClass.getShapeField())){
					QueryResponse.FieldAliasesInfo alias = new QueryResponse.FieldAliasesInfo();	
					FieldInfo field = new FieldInfo();
					alias.fieldname=fd.getName();
					alias.aliasname=fd.getAlias();
					field.alias=fd.getAlias();
					field.name=fd.getName();
					field.type=fd.getEsriFieldType();
					field.length=64;
					queryRet.fieldAliases.add(alias);
					queryRet.fields.add(field);
				}
			}
		}else{
			// Named fields follow the order of the request. Names that are not a visible,
			// non-shape field are dropped without error, and a name listed twice is declared
			// twice.
			for (int i = 0; i < arrOutField.length; i++) {
				for (int j = 0; j < fields.size(); j++) {
					DbMetaField fd=fields.get(j);
					String name=fd.getName().toLowerCase();
					if(fd.getVisible()>0&&name.equalsIgnoreCase(arrOutField[i])&&! name.equalsIgnoreCase(featureClass.getShapeField())){
						QueryResponse.FieldAliasesInfo alias = new QueryResponse.FieldAliasesInfo();	
						FieldInfo field = new FieldInfo();
						alias.fieldname=fd.getName();
						alias.aliasname=fd.getAlias();
						field.alias=fd.getAlias();
						field.name=fd.getName();
						field.type=fd.getEsriFieldType();
						field.length=64;
						queryRet.fieldAliases.add(alias);
						queryRet.fields.add(field);
						break;
					}
				}
			}
		}
		
		for (int i = 0; i < features.size(); i++) {
			Feature f = features.get(i);
			FeatureInfo fInfo = new FeatureInfo();
			if(returnGeometry)
				fInfo.geometry=f.getGeometry();
			
			// Values are read by the declared field names, so the attributes always line up with
			// queryRet.fields. A null value becomes an empty string.
			for (int k = 0; k < queryRet.fields.size(); k++) {
				String name=queryRet.fields.get(k).name;
				String value=f.getStringValue( name);
				value=value==null?"":value;
				AttributeValue attributeValue = new AttributeValue(name, value);
				fInfo.attributes.add(attributeValue);
			}
			queryRet.features.add(fInfo);
		}
		return queryRet;
	}
	
	@Override
	public QueryResponse query(QueryOption opt) throws EcityException {
		// The query has three modes: count only, statistics when outStatistics is non-empty, or a
		// normal feature search. Count only takes priority over the other two.
		QueryResponse result = new QueryResponse();

		int layerId = opt.layerId;
		IFeatureClass fclass = workspace.getFeatureClass(layerId);

		QueryFilter filter = constructQueryFilter(fclass,opt.where,opt.inSR,opt.returnGeometry,opt.outFields,opt.geometry,opt.geometryType,opt.objectIds,opt.orderByFields,opt.pageno,opt.pagesize);
		
		if (opt.returnCountOnly) { // if only need count of the features
			result.count = fclass.getFeatureCount(filter);
		} else if (opt.outStatistics != null && !opt.outStatistics.isEmpty()) {
			// if dbs, get specific class
			DbMetaNetFeature meta = workspace.getMetaManager().getNetFeatureMeta(layerId);
			result = statisticByDbs(fclass, meta, filter, opt);
		} else {
			List<Feature> features = fclass.search(filter);
			result = constructQueryResponse(fclass,opt.outFields,opt.returnGeometry,features);
		}
		return result;
	}

	@Override
	public FindResponse query(ListQueryOption opt) throws EcityException {
		// Runs one search per entry of listLayerId. The where, outFields and orderBy lists are
		// read at the same index, so each must be at least as long as the id list. Every search
		// shares the geometry, spatial reference and object ids of the request.
		FindResponse queryRet = new FindResponse();
		for (int i = 0; i < opt.listLayerId.size(); i++) {
			int layerId = opt.listLayerId.get(i);
			String orderByFields= opt.listOrderByFields.get(i);
			String outFields=opt.listOutFields.get(i)==null?"*":opt.listOutFields.get(i);
			IFeatureClass featureClass = workspace.getFeatureClass(layerId);
			// Each layer returns page 1 with opt.max rows, or 500 rows when max is not positive.
			QueryFilter filter = constructQueryFilter(featureClass,opt.listWhere.get(i),opt.inSR,opt.returnGeometry,outFields,opt.geometry,opt.geometryType,opt.objectIds,orderByFields,1,opt.max>0?opt.max:500);
			List<Feature> features = featureClass.search(filter);
			
			boolean bAll = outFields.equalsIgnoreCase("*");
			String[] arrOutField = outFields.split(",");
			List<DbMetaField> fds =featureClass.getFields();
			for (int j = 0; j < features.size(); j++) {
				Feature f = features.get(j);
				FindResponse.ResultInfo res = new FindResponse.ResultInfo();
				res.layerId=layerId;
				res.layerName=featureClass.getName();
				
				if (opt.returnGeometry) {
					res.geometryType=EsriObjectUtil.toEsriGeometryTypeResponse(featureClass.getGeometryType());
					res.geometry=f.getGeometry();
				}
				
				// "*" returns every visible field. A field list is used as given: each name is
				// read from the feature without checking visibility or existence, and null values
				// become empty strings.
				if(bAll){
					for (int k = 0; k < fds.size(); k++) {
						if(fds.get(k).getVisible()>0){
							String name=fds.get(k).getName();
							Object obj = f.getObjectValue( name );
							String value=obj==null?"":obj.toString();
							AttributeValue attributeValue = new AttributeValue(name, value);
							res.attributes.add(attributeValue);
						}
					}
				}else{
					for (int k = 0; k < arrOutField.length; k++) {
						String name=arrOutField[k];
						Object obj = f.getObjectValue( name );
						String value=obj==null?"":obj.toString();
						AttributeValue attributeValue = new AttributeValue(name, value);
						res.attributes.add(attributeValue);
					}
				}
				
				queryRet.results.add(res);
			}
		}
		
		
		return queryRet;
	}

	@Override
	public List<Integer> queryIds(QueryOption opt) throws EcityException {
		int layerId = opt.layerId;
		
		IFeatureClass fclass = workspace.getFeatureClass(layerId);
		// Geometry is never returned because only ids are needed. The filter is otherwise built
		// the same way as for query.
		QueryFilter filter = constructQueryFilter(fclass,opt.where,opt.inSR,false,opt.outFields,opt.geometry,opt.geometryType,opt.objectIds,opt.orderByFields,opt.pageno,opt.pagesize);
		
		return fclass.queryIds(filter);
	}

	@Override
	public FindResponse locDataQuery(LocDataQueryOption opt) throws EcityException{
		// Builds a place-name search over up to five layer kinds picked by metadata code, and
		// hands it to the list query as four parallel lists.
		List<Integer> listLayerId = new ArrayList<Integer>();
		List<String> listWhere = new ArrayList<String>();
		List<String> listOutFields = new ArrayList<String>();
		List<String> listOrderByFields = new ArrayList<String>();
		if(opt.layerCode==null||opt.layerCode.isEmpty())
		{
			// The default list leaves out SHEET, so sheet layers are searched only when the caller
			// names them.
			opt.layerCode="ROADLINE,LOCLIB,LOCREG,MARKER";
		}
		String[] arrCode = opt.layerCode.trim().split(",");
		
		// With no text the pattern becomes '%%%', which matches every non-null name.
		if(opt.text==null){
			opt.text="%";
		}
		// 转义单引号
		String text = opt.text.replace("'", "''");
		
		DbMetaSet dbMetaSet = getDbMetadata();
		List<DbMetaInfo> listMt = dbMetaSet.getListDbMetaInfo();
		for (int i = 0; i < listMt.size(); i++) {
			
			for (int j = 0; j < arrCode.length; j++) {
				// Each matching code contributes one entry to each of the four lists, with a
				// per-kind name column for the like filter, gid plus that column for output, and
				// the same column for sort order. The lists must keep equal lengths because query
				// reads them by index.
				if (listMt.get(i).getCode().equalsIgnoreCase(arrCode[j])) {

					listLayerId.add(listMt.get(i).getLayerid());
					if (listMt.get(i).getCode().equalsIgnoreCase("ROADLINE")) {
						listWhere.add("ROAD_NAME like '%" + text + "%'");
						listOutFields.add("gid,ROAD_NAME");
						listOrderByFields.add("ROAD_NAME");
					} else if (listMt.get(i).getCode().equalsIgnoreCase("LOCLIB")) {
						listWhere.add("LOC_NAME like '%" + text + "%'");
						listOutFields.add("gid,LOC_NAME");
						listOrderByFields.add("LOC_NAME");

					} else if (listMt.get(i).getCode().equalsIgnoreCase("LOCREG")) {
						listWhere.add("LOC_FIRST like '%" + text + "%'");
						listOutFields.add("gid,LOC_FIRST");
						listOrderByFields.add("LOC_FIRST");

					} else if (listMt.get(i).getCode().equalsIgnoreCase("SHEET")) {
						listWhere.add("图幅名称 like '%" + text + "%'");
						listOutFields.add("gid,图幅名称");
						listOrderByFields.add("图幅名称");

					} else if (listMt.get(i).getCode().equalsIgnoreCase("MARKER")) {
						listWhere.add("NAME like '%" + text + "%'");
						listOutFields.add("gid,NAME");
						listOrderByFields.add("NAME");
					}
				}
			}

		}
		
		ListQueryOption opt1 = new ListQueryOption();
		opt1.listLayerId=listLayerId;
		opt1.listWhere=listWhere;
		opt1.listOutFields=listOutFields;
		opt1.listOrderByFields=listOrderByFields;
		// Empty geometry means constructQueryFilter adds no spatial part. Geometry is always
		// returned so that the client can locate each match.
		opt1.geometry="";
		opt1.geometryType="";
		opt1.inSR=0;
		opt1.returnGeometry=true;
		opt1.max = opt.max;

		return query(opt1);
	}

	@Override
	public IdentifyResponse aLongLineQuery(AlongLineQueryOption opt) throws EcityException {
		// Delegates to AlongLineQuery, which works from a start feature and an end feature given
		// by layer id and object id.
		AlongLineQuery query = new AlongLineQuery(this.workspace);
		return query.query(opt.startLayerId, opt.startObjectId, opt.endLayerId, opt.endObjectId);
	}

	@Override
	public AccidentResponse accident(AccidentOption opt) {
		AccidentAnaly analy = new AccidentAnaly(this.workspace);
		return analy.accidentSearch(opt);
	}

	@Override
	public AttachmentEditResponse addAttachment(AttachmentOption option) throws EcityException {
		// Attachment calls open a manager for the layer, working directory and virtual directory
		// on each request and forward the option to it.
		return workspace.getAttachmentManager(option.layerId, option.workDir, option.virtualDirectory).addAttachment(option);
	}

	@Override
	public applyEditsResponse addPointOnLine(int layerId, String point,int lineLayerId,int lineId) throws EcityException{
		// Adds a point feature parsed from JSON and snaps it onto an existing line. Any failure is
		// reported in the single result entry instead of being thrown.
		applyEditsResponse response = new applyEditsResponse();
		int objectid=0;
		applyEditsResponse.ResultInfo resultInfo = new applyEditsResponse.ResultInfo();
		try {
			JSONObject jsonObj = new JSONObject(point);
			IFeatureClass featureClass = workspace.getFeatureClass(layerId);
			String geo = jsonObj.getString("geometry");
			String attributes = jsonObj.getString("attributes");

			Geometry geometry = null;
			if (geo != null && geo.length() > 0) {
				// A geometry type of 0 lets Geometry.getInstance detect the type from the text. A
				// missing geometry key throws JSONException, which is caught below.
				geometry = Geometry.getInstance(geo, 0);// 自动判断
			}
			List<AttributeValue> attValue = ServerUtil.parseAttributeValue(attributes);
			Feature feature = constructFeature(featureClass, attValue, geometry);
			
			DbMetaNetFeature meta = workspace.getMetaManager().getNetFeatureMeta(layerId);
			INetManager netManager = workspace.getNetManager(meta.getNetName());
			// The net manager is looked up from the point layer, while the line is addressed by
			// its own layer's dno and object id.
			int lineDno=workspace.getMetaManager(). getNetFeatureMeta(lineLayerId).getDno();
			objectid = (int) netManager.appendPointOnLine(meta.getDno(), feature, lineDno, lineId);

			resultInfo.layerId = layerId;
			// Success means the net manager returned a positive object id. On failure objectid
			// stays 0 and the error message is recorded.
			resultInfo.success = objectid>0;
		} catch (Exception e) {
			resultInfo.error = new applyEditsResponse.error();
			resultInfo.error.description = e.getMessage();
			resultInfo.success = false;
		}
		resultInfo.layerId = layerId;
		resultInfo.objectId=objectid;
		
		response.addResults.add(resultInfo);
		
		return response;
	}

	@Override
	public void updateAtt(String attributes ,int layerId,int objectId) throws EcityException{
		// Updates attributes only. Passing null geometry to setFeatureValue keeps the stored
		// shape, and system fields such as dno or stnod are not overwritten.
		IFeatureClass featureClass = workspace.getFeatureClass(layerId);
			
		List<AttributeValue> attValue = ServerUtil.parseAttributeValue(attributes);
		Feature feature = featureClass.getFeature(objectId, false);
		setFeatureValue(feature, attValue, null);
		featureClass.updateAtt(objectId, feature);
	}
	
	@Override
	public void move(String geometrys,int layerId,int objectId,int movePointMode) throws EcityException {
		IFeatureClass featureClass = workspace.getFeatureClass(layerId);
		Geometry geometry = null;
		if (geometrys != null && geometrys.length() > 0) {
			geometry = Geometry.getInstance(geometrys, 0);// 自动判断
			DbMetaNetFeature meta = workspace.getMetaManager().getNetFeatureMeta(layerId);
			// A fresh feature serves only to carry the new geometry to the net manager. The object
			// is identified by objectId.
			Feature feature = featureClass.createFeature();
			feature.setGeometry(geometry);
			
			INetManager netManager = workspace.getNetManager(meta.getNetName());
			
			if (meta.getGeo_type() == 1) {
				netManager.movePoint(meta.getDno(), objectId, feature,movePointMode);
			} else if (meta.getGeo_type() == 0) {
				netManager.moveLine(meta.getDno(), objectId, feature);
			}
			
		}else{
			throw new EcityException("geometry is null");
		}
	}

	@Override
	public applyEditsResponse delete(int layerId,String objectIds,int deleteLineMode) throws EcityException{
		applyEditsResponse response = new applyEditsResponse();
		// Spaces are removed before splitting, so "3, 4" gives ids 3 and 4. A non-numeric id
		// throws NumberFormatException out of the method and stops the remaining deletes.
		objectIds=objectIds.replace(" ", "");
		
		String[] ids = objectIds.split(",");
		for (int i = 0; i < ids.length; i++) {
			
			int objectid = Integer.valueOf(ids[i]);
			applyEditsResponse.ResultInfo resultInfo = new applyEditsResponse.ResultInfo();
			resultInfo.objectId = objectid;
			resultInfo.layerId= layerId;
			resultInfo.success=false;
			// Each id gets its own result entry. Ids of 0 or less are rejected without touching
			// data, and a failing delete records its message while the loop moves on to the next
			// id.
			if (objectid > 0) {
					try {
						DbMetaNetFeature meta = workspace.getMetaManager().getNetFeatureMeta(layerId);
						INetManager netManager = workspace.getNetManager(meta.getNetName());
						// Geo type 1 deletes a point, and geo type 0 deletes a line with the
						// caller's deleteLineMode. Any other geo type deletes nothing but is still
						// reported as success.
						if (meta.getGeo_type() == 1) {
							netManager.deletePoint(meta.getDno(), objectid);
						} else if (meta.getGeo_type() == 0) {
							netManager.deleteLine(meta.getDno(), objectid,deleteLineMode);
						}
						resultInfo.success=true;
					} catch (Exception e) {
						resultInfo.error = new applyEditsResponse.error();
						resultInfo.error.description = e.getMessage();
					}
			}
			else
			{
				resultInfo.error = new applyEditsResponse.error();
				resultInfo.error.description = "objectid is 0";
			}
			response.deleteResults.add(resultInfo);
		}
		return response;
	}
	
	@Override
	public applyEditsResponse deleteBySelectRows(String layerIds,String geometrys,String where) throws EcityException{
		// Selects object ids on each listed layer by an optional geometry and where clause, then
		// deletes each id through that layer's net manager, always using line mode 0, with one
		// result entry per id.
		applyEditsResponse response = new applyEditsResponse();
		
		Geometry geometry = null;
		if (geometrys != null && geometrys.length() > 0) {
			geometry = Geometry.getInstance(geometrys, 0);// 自动判断
			
		}
		String[] arrLayer = layerIds.split(",");
		for (int i = 0; i < arrLayer.length; i++) {
			int layerId=Integer.valueOf(arrLayer[i]);
			QueryFilter filter=new QueryFilter();
			// A null geometry or null where is passed to the filter unchanged, and queryIds
			// decides what an unrestricted filter selects.
			filter.setGeometry(geometry);
			filter.setWhere(where);
			
			IFeatureClass featureClass = workspace.getFeatureClass(layerId);
			List<Integer> ids= featureClass.queryIds(filter);
			for (int j = 0; j < ids.size(); j++) {
				applyEditsResponse.ResultInfo resultInfo = new applyEditsResponse.ResultInfo();
				
				int objectid = ids.get(j);
				resultInfo.layerId=layerId;
				resultInfo.objectId = objectid;
				resultInfo.success=false;
				if (objectid > 0) {
					try {
						DbMetaNetFeature meta = workspace.getMetaManager().getNetFeatureMeta(layerId);
						INetManager netManager = workspace.getNetManager(meta.getNetName());
						if (meta.getGeo_type() == 1) {
							netManager.deletePoint(meta.getDno(), objectid);
						} else if (meta.getGeo_type() == 0) {
							netManager.deleteLine(meta.getDno(), objectid,0);
						}
						resultInfo.layerId=layerId;
						resultInfo.success=true;
					} catch (Exception e) {
						resultInfo.error = new applyEditsResponse.error();
						resultInfo.error.description = e.getMessage();
					}
				}
				else
				{
					resultInfo.error = new applyEditsResponse.error();
					resultInfo.error.description = "objectid is 0";
				}
				response.deleteResults.add(resultInfo);
			}
		}
		return response;
	}
	
	
	
	@Override
	public void mergePoint(int fromlayerId, int fromobjectId, int tolayerId, int toobjectId) throws EcityException {
		DbMetaNetFeature meta1 = workspace.getMetaManager().getNetFeatureMeta(fromlayerId);
		DbMetaNetFeature meta2 = workspace.getMetaManager().getNetFeatureMeta(tolayerId);

		// Both points must belong to the same net, because a single net manager performs the
		// merge.
		if (!meta1.getNetName().equals(meta2.getNetName())) {
			throw new EcityException("合并的两个点不属于同一个网!");
		}

		INetManager netManager = workspace.getNetManager(meta1.getNetName());
		// When the target layer is a line (geo type 0), the point is moved onto that line;
		// otherwise it is merged into the target point.
		if (meta2.getGeo_type() == 0) {
			netManager.movePointToLine(meta1.getDno(), fromobjectId, meta2.getDno(), toobjectId);
		} else {
			netManager.mergePointToPoint(meta1.getDno(), fromobjectId, meta2.getDno(), toobjectId);
		}
	}
	
	@Override
	public void updatePointType(int layerId, String objectIds, String where,String geometrys,int dno) throws EcityException {
		// Changes the dno of the matching points, which moves them to another sub-layer of the
		// same net. The net manager applies the change to every row the filter selects.
		Geometry geometry = null;
		if (geometrys != null && geometrys.length() > 0) {
			geometry = Geometry.getInstance(geometrys, 0);// 自动判断
			
		}
		IFeatureClass featureClass = workspace.getFeatureClass(layerId);
		DbMetaNetFeature meta = workspace.getMetaManager().getNetFeatureMeta(layerId);

		INetManager netManager = workspace.getNetManager(meta.getNetName());
		
		QueryFilter filter=new QueryFilter();
		// Object ids are used only when no where clause is given. A non-empty where wins and the
		// ids are ignored.
		if (objectIds!=null &&!objectIds.isEmpty() &&(where == null || where.isEmpty())) {
			ServerUtil.checkObjectIds(objectIds);
			where = featureClass.getOIDField() + " in ("+objectIds+")";
		}
		filter.setWhere(where);
		filter.setGeometry(geometry);
		netManager.updatePointDnoByFilter(meta.getDno(), dno, filter);
	}
	

	@Override
	public void replaceAtt(int layerId, String objectIds, String where,String geometrys,String fields,String values) throws EcityException {
		// Writes the same set of column values to every net feature that matches the filter.
		Geometry geometry = null;
		if (geometrys != null && geometrys.length() > 0) {
			geometry = Geometry.getInstance(geometrys, 0);// 自动判断
			
		}
		IFeatureClass featureClass = workspace.getFeatureClass(layerId);
		DbMetaNetFeature meta = workspace.getMetaManager().getNetFeatureMeta(layerId);
		
		INetManager netManager = workspace.getNetManager(meta.getNetName());
		
		QueryFilter filter=new QueryFilter();
		if (objectIds!=null &&!objectIds.isEmpty() &&(where == null || where.isEmpty())) {
			ServerUtil.checkObjectIds(objectIds);
			where = featureClass.getOIDField() + " in ("+objectIds+")";
		}
		filter.setWhere(where);
		filter.setGeometry(geometry);
		
		List<String> columns = new ArrayList<String>();
		List<Object> listValue = new ArrayList<Object>();
		
		// Fields and values are split on commas and paired by position. For example, fields "a,b"
		// and values "1,x" set a=1 and b=x, and a value that itself contains a comma is split into
		// two.
		String[] arrField = fields.split(",");
		for (int i = 0; i < arrField.length; i++) {
			columns.add(arrField[i]);
		}
		String[] arrValue = values.split(",");
		for (int i = 0; i < arrValue.length; i++) {
			listValue.add(arrValue[i]);
		}
		
		netManager.updatePartAttByFilter(meta.getDno(), columns,listValue, filter);
	}
	
	@Override
	public applyEditsResponse applyEditsOfLayer(applyEditsOption opt) throws EcityException{
		// Runs the adds, then the updates, then the deletes, each only when its text is non-empty.
		// Each step's result list replaces the matching list on the response, and no edit session
		// spans the three steps.
		applyEditsResponse response = new applyEditsResponse();

		String adds = opt.adds;
		String updates = opt.updates;
		String deletes = opt.deletes;
		if (adds != null && adds.length() > 0) {
			response.addResults= addFeatures(opt.layerId,adds).addResults;
		}

		if (updates != null && updates.length() > 0) {
			response.updateResults = updateFeatures(opt.layerId,updates).updateResults;
		}
		if (deletes != null && deletes.length() > 0) {
			response.deleteResults = deleteFeatures(opt.layerId,deletes).deleteResults ;
		}
		return response;
	}

	private applyEditsResponse addFeatures(int inlayerId,String adds) throws EcityException{
		applyEditsResponse response = new applyEditsResponse();
		try {
			// A malformed JSON array fails the whole batch with an exception. Per-feature failures
			// inside addAFeatureByJson become result entries instead.
			JSONArray jsonArr = new JSONArray(adds);
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject jsonObj = jsonArr.getJSONObject(i);
				applyEditsResponse.ResultInfo resultInfo=addAFeatureByJson(inlayerId,jsonObj);
				response.addResults.add(resultInfo);
			}
		}catch(JSONException e){
			throw new EcityException( adds + " is not json String!");
		}
		return response;
	}
	
	private applyEditsResponse.ResultInfo addAFeatureByJson(int inlayerId,JSONObject jsonObj) throws JSONException,EcityException{
		// The layerId inside the JSON object overrides the layer given by the caller. The geometry
		// and attributes keys must be present or a JSONException escapes before any result entry
		// is built.
		int layerId=inlayerId;
		if(jsonObj.has("layerId")){
			layerId = jsonObj.getInt("layerId");
		}
		IFeatureClass featureClass = workspace.getFeatureClass(layerId);
		String geo = jsonObj.getString("geometry");
		String attributes = jsonObj.getString("attributes");

		Geometry geometry = geo.length() > 0 ? Geometry.getInstance(geo, 0) : null;// 自动判断, 为空时下面报"图形信息为空"
		List<AttributeValue> attValue = ServerUtil.parseAttributeValue(attributes);
		int objectid=0;
		applyEditsResponse.ResultInfo resultInfo = new applyEditsResponse.ResultInfo();
		try {
			Feature feature = constructFeature(featureClass, attValue, geometry);
			DbMetaNetFeature meta = workspace.getMetaManager().getNetFeatureMeta(layerId);
			// Layers without net metadata are appended directly to the feature class. Net points
			// go to appendPoint, and net lines go to appendLine with their end nodes.
			if(meta==null){
				objectid = (int) featureClass.append(feature);
			}else{
				INetManager netManager = workspace.getNetManager(meta.getNetName());
				if (meta.getGeo_type() == 1) {
					objectid = (int) netManager.appendPoint(meta.getDno(), feature);
				} else if (meta.getGeo_type() == 0) {
					long stnod = 0;
					long ednod = 0;
					int stdno = -1;	// 图层号从0起
					int eddno = -1;
					// All four end-node keys are read in one try block. A missing or bad key
					// leaves the remaining values at their sentinels, which the check below then
					// rejects.
					try {
						stdno = jsonObj.getInt("stlayerId");
						eddno = jsonObj.getInt("edlayerId");
						stnod = jsonObj.getLong("stnod");
						ednod = jsonObj.getLong("ednod");
					} catch (Exception e) {
					}

					if (stdno < 0 || eddno < 0 || stnod == 0 || ednod == 0) {
						throw new EcityException("paramter:stlayerId,edlayerId,stnod,ednod is 0");
					}
					// The end layers' ids are turned into dno values of the same net before the
					// line is appended.
					DbMetaNetFeature stMeta = workspace.getMetaManager().getNetFeatureMeta(stdno);
					DbMetaNetFeature edMeta = workspace.getMetaManager().getNetFeatureMeta(eddno);

					if (stMeta.getNetName() .equals(edMeta.getNetName()) == false) {
						throw new EcityException("起点和终点不属于同一个管网");
					}
					stdno = stMeta.getDno();
					eddno = edMeta.getDno();

					objectid = (int) netManager.appendLine(meta.getDno(), feature, stdno, stnod, eddno, ednod);
				}
			}
		} catch (Exception e) {
			resultInfo.error = new applyEditsResponse.error();
			resultInfo.error.description = e.getMessage();
		}
		// Success is decided only by a positive object id. The layer id reported is the one
		// actually used, after any JSON override.
		resultInfo.layerId = layerId;
		resultInfo.objectId=objectid;
		resultInfo.success = objectid>0;
		return resultInfo;
	}
	
	private applyEditsResponse updateFeatures(int inlayerId,String updates) throws EcityException{
		applyEditsResponse response = new applyEditsResponse();
		try {

			JSONArray jsonArr = new JSONArray(updates);
			for (int i = 0; i < jsonArr.length(); i++) {
				// Each entry may name its own layer. The object id is taken from the attribute
				// whose key matches the class's OID field, case-insensitively.
				int layerId=inlayerId;
				JSONObject jsonObj = jsonArr.getJSONObject(i);
				if(jsonObj.has("layerId")){
					layerId = jsonObj.getInt("layerId");
				}
				
				IFeatureClass featureClass = workspace.getFeatureClass(layerId);
				String oIDField = featureClass.getOIDField();
				String geo = jsonObj.getString("geometry");
				String attributes = jsonObj.getString("attributes");

				Geometry geometry = null;
				if (geo != null && geo.length() > 0) {
					geometry = Geometry.getInstance(geo, 0);// 自动判断
				}
				List<AttributeValue> attValue = ServerUtil.parseAttributeValue(attributes);

				int objectid = 0;
				for (int j = 0; j < attValue.size(); j++) {
					if (attValue.get(j).key.equalsIgnoreCase(oIDField.toLowerCase())) {
						// A non-numeric OID value throws NumberFormatException, which the
						// JSONException handler does not catch, so the rest of the batch is
						// skipped.
						objectid = Integer.valueOf(attValue.get(j).value);
						break;
					}
				}

				applyEditsResponse.ResultInfo resultInfo = new applyEditsResponse.ResultInfo();
				resultInfo.objectId = objectid;
				resultInfo.success=false;
				
				if (objectid > 0) {
						try {
							// The stored feature is loaded and only the supplied values are
							// changed. When geometry is present it replaces the shape, and the
							// whole feature is then written back with update.
							Feature feature = featureClass.getFeature(objectid, false);
							setFeatureValue(feature, attValue, geometry);
							featureClass.update(objectid, feature);
							resultInfo.success=true;
						} catch (Exception e) {
							resultInfo.error = new applyEditsResponse.error();
							resultInfo.error.description = e.getMessage();
						}
				}
				else
				{
					resultInfo.error = new applyEditsResponse.error();
					resultInfo.error.description = "objectid is 0";
				}
				
				resultInfo.layerId = layerId;
				response.updateResults.add(resultInfo);
			}
		}catch(JSONException e){
			throw new EcityException( updates + " is not json String!");
		}
		return response;
	}
	
	private applyEditsResponse deleteFeatures(int layerId,String deletes) throws EcityException{
		// Deletes directly on the feature class, without going through a net manager. Ids are
		// parsed like in delete, so a non-numeric id stops the batch.
		applyEditsResponse response = new applyEditsResponse();
		deletes=deletes.replace(" ", "");
		
		String[] ids = deletes.split(",");
		IFeatureClass featureClass = workspace.getFeatureClass(layerId);
		for (int i = 0; i < ids.length; i++) {
			
			int objectid = Integer.valueOf(ids[i]);
			applyEditsResponse.ResultInfo resultInfo = new applyEditsResponse.ResultInfo();
			resultInfo.objectId = objectid;
			resultInfo.layerId= layerId;
			resultInfo.success=false;
			
			if (objectid > 0) {
						try {
							featureClass.delete(objectid);
							resultInfo.success=true;
						} catch (Exception e) {
							resultInfo.error = new applyEditsResponse.error();
							resultInfo.error.description = e.getMessage();
						}
			}
			else
			{
				resultInfo.error = new applyEditsResponse.error();
				resultInfo.error.description = "objectid is 0";
			}
			response.deleteResults.add(resultInfo);
		}
		return response;
	}
	
	private Feature constructFeature(IFeatureClass featureClass, List<AttributeValue> attValue, Geometry geometry)throws EcityException {
		// Geometry is required. Attributes are copied onto a new feature of the class, leaving out
		// the OID and shape fields and the system fields that the store maintains.
		if (geometry == null) {
			throw new EcityException("图形信息为空");
		}
		Feature feature = featureClass.createFeature();
		feature.setGeometry(geometry);
		for (int i = 0; i < attValue.size(); i++) {
			String field = attValue.get(i).key;
			String value = attValue.get(i).value;
			// The system-field list is matched case-sensitively, so "dno" is skipped but "DNO" is
			// copied. The OID and shape names are matched without regard to case.
			if(",stnod,ednod,crttime,modtime,dno,gchang,".indexOf(","+field+",") <=-1 && !field.equalsIgnoreCase(featureClass.getOIDField()) && !field.equalsIgnoreCase(featureClass.getShapeField())){
				feature.setValue(field, value);
			}
		}
		feature.setFeatureClass(featureClass);
		return feature;
	}
	
	private void setFeatureValue(Feature feature, List<AttributeValue> attValue, Geometry geometry) throws EcityException{
		// Same attribute rules as constructFeature, but geometry is optional here and a null
		// geometry keeps the feature's current shape.
		if (geometry != null) {
			feature.setGeometry(geometry);
		}
		for (int i = 0; i < attValue.size(); i++) {
			String field = attValue.get(i).key;
			String value = attValue.get(i).value;
			if(",stnod,ednod,crttime,modtime,dno,gchang,".indexOf(","+field+",") <=-1 && !field.equalsIgnoreCase(feature.getFeatureClass().getOIDField()) && !field.equalsIgnoreCase(feature.getFeatureClass().getShapeField())){
				feature.setValue(field, value);
			}
		}
	}

	@Override
	public AttachmentsInfoResponse attachmentsInfo(AttachmentOption option) throws EcityException {
		return workspace.getAttachmentManager(option.layerId, option.workDir, option.virtualDirectory).attachmentsInfo(option);
	}

	@Override
	public AttachmentEditResponse deleteAttachment(AttachmentOption option) throws EcityException {
		return workspace.getAttachmentManager(option.layerId, option.workDir, option.virtualDirectory).deleteAttachment(option);
	}

	@Override
	public FindResponse find(FindOption opt) throws EcityException {
		// A keyword search: every search field is matched with like '%text%', joined with OR,
		// optionally narrowed by layer definitions, and grouped by physical table just as in
		// identify.
		FindResponse _result = null;

		if(opt.searchFields==null||opt.searchFields.isEmpty())
			throw new EcityException("please input searchFields");
		if(opt.searchText==null||opt.searchText.isEmpty())
			throw new EcityException("please input searchText");
		
		List<Integer> layerIds=new ArrayList<Integer>();
		List<LayerExpression> expressions = new ArrayList<LayerExpression>();
		ServerUtil.parseLayerDefs(opt.layerDefs, expressions );
		// Ids in the layers string that are not integers are skipped silently, so "1,x,3" searches
		// layers 1 and 3.
		String[] arrayOflayerId = opt.layers.split(",");
		for (int i = 0, layerCount = arrayOflayerId.length; i < layerCount; i++) {
			String strLayerId = arrayOflayerId[i];
			try {
				layerIds.add(Integer.parseInt(strLayerId));
			} catch (Exception e) {
			}
		}

		// 转义单引号
		String searchText = opt.searchText.replace("'", "''");
		String[] arrSearchField = opt.searchFields.split(",");
		String searchExp="";
		// With fields "name,addr" and text "abc", the expression is "name like '%abc%' or addr
		// like '%abc%'".
		for (int i = 0; i < arrSearchField.length; i++) {
			if(searchExp.length()==0){
				searchExp=arrSearchField[i]+" like '%"+ searchText+"%'";
			}else{
				searchExp+=" or "+arrSearchField[i] +" like '%"+ searchText+"%'";
			}
		}

		List<IdentifyResult> results = new ArrayList<IdentifyResult>();
		Hashtable<String, List<Integer>> hs=new  Hashtable<String, List<Integer>>();
		for (int i = 0; i < layerIds.size(); i++) {
			String layername = workspace.getMetaManager().getLayerNameByLayerId(layerIds.get(i));
			List<Integer> ids=null;
			if(hs.containsKey(layername)){
				ids=hs.get(layername);
			}else{
				ids = new ArrayList<Integer>();
				hs.put(layername, ids);
			}
			ids.add(layerIds.get(i));
		}
		
		Iterator<String> keys = hs.keySet().iterator();
		while(keys.hasNext()){
			String layername = keys.next();
			List<Integer> ids = hs.get(layername);
			
			String where = "";
			// For each id only the first matching layer expression is used, because of the break.
			// The chosen expressions are OR-ed together and then AND-ed with the search
			// expression.
			for (int j = 0; j < ids.size(); j++) {
				for (int k = 0; k < expressions.size(); ++k) {
					if (ids.get(j) != expressions.get(k).layerid) {
						continue;
					}
					if (where.length() == 0) {
						where = expressions.get(k).expression;
					} else {
						where += " or " + expressions.get(k).expression;
					}
					break;
				}
			}
			String layerSearchExp = searchExp;
			if (where.length() > 0) {
				layerSearchExp = "(" + searchExp + ") and (" + where + ")";
			}
			
			IFeatureClass f = workspace.getFeatureClass(layername);
			// 查找字段须是图层的字段
			for (int j = 0; j < arrSearchField.length; j++) {
				if (!f.containsField(arrSearchField[j].trim()))
					throw new EcityException(arrSearchField[j] + " is not a field of " + layername);
			}
			QueryFilter filter = new QueryFilter();
			filter.setReturnGeometry(opt.returnGeometry);
			filter.setWhere(layerSearchExp);
			filter.setPageno(1);
			filter.setPagesize(500);
			// Each table returns at most 500 rows, from page 1.
			List<Feature> features = f.search(filter);

			// A table with a single non-net layer keeps all its rows. Otherwise the rows are split
			// per requested id by comparing each row's dno with that sub-layer's dno, which
			// assumes every id here has net metadata.
			if(ids.size()==1 && workspace.getMetaManager().getNetFeatureMeta(ids.get(0))==null){
				IdentifyResult layerResult = new IdentifyResult();
				layerResult.layerid = ids.get(0);
				layerResult.features = features;
				results.add(layerResult);
			}else{
				for (int j = 0; j < ids.size(); j++) {
					IdentifyResult layerResult = new IdentifyResult();
					int dno=workspace.getMetaManager().getNetFeatureMeta(ids.get(j)).getDno();
					layerResult.layerid = ids.get(j);
					for (int k = 0; k < features.size(); k++) {
						if(dno==features.get(k).getIntValue("dno")){
							layerResult.features.add(features.get(k));
						}
					}
					results.add(layerResult);
				}
			}
		}
		
		_result = new FindResponse();
		if (results == null)
			return _result;

		for (int i = 0; i < results.size(); i++) {
			IdentifyResult result = results.get(i);
			IFeatureClass fclass = workspace.getFeatureClass(result.layerid);

			String layername = fclass.getName();
			List<DbMetaField> fields = fclass.getFields();
			// The display name is the alias of the first field. The found field is always reported
			// as the first search field, even when another field matched.
			String displayFieldName=fields.get(0).getAlias();
			int geometrytype = fclass.getGeometryType();

			for (int k = 0; k < result.features.size(); k++) {
				Feature f = result.features.get(k);
				FindResponse.ResultInfo res = new FindResponse.ResultInfo();
				res.layerId = result.layerid;
				res.layerName = layername;
				res.displayFieldName =displayFieldName;
				res.foundFieldName =arrSearchField[0];

				for (int j = 0; j < fields.size(); j++) {
					if (fields.get(j).getVisible()>0 ) {
						String name = fields.get(j).getName();
						String value = f.getStringValue(name) == null ? "" : f.getStringValue(name);
						AttributeValue attributeValue = new AttributeValue(name, value);
						res.attributes.add(attributeValue);
					}
				}
				if (!opt.returnGeometry) {
					res.geometry = null;
					res.geometryType = null;
				} else {
					res.geometryType = EsriObjectUtil.toEsriGeometryTypeResponse(geometrytype);
					res.geometry = f.getGeometry();
				}
				_result.results.add(res);
			}
		}

		return _result;
	}

	@Override
	public StatisticNetResponse statisticNet(String netName) throws EcityException {
		DbMetaSet dbMSet =getDbMetadata();

		DbMetaInfo dbMetaInfo = null;
		List<DbMetaInfo> listMInfo = dbMSet.getListDbMetaInfo();
		// The net is found by top-level layer name, ignoring case. An unknown name returns null
		// instead of throwing.
		for (int i = 0; i < listMInfo.size(); i++) {
			if (listMInfo.get(i).getLayername().equalsIgnoreCase(netName)) {
				dbMetaInfo = listMInfo.get(i);
				break;
			}
		}
		if (dbMetaInfo == null) {
			return null;
		}

		StatisticNetResponse ret = new StatisticNetResponse();

		List<DbMetaNetFeature> listMNet = dbMetaInfo.getNet();
		// Each net sub-layer gets one result. Point layers (geo type 1) report a feature count
		// over the whole class, and line layers (geo type 0) report the sum of gchang over rows
		// with their dno.
		for (int j = 0; j < listMNet.size(); j++) {
			int devcount = 0;
			double linelength = 0;
			StatisticNetResponse.ResultInfo aRes = new StatisticNetResponse.ResultInfo();
			int layerId=listMNet.get(j).getLayerid();
			int geotype=listMNet.get(j).getGeo_type() ;
			
			if(geotype==1){
				devcount = workspace.getFeatureClass( layerId ).getFeatureCount(null);
			}else if(geotype==0){
				linelength = workspace.getDb().executeSql("select sum(gchang) from " + listMNet.get(j).getLayername() + " where dno=" + listMNet.get(j).getDno()).getRows().get(0).getDouble(0);
			}
			
			aRes.clsid = listMNet.get(j).getClsid();
			aRes.layerid = listMNet.get(j).getLayerid();
			aRes.layername = listMNet.get(j).getLayername();
			aRes.dname = listMNet.get(j).getDname();
			aRes.geo_type = listMNet.get(j).getGeo_type();
			aRes.devcount = devcount;

			aRes.linelength = linelength;
			ret.results.add(aRes);
		}
		return ret;
	}

	@Override
	public TransectResponse transect(TransectOption opt)throws EcityException {
		TransectAnaly tran = new TransectAnaly(this.workspace);
		return tran.transect(opt);
	}

	@Override
	public AttachmentEditResponse updateAttachment(AttachmentOption option) throws EcityException {
		return workspace.getAttachmentManager(option.layerId, option.workDir, option.virtualDirectory).updateAttachment(option);
	}
	
	@Override
	public IdentifyResponse getTopo(NetTopoQueryOption opt) throws EcityException {
		int layerId = opt.layerId;
		long gid=opt.gid;
		
		IdentifyResponse _result = new IdentifyResponse();
		IFeatureClass featureClass = workspace.getFeatureClass(layerId);
		DbMetaNetFeature meta = featureClass.getMeta();

		INetManager netManager = workspace.getNetManager( meta.getNetName() );
		
		// The id-only mode fills two parallel lists of dno and gid and builds gid-only results.
		// Otherwise, full features are fetched and converted with their attributes.
		if (opt.onlyReturnId){
			List<Integer> linDno = new ArrayList<Integer>();
			List<Long> linId= new ArrayList<Long>();
			if(meta.getGeo_type()==0)
				netManager.getPointIdByLine(meta.getDno(), gid, linId, linDno, false);
			else
				netManager.getLineIdByPoint(meta.getDno(), gid, linId, linDno, false);
			
			_result = constructIdentifyResponse( meta.getNetName(),linDno,linId);
			
		}else{
			List<Feature> features=null;
			if(meta.getGeo_type()==0)
				features=	netManager.getPointByLine(meta.getDno(), gid,false);
			else
				features=netManager.getLineByPoint(meta.getDno(), gid,false);
			
			
			_result = constructIdentifyResponse( features,opt.returnGeometry);
		}
		
		return _result;
	}

	/**
	 * Converts topology features into identify results. Visible fields are returned plus gid, dno,
	 * stnod and ednod, which are always included because callers need them to follow the network.
	 */
	private IdentifyResponse constructIdentifyResponse( List<Feature> features, boolean returnGeometry) throws EcityException {
		IdentifyResponse _result = new IdentifyResponse();
		for (int k = 0; k < features.size(); k++) {
			Feature f = features.get(k);
			IFeatureClass fclass = f.getFeatureClass();

			String layername = fclass.getName();
			List<DbMetaField> fields = fclass.getFields();
			String displayFieldName = fields.get(0).getAlias();
			int geometrytype = fclass.getGeometryType();

			IdentifyResponse.ResultInfo res = new IdentifyResponse.ResultInfo();
			if (fclass.getFeatureClassType() == "EnumFeatureClassTypeGeom")
				res.layerId = workspace.getMetaManager().getDbMeta(fclass.getName()).getLayerid();
			else
				res.layerId = fclass.getMeta().getLayerid();
			res.layerName = layername;
			res.displayFieldName = displayFieldName;
			for (int j = 0; j < fields.size(); j++) {
				if (fields.get(j).getVisible() > 0 
						|| ",gid,dno,stnod,ednod,".indexOf("," + fields.get(j).getName().toLowerCase() + ",") > -1) {
					String name = fields.get(j).getName();
					String value = f.getStringValue(name) == null ? "" : f.getStringValue(name);
					AttributeValue attributeValue = new AttributeValue(name, value);
					res.attributes.add(attributeValue);
				}
			}
			if (!returnGeometry) {
				res.geometry = null;
				res.geometryType = null;
			} else {
				res.geometryType = EsriObjectUtil.toEsriGeometryTypeResponse(geometrytype);
				res.geometry = f.getGeometry();
			}
			_result.results.add(res);
		}

		return _result;
	}

	/**
	 * Builds one gid-only result per index. linDno and linId must have the same length, and each
	 * dno is turned into a feature class of the named net.
	 */
	private IdentifyResponse constructIdentifyResponse(String netname, List<Integer> linDno, List<Long> linId) throws EcityException {
		IdentifyResponse _result = new IdentifyResponse();
		for (int k = 0; k < linDno.size(); k++) {
			int dno = linDno.get(k);
			IFeatureClass fclass = workspace.getNetFeatureClass(netname, dno);
			
			String layername = fclass.getName();
			List<DbMetaField> fields = fclass.getFields();
			String displayFieldName = fields.get(0).getAlias();
			int geometrytype = fclass.getGeometryType();

			IdentifyResponse.ResultInfo res = new IdentifyResponse.ResultInfo();
			if (fclass.getFeatureClassType() == "EnumFeatureClassTypeGeom")
				res.layerId = workspace.getMetaManager().getDbMeta(fclass.getName()).getLayerid();
			else
				res.layerId = fclass.getMeta().getLayerid();
			res.layerName = layername;
			res.displayFieldName = displayFieldName;

			String name = "gid";
			String value = linId.get(k).toString();
			AttributeValue attributeValue = new AttributeValue(name, value);
			res.attributes.add(attributeValue);
			
			_result.results.add(res);
		}

		return _result;
	}
	@Override
	public applyEditsResponse addNets(String points, String lines) throws Exception {
		// Adds a chain of points and lines in one edit session. Point i and point i+1 become the
		// ends of line i, and any failure rolls back the whole chain.
		applyEditsResponse response = new applyEditsResponse();
		workspace.startEdit();
		try {					
			JSONArray jsonArrPoint = new JSONArray(points);
			JSONArray jsonArrLine = new JSONArray(lines);
			
			// For example, 3 points need exactly 2 lines. Any other count is rejected before
			// anything is written.
			if(jsonArrPoint.length()!= jsonArrLine.length()+1){
				throw new EcityException("点个数必须是线个数加1");
			}
			List<applyEditsResponse.ResultInfo> pointResults= new ArrayList<applyEditsResponse.ResultInfo>();
			for (int i = 0; i < jsonArrPoint.length(); i++) {
				JSONObject jsonObj = jsonArrPoint.getJSONObject(i);
				if(!jsonObj.has("layerId")){
					throw new EcityException(jsonObj.toString()+" must has layerId");
				}
				
				int layerId = jsonObj.getInt("layerId");
				
				// Each point is added with its own layerId. The first unsuccessful result aborts
				// the chain, using its error text.
				applyEditsResponse.ResultInfo resultInfo=addAFeatureByJson(layerId,jsonObj);
				if(!resultInfo.success)
				{
					throw new EcityException(resultInfo.error.description);
				}
				pointResults.add(resultInfo);
			}
			List<applyEditsResponse.ResultInfo> lineResults= new ArrayList<applyEditsResponse.ResultInfo>();
			for (int i = 0; i < jsonArrLine.length(); i++) {
				JSONObject jsonObj = jsonArrLine.getJSONObject(i);
				if(!jsonObj.has("layerId")){
					throw new EcityException(jsonObj.toString()+" must has layerId");
				}
				
				int layerId =jsonObj.getInt("layerId");
				
				// The end-node keys are written into the line's JSON so that addAFeatureByJson
				// takes its line branch with the new points' layer ids and object ids.
				jsonObj.put("stlayerId", pointResults.get(i).layerId);
				jsonObj.put("edlayerId", pointResults.get(i+1).layerId);
				jsonObj.put("stnod", pointResults.get(i).objectId );
				jsonObj.put("ednod", pointResults.get(i+1).objectId);
				
				applyEditsResponse.ResultInfo resultInfo=addAFeatureByJson(layerId,jsonObj);
				if(!resultInfo.success)
				{
					throw new EcityException(resultInfo.error.description);
				}
				lineResults.add(resultInfo);
			}
			// Results are interleaved in chain order, for example p0, l0, p1, l1, p2 for 3 points.
			for (int i = 0; i < pointResults.size(); i++) {
				response.addResults.add(pointResults.get(i));
				if(i<pointResults.size()-1){
					response.addResults.add(lineResults.get(i));
				}
			}
			// endEdit runs only after every add has succeeded. The catch rolls back and rethrows
			// with the message only.
			workspace.endEdit();
		}
		catch(Exception e){
			workspace.rollbackEdit();
			throw new EcityException(e.getMessage());
		}
		return response;
	}
	@Override
	public boolean deleteOldFeature(int layerId, String gids) throws EcityException {
		if(gids==null||gids.isEmpty()){
			throw new EcityException("gids is null");
		}
		// The layer must carry net metadata, since its dno and net name are read directly. Each
		// gid is deleted from the archive in turn, and a non-numeric gid throws after the earlier
		// ones have already been removed.
		DbMetaNetFeature meta = workspace.getFeatureClass(layerId).getMeta();
		String[] arrGid = gids.split(",");
		
		INetManager netmng = workspace.getNetManager(meta.getNetName());
		for (int i = 0; i < arrGid.length; i++) {
			netmng.deleteOldFeature(meta.getDno(), Long.valueOf( arrGid[i]));
		}
		
		return true;
	}
	@Override
	public boolean makeFeature2Old(int layerId, String gids) throws EcityException {
		if(gids==null||gids.isEmpty()){
			throw new EcityException("gids is null");
		}
		DbMetaNetFeature meta = workspace.getFeatureClass(layerId).getMeta();
		// Geo type 1 archives points, and every other geo type is archived as lines. The gids are
		// processed one by one outside any edit session.
		int geotype = meta.getGeo_type();
		
		INetManager netmng =workspace.getNetManager(meta.getNetName());
		String[] arrGid = gids.split(",");
		
		if(geotype==1){
			for (int i = 0; i < arrGid.length; i++) {
				netmng.makePoint2Old(meta.getDno(), Long.valueOf( arrGid[i]));
			}
		}else{
			for (int i = 0; i < arrGid.length; i++) {
				netmng.makeLine2Old(meta.getDno(), Long.valueOf( arrGid[i]));
			}
		}
		return true;
	}
	
	@Override
	public QueryResponse queryOldFeature(QueryOption opt) throws EcityException {
		QueryResponse result = new QueryResponse();

		int layerId = opt.layerId;
		IFeatureClass fclass = workspace.getFeatureClass(layerId);

		QueryFilter filter = constructQueryFilter(fclass,opt.where,opt.inSR,opt.returnGeometry,opt.outFields,opt.geometry,opt.geometryType,opt.objectIds,opt.orderByFields,opt.pageno,opt.pagesize);
		String outFields=filter.getOutFields();
		// With no outFields the filter lists every field of the live class by name, so the archive
		// search returns the same columns.
		if(outFields==null||outFields.isEmpty()){
			outFields="";
			List<DbMetaField> fields = fclass.getFields();
			for (int i = 0; i < fields.size(); i++) {
				outFields += fields.get(i).getName();
				if(i<fields.size()-1){
					outFields+=",";
				}
			}
		}
		
		filter.setOutFields(outFields);
		// The dno condition comes first and the caller's where is wrapped in parentheses, so where
		// "a=1" with dno 10 becomes "dno=10 and (a=1)".
		filter.setWhere("dno=" + fclass.getMeta().getDno() + (filter.getWhere() == null ? "" : " and (" + filter.getWhere() + ")"));
		
		String layername=fclass.getName()+"_old";
		IFeatureClass fclass1 = workspace.getFeatureClass(layername);
		if (opt.returnCountOnly) { // if only need count of the features
			result.count = fclass1.getFeatureCount(filter);
		} else if (opt.outStatistics != null && !opt.outStatistics.isEmpty()) {
			// if dbs, get specific class
			DbMetaNetFeature meta = workspace.getMetaManager().getNetFeatureMeta(layerId);
			// The filter already limits dno, and statisticByDbs adds dno again for net layers.
			result = statisticByDbs(fclass1, meta, filter, opt);
		} else {
			List<Feature> features = fclass1.search(filter);
			result = constructQueryResponse(fclass,outFields,opt.returnGeometry,features);
		}
		
		return result;
	}

	@Override
	public List<Integer> queryOldIds(QueryOption opt) throws EcityException{
		int layerId = opt.layerId;
		
		IFeatureClass fclass = workspace.getFeatureClass(layerId);
		String layername=fclass.getName()+"_old";
		IFeatureClass fclass1 = workspace.getFeatureClass(layername);
		
		// Builds the filter the same way as queryOldFeature but leaves outFields unchanged,
		// because only ids are read from the archive table.
		QueryFilter filter = constructQueryFilter(fclass,opt.where,opt.inSR,false,opt.outFields,opt.geometry,opt.geometryType,opt.objectIds,opt.orderByFields,opt.pageno,opt.pagesize);
		filter.setWhere("dno=" + fclass.getMeta().getDno() + (filter.getWhere() == null ? "" : " and (" + filter.getWhere() + ")"));
		
		return fclass1.queryIds(filter);
	}
}
