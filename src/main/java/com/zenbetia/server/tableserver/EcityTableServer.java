/*
 * Answers table requests against the workspace given to the constructor: record queries, counts,
 * id lists and SQL statistics, plus JSON-driven adds, updates and deletes, SQL deletes and bulk
 * attribute replacement. query and queryIds both build their filter with constructQueryFilter.
 * query then takes one of three paths: it counts, it hands off to statisticByDbs, which writes SQL
 * and runs it directly on workspace.getDb(), or it searches and shapes the records with
 * constructQueryResponse. applyEditsOfLayer runs adds, then updates, then deletes through private
 * helpers. Each helper records failures from append, update or delete in that item's ResultInfo
 * instead of throwing.
 */
package com.zenbetia.server.tableserver;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.server.option.QueryOption;
import com.zenbetia.define.server.option.applyEditsOption;
import com.zenbetia.define.server.response.AttributeValue;
import com.zenbetia.define.server.response.FeatureInfo;
import com.zenbetia.define.server.response.FieldInfo;
import com.zenbetia.define.server.response.QueryResponse;
import com.zenbetia.define.server.response.applyEditsResponse;
import com.zenbetia.define.structs.AttField;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.QueryFilter;
import com.zenbetia.table.ITableClass;
import com.zenbetia.table.Record;
import com.zenbetia.util.ServerUtil;
import com.esri.schemas.arcgis._10.EsriFieldType;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public class EcityTableServer implements IEcityTableServer {

	/**
	 * Holds the only state: the source of table classes and of the database connection. It is set
	 * once in the constructor.
	 */
	IWorkspace workspace = null;

	public EcityTableServer(IWorkspace ws) {
		workspace = ws;
	}

	/**
	 * Adds the object-id list to the where clause after ServerUtil.checkObjectIds has checked it.
	 * For example, where "a=1", objectIds "3,5" and OID field gid give "a=1 and gid in (3,5)". An
	 * empty result leaves the filter's where unset. Paging is used only when both values are
	 * positive; otherwise it falls back to page 1 of 80000 rows.
	 */
	private QueryFilter constructQueryFilter(ITableClass fclass, String where, String outFields, String objectIds,
			String orderByFields, int pageno, int pagesize) throws EcityException // 构造查询的过滤器
	{
		QueryFilter filter = new QueryFilter();
		where = (where == null ? "" : where);
		if (objectIds != null && !objectIds.isEmpty()) {
			ServerUtil.checkObjectIds(objectIds);
			if (where.isEmpty()) {
				where = fclass.getOIDField() + " in (" + objectIds + ")";
			} else {
				where += " and " + fclass.getOIDField() + " in (" + objectIds + ")";
			}
		}
		if (!where.isEmpty())
			filter.setWhere(where);
		if (orderByFields != null && !orderByFields.isEmpty()) {
			filter.setOrderField(orderByFields);							
		}
		filter.setOutFields(outFields);
		if (pageno > 0 && pagesize > 0) {
			filter.setPageno(pageno);
			filter.setPagesize(pagesize);
		} else {
			filter.setPageno(1);
			filter.setPagesize(80000);
		}
		return filter;
	}
	
	/**
	 * Builds aggregate SQL from the JSON-like outStatistics text by stripping brackets, braces and
	 * quotes. For example,
	 * [{"statisticType":"sum","onStatisticField":"len","outStatisticFieldName":"total"}] becomes
	 * "statisticType:sum;onStatisticField:len;outStatisticFieldName:total". Entries are split on
	 * "#", pairs on ";" and key from value on ":".
	 */
	private QueryResponse statisticByDbs(ITableClass fclass, QueryFilter filter, QueryOption opt) throws EcityException {
		QueryResponse queryRet = new QueryResponse();
		queryRet.layername = fclass.getName();
		IECityDb objDb = workspace.getDb();
		String where = fclass.getWhereByFilter(filter);
		String groupByFieldsForStatistics = opt.groupByFieldsForStatistics == null ? "" : opt.groupByFieldsForStatistics;
		String outStatistics = opt.outStatistics;
		// The literal text "null" is treated the same as no grouping.
		if (groupByFieldsForStatistics.equalsIgnoreCase("null")) groupByFieldsForStatistics = "";
		String arrGroup[] = null;
		List<String> lstatisticType = new ArrayList<String>();
		List<String> lonStatisticField = new ArrayList<String>();
		List<String> loutStatisticFieldName = new ArrayList<String>();
		
		outStatistics = outStatistics.trim().replace("},{", "#").replace("[", "").replace("]", "")
				.replace("{", "").replace("}", "").replace("\"", "").replace(",", ";");
		String[] arrS = outStatistics.split("#");
		for (int i = 0; i < arrS.length; i++) {
			String arrE[] = arrS[i].split(";");
			for (int j = 0; j < arrE.length; j++) {
				// Fragments shorter than five characters are skipped, such as the empty pieces
				// left after the splits.
				if (arrE[j].length() < 5)
					continue;
				String arrD[] = arrE[j].split(":");
				if (arrD[0].contains("statisticType")) {
					if (arrD.length < 2)
						throw new EcityException("please input statistic type");
					lstatisticType.add(arrD[1]);
				} else if (arrD[0].contains("onStatisticField")) {
					if (arrD.length < 2)
						throw new EcityException("please input statistic field");
					lonStatisticField.add(arrD[1]);								
				} else if (arrD[0].contains("outStatisticFieldName")) {
					if (arrD.length < 2)
						throw new EcityException("please input statistic field display name");
					loutStatisticFieldName.add(arrD[1]);
				}
			}
			// count可不给统计字段, 未给输出名时取统计类型, 使三个列表按条目对齐
			while (lonStatisticField.size() < lstatisticType.size()) lonStatisticField.add("");
			while (loutStatisticFieldName.size() < lstatisticType.size()) loutStatisticFieldName.add(lstatisticType.get(loutStatisticFieldName.size()));
		}
		// Each statistic becomes one output field, named by its output name and always typed as
		// double.
		for (int i = 0; i < lstatisticType.size(); i++) {
			QueryResponse.FieldAliasesInfo alias = new QueryResponse.FieldAliasesInfo();
			FieldInfo field = new FieldInfo();
			alias.fieldname = loutStatisticFieldName.get(i);
			alias.aliasname = loutStatisticFieldName.get(i);
			field.alias = loutStatisticFieldName.get(i);
			field.name = loutStatisticFieldName.get(i);
			field.type = EsriFieldType.ESRI_FIELD_TYPE_DOUBLE;

			queryRet.fieldAliases.add(alias);
			queryRet.fields.add(field);								
		}
		String strGroupField = groupByFieldsForStatistics;
		// statfun 1 means a single query, plain or grouped by a field. statfun 2 means one query
		// per value range, chosen by the "field,v1:v2" form of the group text.
		int statfun = 1;
		List<Double> listStatFunValue = new ArrayList<Double>();
		if (!groupByFieldsForStatistics.isEmpty()) {
			// For example, "diameter,100:200" sets the group field to diameter and the break
			// values to [100.0, 200.0]. A value that is not numeric fails here with
			// NumberFormatException.
			arrGroup = groupByFieldsForStatistics.split(",");
			
			// "field,v1:v2:..." selects range statistics over the given break values
			if (arrGroup.length > 1) {
				strGroupField = arrGroup[0];
				statfun = 2;
				String arrGroup1[] = arrGroup[1].split(":");
				for (int i = 0; i < arrGroup1.length; i++) {
					listStatFunValue.add(Double.valueOf(arrGroup1[i]));
				}
			}
			// The group field must be a real column of the table before it is placed in the SQL.
			if (!fclass.containsField(strGroupField.trim()))
				throw new EcityException(strGroupField + " is not a field of " + fclass.getName());
		}

		// Any failure inside, including an EcityException, is rethrown as a new EcityException
		// that carries only the message.
		try {
			String strSql = "";
			String strField = "";
			String strExp = "1=1";
			String tablename = fclass.getName();
			DataTable dt = null;
			if (!where.isEmpty())
				strExp = strExp + " and " + where;
			for (int i = 0; i < lstatisticType.size(); i++) {
				// 统计类型取固定的几种, 统计字段须是表的字段, 输出名加双引号(引号在解析时已去掉)
				if (lstatisticType.get(i).equalsIgnoreCase("count"))
					strField += "count(1) \"" + loutStatisticFieldName.get(i).trim() + "\"";
				else if (!ServerUtil.isStatisticType(lstatisticType.get(i)) || !fclass.containsField(lonStatisticField.get(i).trim()))
					throw new EcityException("unknown statistic " + lstatisticType.get(i) + "(" + lonStatisticField.get(i) + ")");
				else
					strField += lstatisticType.get(i) + "(" + lonStatisticField.get(i) + ") \"" + loutStatisticFieldName.get(i).trim() + "\"";
				// Commas go between the select items but not after the last one.
				if (i < lstatisticType.size() - 1)
					strField += ",";
			}
			if (groupByFieldsForStatistics.isEmpty()) {
				// With no grouping, the aggregates run over the filtered rows and return one row.
				strSql = "select " + strField + " from " + tablename + " t1 where " + strExp;
			} else {
				if (statfun == 2)//分组统计
				{
					// Range mode first reads the minimum and maximum of the group field so that
					// the break list can be padded out to cover the whole data range.
					strSql = "select max(" + strGroupField + ") max," + "min(" + strGroupField + ") min"
							+ " from " + tablename + " t1" + " where " + strExp;
					dt = objDb.executeSql(strSql);
					double max = dt.getRows().get(0).getDouble(0);
					double min = dt.getRows().get(0).getDouble(1);
					// Padding turns the breaks into start/end pairs. For example, breaks [100,200]
					// with min 50 and max 300 become [50,100,100,200,200,300], which gives the
					// pairs (50,100), (100,200) and (200,300). No padding is added at an end the
					// data does not reach past.
					if (listStatFunValue.get(0) > min) {
						listStatFunValue.add(0, listStatFunValue.get(0));
						listStatFunValue.add(0, min);
					} 
									
					if (listStatFunValue.get(listStatFunValue.size() - 1) < max) {
						listStatFunValue.add(listStatFunValue.get(listStatFunValue.size() - 1));
						listStatFunValue.add(max);
					}								
					for (int i = 0; i < listStatFunValue.size() - 1; i = i + 2) {
						double sValue = listStatFunValue.get(i);
						double eValue = listStatFunValue.get(i + 1);
						// The bounds are widened so that a shared break value falls in exactly one
						// range. Here the first range is >49.9999 and <100.0001, the second is
						// >100.0001 and <200.0002, and the third starts above 200.0001. So the
						// value 100 counts in the first range and the value 200 in the second.
						if (i == 0) {
							sValue -= 0.0001;
							eValue += 0.0001;
						} else {
							sValue += 0.0001;
							eValue += 0.0002;
						}
						String tExp = strExp + " and " + strGroupField + " > "+sValue + " and " + strGroupField + " < " + eValue;
						String tSql = "select " + strField + " from " + tablename + " t1 where " + tExp;
						dt = objDb.executeSql(tSql);
						FeatureInfo fInfo = new FeatureInfo();
						// Each range's feature starts with the group field set to the unwidened
						// bounds, for example "100.0-200.0", followed by the aggregate columns
						// with lowercased names.
						AttributeValue attributeValue = new AttributeValue(strGroupField, listStatFunValue.get(i)+"-"+listStatFunValue.get(i+1));
						fInfo.attributes.add(attributeValue);
						for (int m = 0; m < dt.getRows().size(); m++) {
							for (int k = 0; k < dt.getColumns().size(); k++) {
								String name = dt.getColumns().get(k).getColumnName();
								String value = "";
								try {
									value = dt.getRows().get(m).getString(name);
									if (value == null)
										value = "";
									attributeValue = new AttributeValue(name.toLowerCase(), value);
									fInfo.attributes.add(attributeValue);
								} catch (EcityException e) {
									throw e;
								}
							}									
							// An aggregate query without group by returns a single row, so each
							// range adds one feature.
							queryRet.features.add(fInfo);
						}
					}							
				} else {									
					// Grouped single-value mode returns one row for each distinct group value,
					// ordered by that value. The SQL runs in the statfun 1 block below.
					strSql = strGroupField + "," + strField;
					strSql = "select " + strSql + " from " + tablename + " t1 where " + strExp + " group by " + strGroupField + " order by " + strGroupField;
				}
			}								
			// Only statfun 1 still has a statement left to run; range mode has already run its
			// queries and filled the features. Null column values become empty strings.
			if (statfun == 1) {//单值统计
				dt = objDb.executeSql(strSql);
				for (int m = 0; m < dt.getRows().size(); m++) {
					FeatureInfo fInfo = new FeatureInfo();				
					for (int k = 0; k < dt.getColumns().size(); k++) {
						String name = dt.getColumns().get(k).getColumnName();
						String value = "";
						try {
							value = dt.getRows().get(m).getString(name);
							if (value == null)
								value = "";
							AttributeValue attributeValue = new AttributeValue(name.toLowerCase(), value);
							fInfo.attributes.add(attributeValue);
						} catch (EcityException e) {
							throw e;
						}
					}
					queryRet.features.add(fInfo);
				}
			}								
		} catch (Exception e) {
			throw new EcityException(e.getMessage());
		}

		return queryRet;
	}	
	
	/*
	 * 构造QueryResponse
	 */
	private QueryResponse constructQueryResponse(ITableClass featureClass, String outFields, List<Record> features)
			throws EcityException {
		// The display field name is the alias of the table's first field. With null or "*" for
		// outFields, every visible field is returned in table order. Otherwise the requested
		// fields are matched case-insensitively and kept in the order requested, and unknown or
		// invisible names are dropped without an error.
		QueryResponse queryRet = new QueryResponse();
		queryRet.layername = featureClass.getName();
		queryRet.displayFieldName = featureClass.getFields().get(0).getAlias();
		boolean bAll = false;
		outFields = (outFields == null ? "*" : outFields);
		bAll = outFields.equalsIgnoreCase("*");
		String[] arrOutField = outFields.toLowerCase().split(",");
		List<AttField> fields = featureClass.getFields();
		if (bAll) {
			for (int j = 0; j < fields.size(); j++) {
				AttField fd = fields.get(j);
				String name = fd.getColname().toLowerCase();
				if (fd.getVisible() > 0) {
					QueryResponse.FieldAliasesInfo alias = new QueryResponse.FieldAliasesInfo();
					FieldInfo field = new FieldInfo();
					alias.fieldname = fd.getColname();
					alias.aliasname = fd.getAlias();
					field.alias = fd.getAlias();
					field.name = fd.getColname();
					field.type = fd.getEsriFieldType();
					field.length = 64;

					queryRet.fieldAliases.add(alias);
					queryRet.fields.add(field);
				}
			}
		} else {
			for (int i = 0; i < arrOutField.length; i++) {
				for (int j = 0; j < fields.size(); j++) {
					AttField fd = fields.get(j);
					String name = fd.getColname().toLowerCase();
					if (fd.getVisible() > 0) {
						if (name.equalsIgnoreCase(arrOutField[i])) {
							QueryResponse.FieldAliasesInfo alias = new QueryResponse.FieldAliasesInfo();
							FieldInfo field = new FieldInfo();
							alias.fieldname = fd.getColname();
							alias.aliasname = fd.getAlias();
							field.alias = fd.getAlias();
							field.name = fd.getColname();
							field.type = fd.getEsriFieldType();
							field.length = 64;

							queryRet.fieldAliases.add(alias);
							queryRet.fields.add(field);
							break;
						}
					}
				}
			}
		}

		// Each record gives one attribute per chosen field, in the same order as fields, and a
		// null value becomes "".
		for (int i = 0; i < features.size(); i++) {
			Record f = features.get(i);
			FeatureInfo fInfo = new FeatureInfo();
			for (int k = 0; k < queryRet.fields.size(); k++) {
				String name = queryRet.fields.get(k).name;
				String value = f.getStringValue(name);
				if (value == null)
					value = "";
				AttributeValue attributeValue = new AttributeValue(name, value);
				fInfo.attributes.add(attributeValue);
			}
			queryRet.features.add(fInfo);

		}

		return queryRet;
	}

	@Override
	public QueryResponse query(QueryOption opt) throws EcityException {
		QueryResponse result = new QueryResponse();
		String tablename = opt.tablename;

		ITableClass fclass = workspace.getTableClass(tablename);

		QueryFilter filter = constructQueryFilter(fclass, opt.where, opt.outFields, opt.objectIds, opt.orderByFields,
				opt.pageno, opt.pagesize);
		// A count request takes precedence over statistics, and statistics over a plain search. A
		// count returns a response with only count set.
		if (opt.returnCountOnly) {
			result.count = fclass.getTableCount(filter);
		} else if(opt.outStatistics != null && !opt.outStatistics.isEmpty()){
			result = statisticByDbs(fclass, filter, opt);
		} else {
			List<Record> records = fclass.search(filter);
			result = constructQueryResponse(fclass, opt.outFields, records);
		}
		return result;
	}
 
	@Override
	public List<Integer> queryIds(QueryOption opt) throws EcityException {
		ITableClass fclass = workspace.getTableClass(opt.tablename);
		QueryFilter filter = constructQueryFilter(fclass, opt.where, opt.outFields, opt.objectIds, opt.orderByFields,
				opt.pageno, opt.pagesize);
		return fclass.queryIds(filter);
	}

	@Override
	public applyEditsResponse applyEditsOfLayer(applyEditsOption opt) throws EcityException {
		applyEditsResponse response = new applyEditsResponse();
		String adds = opt.adds;
		String updates = opt.updates;
		String deletes = opt.deletes;
		// 调用添加
		if (adds != null && adds.length() > 0) {
			response.addResults = addFeatures(opt.tablename, adds).addResults;
		}
		// 调用修改
		if (updates != null && updates.length() > 0) {
			response.updateResults = updateFeatures(opt.tablename, updates).updateResults;
		}
		// 调用删除
		if (deletes != null && deletes.length() > 0) {
			response.deleteResults = deleteFeatures(opt.tablename, deletes).deleteResults;
		}
		return response;
	}

	/**
	 * adds must be a JSON array of objects with an "attributes" member. A JSON error on any item,
	 * including one raised inside addAFeatureByJson, fails the whole call with an EcityException
	 * that quotes the input.
	 */
	private applyEditsResponse addFeatures(String tablename, String adds) throws EcityException {
		applyEditsResponse response = new applyEditsResponse();
		try {
			JSONArray jsonArr = new JSONArray(adds);
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject jsonObj = jsonArr.getJSONObject(i);
				applyEditsResponse.ResultInfo resultInfo = addAFeatureByJson(tablename, jsonObj);
				response.addResults.add(resultInfo);
			}
			return response;
		} catch (JSONException e) {
			throw new EcityException(adds + " is not json String!");
		}
	}

	private applyEditsResponse.ResultInfo addAFeatureByJson(String tablename, JSONObject jsonObj) throws JSONException,
			EcityException {
		// An item's own "tablename" overrides the table of the request.
		if (jsonObj.has("tablename")) {
			tablename = jsonObj.getString("tablename");
		}
		ITableClass featureClass = workspace.getTableClass(tablename);
		String attributes = jsonObj.getString("attributes");
		List<AttributeValue> attValue = ServerUtil.parseAttributeValue(attributes);

		int objectid = 0;
		applyEditsResponse.ResultInfo resultInfo = new applyEditsResponse.ResultInfo();

		// Failures in building or appending the record are stored as the item's error. Then
		// objectid stays 0 and success is false, so success means append returned a positive id.
		try {
			Record feature = constructFeature(featureClass, attValue);

			objectid = (int) featureClass.append(feature);

		} catch (Exception e) {
			resultInfo.error = new applyEditsResponse.error();
			resultInfo.error.description = e.getMessage();
		}
		resultInfo.tablename = tablename;
		resultInfo.objectId = objectid;
		resultInfo.success = (objectid > 0 ? true : false);

		return resultInfo;
	}

	/**
	 * Updates read the object id from the attribute whose key matches the OID field, ignoring
	 * case. When that attribute is missing the id stays 0, and the item is reported as an error
	 * without touching the table.
	 */
	private applyEditsResponse updateFeatures(String tablename, String updates) throws EcityException {
		applyEditsResponse response = new applyEditsResponse();
		try {
			JSONArray jsonArr = new JSONArray(updates);
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject jsonObj = jsonArr.getJSONObject(i);
				if (jsonObj.has("tablename")) {
					// The reassigned tablename carries over to later items that give no
					// "tablename" of their own.
					tablename = jsonObj.getString("tablename");
				}
				ITableClass featureClass = workspace.getTableClass(tablename);
				String oIDField = featureClass.getOIDField();
				String attributes = jsonObj.getString("attributes");
				List<AttributeValue> attValue = ServerUtil.parseAttributeValue(attributes);

				int objectid = 0;
				for (int j = 0; j < attValue.size(); j++) {
					if (attValue.get(j).key.equalsIgnoreCase(oIDField.toLowerCase())) {
						objectid = Integer.valueOf(attValue.get(j).value);
						break;
					}
				}
				applyEditsResponse.ResultInfo resultInfo = new applyEditsResponse.ResultInfo();
				resultInfo.objectId = objectid;
				resultInfo.success = false;
				if (objectid > 0) {
					try {
						// The stored record is loaded first, so attributes left out of the JSON
						// keep their current values. Only the keys supplied, other than the OID,
						// are overwritten.
						Record feature = featureClass.getRecord(objectid);
						setFeatureValue(feature, attValue);
						featureClass.update(objectid, feature);
						resultInfo.success = true;
					} catch (Exception e) {
						resultInfo.error = new applyEditsResponse.error();
						resultInfo.error.description = e.getMessage();
					}
				} else {
					resultInfo.error = new applyEditsResponse.error();
					resultInfo.error.description = "objectid is 0";
				}

				resultInfo.tablename = tablename;
				response.updateResults.add(resultInfo);
			}
		} catch (JSONException e) {
			throw new EcityException(updates + " is not json String!");
		}
		return response;
	}

	/**
	 * deletes is a comma-separated id list with the spaces removed; for example, "3, 5" deletes
	 * ids 3 and 5 of the request's table. A non-numeric id throws NumberFormatException out of the
	 * loop. An id of zero or less is reported as an error and delete is not called for it.
	 */
	private applyEditsResponse deleteFeatures(String tablename, String deletes) throws EcityException {
		applyEditsResponse response = new applyEditsResponse();
		deletes = deletes.replace(" ", "");
		String ids[] = deletes.split(",");
		ITableClass featureClass = workspace.getTableClass(tablename);
		for (int i = 0; i < ids.length; i++) {
			int objectid = Integer.valueOf(ids[i]);

			applyEditsResponse.ResultInfo resultInfo = new applyEditsResponse.ResultInfo();
			resultInfo.objectId = objectid;
			resultInfo.tablename = tablename;
			resultInfo.success = false;
			if (objectid > 0) {
				try {
					featureClass.delete(objectid);
					resultInfo.success = true;
				} catch (Exception e) {
					resultInfo.error = new applyEditsResponse.error();
					resultInfo.error.description = e.getMessage();
				}

			} else {
				resultInfo.error = new applyEditsResponse.error();
				resultInfo.error.description = "objectid is 0";
			}
			response.deleteResults.add(resultInfo);
		}
		return response;
	}

	/**
	 * The OID attribute is skipped so that append assigns the id. The table class is attached
	 * after the values are set.
	 */
	private Record constructFeature(ITableClass featureClass, List<AttributeValue> attValue) throws EcityException {
		Record feature = featureClass.createRecord();
		for (int i = 0; i < attValue.size(); i++) {
			String field = attValue.get(i).key;
			String value = attValue.get(i).value;
			if (!field.equalsIgnoreCase(featureClass.getOIDField()))
				feature.setValue(field, value);
		}
		feature.setTableClass(featureClass);
		return feature;

	}

	/**
	 * Skips the OID in the same way as constructFeature, using the table class the loaded record
	 * already carries.
	 */
	private void setFeatureValue(Record feature, List<AttributeValue> attValue) throws EcityException {
		for (int i = 0; i < attValue.size(); i++) {
			String field = attValue.get(i).key;
			String value = attValue.get(i).value;
			if (!field.equalsIgnoreCase(feature.getTableClass().getOIDField()))
				feature.setValue(field, value);
		}
	}

	@Override
	public void deleteBySelectRows(String tablename, String where) throws EcityException {
		// 表名须是库中已有的表
		if (!workspace.getDb().getTables().stream().anyMatch(tablename::equalsIgnoreCase))
			throw new EcityException("表" + tablename + "不存在");
		// The where text is placed into the statement exactly as given.
		String strSql = "delete from " + tablename + " where " + where;
		workspace.getDb().executeSqlNoQuery(strSql);
	}

	@Override
	public void replaceAtt(String tablename, String objectIds, String where, String fields, String values)
			throws EcityException {
		// The object ids are used only when no where clause is given. fields and values are split
		// on commas and paired by position; for example, "a,b" with "1,2" sets a to "1" and b to
		// "2". Every value is passed as a string.
		ITableClass featureClass = workspace.getTableClass(tablename);
		QueryFilter filter = new QueryFilter();
		if (objectIds != null && !objectIds.isEmpty() && (where == null || where.isEmpty())) {
			ServerUtil.checkObjectIds(objectIds);
			where = featureClass.getOIDField() + " in (" + objectIds + ")";
		}
		filter.setWhere(where);
		List<String> columns = new ArrayList<String>();
		List<Object> listValue = new ArrayList<Object>();

		String arrField[] = fields.split(",");
		for (int i = 0; i < arrField.length; i++) {
			columns.add(arrField[i]);
		}
		String arrValue[] = values.split(",");
		for (int i = 0; i < arrValue.length; i++) {
			listValue.add(arrValue[i]);
		}
		featureClass.updatePartAttByFilter(columns, listValue, filter);
	}
}
