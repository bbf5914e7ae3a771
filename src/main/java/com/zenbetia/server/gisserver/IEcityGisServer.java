package com.zenbetia.server.gisserver;

import com.zenbetia.define.map.LayerExpression;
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
import com.zenbetia.define.server.response.FindResponse;
import com.zenbetia.define.server.response.IdentifyResponse;
import com.zenbetia.define.server.response.LayerResponse;
import com.zenbetia.define.server.response.MapServerResponse;
import com.zenbetia.define.server.response.QueryResponse;
import com.zenbetia.define.server.response.StatisticNetResponse;
import com.zenbetia.define.server.response.TransectResponse;
import com.zenbetia.define.server.response.applyEditsResponse;
import com.zenbetia.define.structs.DbMetaSet;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.Feature;
import com.zenbetia.geometry.Geometry;

import java.util.List;

/**
 * Contract of the GIS map service: layer metadata, spatial and attribute queries, network
 * analysis, and feature and attachment edits. Most operations report failure as EcityException.
 * mapService declares no checked exception, and addNets declares the broader Exception, so its
 * callers must catch that wider type.
 */
public interface IEcityGisServer {
	/**
	 * 描述：所有图层信息
	 * 
	 * @return
	 */
	public MapServerResponse mapService();

	/**
	 * 描述：空间查询（几何搜索等）
	 * 
	 * @param identifyOption
	 * @param layerIds
	 * @param query_geom
	 * @param layerExpressions
	 * @return
	 * @throws EcityException
	 */
	public List<Feature> identify(int identifyOption, List<Integer> layerIds, Geometry query_geom,
			List<LayerExpression> layerExpressions) throws EcityException;

	//identify接口
	public IdentifyResponse identify(IdentifyOption option) throws EcityException;

	/** find接口
	 * @throws EcityException */
	public FindResponse find(FindOption option) throws EcityException;

	/**
	 * 描述：通过图层id获取图层的详细信息
	 * 
	 * @param id
	 * @return
	 * @throws EcityException
	 */
	public LayerResponse getLayer(int id) throws EcityException;

	/**
	 * 描述：查询接口
	 * 
	 * @param option
	 * @return
	 * @throws EcityException
	 */
	public QueryResponse query(QueryOption option) throws EcityException;
	
	/**
	 * Counterpart of query(QueryOption) that takes the same option type but yields only a list of
	 * integer ids instead of a QueryResponse with fields and attributes.
	 */
	public List<Integer> queryIds(QueryOption option) throws EcityException;
	
	/**
	 * 描述：查询接口
	 * 
	 * @param option
	 * @return
	 * @throws EcityException
	 */
	public FindResponse query(ListQueryOption option) throws EcityException;

	/**
	 * 描述：关联查询接口
	 * 
	 * @param option
	 * @return
	 * @throws EcityException
	 */
	public FindResponse locDataQuery(LocDataQueryOption option) throws EcityException;

	/**
	 * 描述：获取数据库中图层的元数据信息
	 * 
	 * @return
	 */
	public DbMetaSet getDbMetadata() throws EcityException;

	/**
	 * 描述：统计网的设备综合统计
	 * 
	 * @param netName
	 * @return
	 * @throws EcityException
	 */
	public StatisticNetResponse statisticNet(String netName) throws EcityException;

	/**
	 * 描述：事故路径分析和事故隔离分析
	 * @param option
	 * @return
	 * @throws EcityException
	 */

	public AccidentResponse accident(AccidentOption option) throws EcityException;

	/**
	 * Transect analysis follows the option-in, response-out shape of accident and the other
	 * analysis calls. All of its input travels in TransectOption.
	 */
	public TransectResponse transect(TransectOption option) throws EcityException;

	/**
	 * Along-line results come back as an IdentifyResponse, the same result type that
	 * identify(IdentifyOption) and getTopo return.
	 */
	public IdentifyResponse aLongLineQuery(AlongLineQueryOption option) throws EcityException;

	/**
	 * 描述：添加、修改、删除接口
	 * 
	 * @param option
	 * @return
	 * @throws EcityException
	 */
	public applyEditsResponse applyEditsOfLayer(applyEditsOption option) throws EcityException;

	/**
	 * The four attachment operations all take AttachmentOption. Only this read returns
	 * AttachmentsInfoResponse; add, update and delete share AttachmentEditResponse.
	 */
	public AttachmentsInfoResponse attachmentsInfo(AttachmentOption option) throws EcityException;

	/**
	 * Adds an attachment, with all input carried in AttachmentOption. The outcome is reported
	 * through AttachmentEditResponse.
	 */
	public AttachmentEditResponse addAttachment(AttachmentOption option) throws EcityException;

	/**
	 * Same option and response types as addAttachment. The record to change must be identified
	 * through AttachmentOption, since no other parameter is taken.
	 */
	public AttachmentEditResponse updateAttachment(AttachmentOption option) throws EcityException;

	/**
	 * Same option and response types as the other attachment edits.
	 */
	public AttachmentEditResponse deleteAttachment(AttachmentOption option) throws EcityException;
	
	/**
	 * 描述：添加网
	 * 
	 * @param points
	 * @param lines
	 * @return
	 */
	public applyEditsResponse addNets(String points, String lines) throws Exception;
	
	/**
	 * 描述：端点打断线
	 * 
	 * @param layerId
	 * @param point
	 * @param lineLayerId
	 * @param lineId
	 * @return
	 */
	public applyEditsResponse addPointOnLine(int layerId, String point, int lineLayerId, int lineId) throws EcityException;
	
	/**
	 * 描述：更新属性
	 * 
	 * @param attributes
	 * @param layerId
	 * @param objectId
	 */
	public void updateAtt(String attributes, int layerId, int objectId) throws EcityException;
	
	/**
	 * 描述：设备移动
	 * 
	 * @param geometrys
	 * @param layerId
	 * @param objectId
	 * @param movePointMode
	 */
	public void move(String geometrys, int layerId, int objectId, int movePointMode) throws EcityException;
	
	/**
	 * 描述：删除设备
	 * 
	 * @param layerId
	 * @param objectIds
	 * @param deleteLineMode
	 * @return
	 */
	public applyEditsResponse delete(int layerId, String objectIds, int deleteLineMode) throws EcityException;
	
	/**
	 * 描述：删除
	 * 
	 * @param layerIds
	 * @param geometrys
	 * @param where
	 */
	public applyEditsResponse deleteBySelectRows(String layerIds, String geometrys, String where) throws EcityException;

	/**
	 * 描述：点合并
	 * 
	 * @param fromlayerId
	 * @param fromobjectId
	 * @param tolayerId
	 * @param toobjectId
	 */
	public void mergePoint(int fromlayerId, int fromobjectId, int tolayerId, int toobjectId) throws EcityException;
	
	/**
	 * 描述：设施转换
	 * 
	 * @param layerId
	 * @param objectIds
	 * @param where
	 * @param geometrys
	 * @param dno
	 */
	public void updatePointType(int layerId, String objectIds, String where, String geometrys, int dno) throws EcityException;
	
	/**
	 * 描述：属性拷贝
	 * 
	 * @param layerId
	 * @param objectIds
	 * @param where
	 * @param geometrys
	 * @param fields
	 * @param values
	 */
	public void replaceAtt(int layerId, String objectIds, String where, String geometrys, String fields, String values) throws EcityException;
	
	/**
	 * 描述：拓扑查询接口
	 * 
	 * @param option
	 * @return
	 * @throws EcityException
	 */
	public IdentifyResponse getTopo(NetTopoQueryOption option) throws EcityException;
	
	/**
	 * 描述：标记成old_feature
	 * 
	 * @param layerId
	 * @param gids
	 */
	public boolean makeFeature2Old(int layerId, String gids) throws EcityException;

	/**
	 * 描述:查询old_feature
	 * 
	 * @param option
	 */
	public QueryResponse queryOldFeature(QueryOption option) throws EcityException;
	
	/**
	 * 描述:查询old_feature
	 * 
	 * @param option
	 */
	public List<Integer> queryOldIds(QueryOption option) throws EcityException;
	
	/**
	 * 描述:删除old_feature
	 * 
	 * @param layerId
	 * @param gids
	 */
	public boolean deleteOldFeature(int layerId, String gids) throws EcityException;
}
