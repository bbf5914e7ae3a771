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
	 * @param lineId
	 * @param objectIds
	 * @param query_geom
	 * @param layerExpressions
	 * @return
	 * @throws EcityException
	 */
	public List<Feature> identify(int lineId, List<Integer> objectIds, Geometry query_geom,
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

	public TransectResponse transect(TransectOption option) throws EcityException;

	public IdentifyResponse aLongLineQuery(AlongLineQueryOption option) throws EcityException;

	/**
	 * 描述：添加、修改、删除接口
	 * 
	 * @param option
	 * @return
	 * @throws EcityException
	 */
	public applyEditsResponse applyEditsOfLayer(applyEditsOption option) throws EcityException;

	public AttachmentsInfoResponse attachmentsInfo(AttachmentOption option) throws EcityException;

	public AttachmentEditResponse addAttachment(AttachmentOption option) throws EcityException;

	public AttachmentEditResponse updateAttachment(AttachmentOption option) throws EcityException;

	public AttachmentEditResponse deleteAttachment(AttachmentOption option) throws EcityException;
	
	/**
	 * 描述：添加网
	 * 
	 * @param layerType
	 * @param attributes
	 * @return
	 */
	public applyEditsResponse addNets(String layerType, String attributes) throws Exception;
	
	/**
	 * 描述：端点打断线
	 * 
	 * @param f_oid
	 * @param type
	 * @param ref
	 * @param dist
	 * @return
	 */
	public applyEditsResponse addPointOnLine(int f_oid, String type, int ref, int dist) throws EcityException;
	
	/**
	 * 描述：更新属性
	 * 
	 * @param key
	 * @param value
	 * @param checkboxstatus
	 */
	public void updateAtt(String key, int value, int checkboxstatus) throws EcityException;
	
	/**
	 * 描述：设备移动
	 * 
	 * @param type
	 * @param f_oid
	 * @param x
	 * @param y
	 */
	public void move(String type, int f_oid, int x, int y) throws EcityException;
	
	/**
	 * 描述：删除设备
	 * 
	 * @param ref
	 * @param type
	 * @param dist
	 * @return
	 */
	public applyEditsResponse delete(int ref, String type, int dist) throws EcityException;
	
	/**
	 * 描述：删除
	 * 
	 * @param key
	 * @param value
	 * @param type
	 */
	public applyEditsResponse deleteBySelectRows(String key, String value, String type) throws EcityException;

	/**
	 * 描述：点合并
	 * 
	 * @param sourceid
	 * @param targetid
	 * @param pointtype
	 * @param snapradius
	 */
	public void mergePoint(int sourceid, int targetid, int pointtype, int snapradius) throws EcityException;
	
	/**
	 * 描述：设施转换
	 * 
	 * @param key
	 * @param value
	 * @param type
	 * @param ref
	 * @param dist
	 */
	public void updatePointType(int key, String value, String type, String ref, int dist) throws EcityException;
	
	/**
	 * 描述：属性拷贝
	 * 
	 * @param key
	 * @param value
	 * @param sourceid
	 * @param targetid
	 * @param source
	 * @param target
	 */
	public void replaceAtt(int key, String value, String sourceid, String targetid, String source, String target) throws EcityException;
	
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
	 * @param key
	 * @param value
	 */
	public boolean makeFeature2Old(int key, String value) throws EcityException;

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
	 * @param key
	 * @param value
	 */
	public boolean deleteOldFeature(int key, String value) throws EcityException;
}
