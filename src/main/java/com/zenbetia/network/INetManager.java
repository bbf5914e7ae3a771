package com.zenbetia.network;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.Feature;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.feature.QueryFilter;

import java.util.List;

/**
 * Declares editing and topology queries over one named network in a workspace, where each feature
 * class is addressed by an int dno and each feature by a long id. Points and lines are added,
 * moved, re-attributed, merged, deleted or marked old. The get...Id query methods fill
 * caller-supplied lists with ids and matching dnos, while the variants without Id return Feature
 * lists.
 */
public interface INetManager {
	
	public String getNetName();
	public IWorkspace getWorkspace();
	public IFeatureClass getNetFeatureClass(int dno) throws EcityException;
	
	public List<Feature> search(List<Integer> dnos, QueryFilter filter, boolean isReturnShape) throws EcityException;
	
	public long appendPoint(int dno, Feature fea) throws EcityException;
	/**
	 * The new line's ends are given as (dno, id) pairs, stdno with stnod and eddno with ednod,
	 * matching the start and end node ids NetTopoCache stores for each line.
	 */
	public long appendLine(int dno, Feature fea, int stdno, long stnod, int eddno, long ednod) throws EcityException;
	/**
	 * Takes the point's dno and feature plus the dno and id of the line it is placed on, and
	 * returns a long id.
	 */
	public long appendPointOnLine(int pdno, Feature pfea, int lindno, long linid) throws EcityException;
	
	public void updateFeatureAtt(int dno, long gid, Feature fea) throws EcityException;
	
	public void movePoint(int dno, long gid, Feature fea, int movePointMode) throws EcityException;
	public void moveLine(int dno, long gid, Feature fea) throws EcityException;
	
	public void deletePoint(int dno, long gid) throws EcityException;
	/**
	 * Only a point id is given; NetTopoCache.getPointDnoById answers the same question for one
	 * network and returns -1 for an unknown id.
	 */
	public int getPointDnoById(long pointid) throws EcityException;
	public void deleteLine(int dno, long linid, int deletePointType) throws EcityException;
	
	/**
	 * Results come back through the passed lists; NetTopoCache's methods of these names clear the
	 * lists first and throw when either list is null.
	 */
	public void getLineIdByPoint(int dno, long pointid, List<Long> lineids, List<Integer> linedno, boolean bReturnFeatureCls) throws EcityException;
	public void getPointIdByLine(int dno, long linid, List<Long> pointids, List<Integer> pointdno, boolean bReturnFeatureCls) throws EcityException;
	public void getRelationPointId(int dno, long id, List<Long> pointids, List<Integer> pointdno, boolean bReturnFeatureCls) throws EcityException;
	public void getLineIdByTwoPoint(int dno1, long pid1, int dno2, long pid2, List<Long> lineids, List<Integer> linedno, boolean bReturnFeatureCls) throws EcityException;
	
	public List<Feature> getLineByPoint(int dno, long pointid, boolean bReturnFeatureCls) throws EcityException;
	public List<Feature> getPointByLine(int dno, long linid, boolean bReturnFeatureCls) throws EcityException;
	
	public List<Feature> getRelationPoint(int dno, long ptid, boolean bReturnFeatureCls) throws EcityException;
	public List<Feature> getLineByTwoPoint(int dno, long ptid, int dno2, long pid2, boolean bReturnFeatureCls) throws EcityException;
	public void mergePointToPoint(int dno1, long pid1, int dno2, long pid2) throws EcityException;
	public void movePointToLine(int pdno, long pid, int ldno, long lid) throws EcityException;
	
	public void updatePointDno(int dno, int newdno, long pid) throws EcityException;
	public void updatePointDnoByFilter(int dno, int newdno, QueryFilter filter) throws EcityException;
	public void updatePartAttByFilter(int dno, List<String> fields, List<Object> values, QueryFilter filter) throws EcityException;
	public List<Long> getErrorTopoLineByFilter(int dno, QueryFilter filter) throws EcityException;
	
	/**
	 * These checks each take a dno and a QueryFilter and return ids as a list of Long.
	 */
	public List<Long> getRepeatFieldFeature(int dno, String fieldname, QueryFilter filter) throws EcityException;
	
	public List<Long> getCnnNumFeature(int dno, QueryFilter filter, int cnnnum, int compare) throws EcityException;
	public List<Long> getSingleFeature(int dno, QueryFilter filter) throws EcityException;
	public List<Long> getErrorDiameterFeature(int dno, QueryFilter filter) throws EcityException;
	
	public void makePoint2Old(int dno, long pid) throws EcityException;
	public void makeLine2Old(int dno, long linid) throws EcityException;
	
	public void deleteOldFeature(int dno, long gid) throws EcityException;
}
