/*
 * Edits and queries a network of node rows and line rows. Each line row names its start and end
 * node ids in stnod and ednod, and each row carries a dno that selects the feature class it
 * belongs to. Editing methods such as deletePoint, movePoint, mergePointToPoint, appendPointOnLine
 * and movePointToLine wrap several feature-class writes in workspace.startEdit, endEdit and
 * rollbackEdit. They keep line endpoints, line geometry, the derived gchang length and the node
 * angles in step. Topology lookups read NetTopoCache when the caller asks for it and the cache
 * holds this net; otherwise they build SQL against the derived node and line tables. Check queries
 * return gid lists for isolated nodes, nodes by connection count, lines with dangling ends,
 * unlisted diameters and duplicated field values, and two methods copy rows into archive tables.
 */
package com.zenbetia.network;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.structs.DbMetaField;
import com.zenbetia.define.structs.DbMetaInfo;
import com.zenbetia.define.structs.DbMetaNetFeature;
import com.zenbetia.exception.EcityException;
import com.zenbetia.feature.Feature;
import com.zenbetia.feature.IFeatureClass;
import com.zenbetia.feature.QueryFilter;
import com.zenbetia.geometry.Geometry;
import com.zenbetia.geometry.Path;
import com.zenbetia.geometry.Point;
import com.zenbetia.geometry.Polyline;
import com.zenbetia.util.EcityMath;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * Holds one net's metadata, database handle and workspace, all set in the constructor. Every
 * method derives its table names and feature classes from them, so an instance serves one net
 * layer.
 */
public class NetManager implements INetManager 
{

	/**
	 * Runs the raw SQL strings built by the query methods; feature-class writes go through the
	 * workspace instead.
	 */
	protected IECityDb objDb = null;
	protected DbMetaInfo meta = null;
	protected IWorkspace workspace = null;
	/**
	 * Node and line table names plus their archive counterparts, each built from the layer name
	 * plus a fixed suffix.
	 */
	protected String tableNameNod ="";
	protected String tableNameLin ="";	
	protected String tableNameNodOld ="";
	protected String tableNameLinOld ="";	
	
	/**
	 * Message thrown by moveLine when either end of the new geometry differs from the stored line
	 * end by 0.01 or more on an axis.
	 */
	private final static String Error_MoveLine_CannotMovePoint="移动线时不能修改端点的坐标";
	
	
	
	/**
	 * 构造函数
	 */
	public NetManager(IWorkspace workspace,DbMetaInfo meta,IECityDb objDb) {		
		this.meta = meta;
		this.objDb = objDb;
		this.workspace = workspace;
		// meta must be non-null because the names are built from its layer name here; for a layer
		// named water they become water_nod, water_lin, water_nod_old and water_lin_old.
		tableNameNod = meta.getLayername()+"_nod";
		tableNameLin = meta.getLayername()+"_lin";
		tableNameNodOld = meta.getLayername()+"_nod_old";
		tableNameLinOld = meta.getLayername()+"_lin_old";	
	}
	
	
	
	
	/**
	 * Writes the endpoint ids, then computes gchang from geometry and elevations and writes angles
	 * onto both end nodes. setFeatureAngle reads and updates the node rows, so both nodes must
	 * already exist. Those node updates happen before the line itself is appended, and no edit
	 * session is opened here.
	 */
	@Override
	public long appendLine(int dno, Feature feature, int stdno, long stnod,
			int eddno, long ednod) throws EcityException 
	{
		IFeatureClass fclass = getNetFeatureClass(dno);		
		feature.setValue("stnod", stnod);
		feature.setValue("ednod", ednod);	
		
		setFeatureGChang(feature,stdno,stnod,eddno,ednod);
		setFeatureAngle(feature,stdno,stnod,eddno,ednod);
		
		return fclass.append(feature);
	}
	
	
	/**
	 * Appends to the class for dno with no topology checks; lines are linked to the node later
	 * through appendLine or the split methods.
	 */
	@Override
	public long appendPoint(int dno, Feature feature) throws EcityException 
	{
		IFeatureClass fclass = getNetFeatureClass(dno);	
		return fclass.append(feature);
	}

	
	/**
	 * A node shared by exactly two lines is dissolved by merging those lines into one; otherwise
	 * every attached line is deleted. All writes run in one edit session, and any exception rolls
	 * it back and is rethrown as an EcityException carrying the original message.
	 */
	@Override
	public void deletePoint(int dno, long gid) throws EcityException
	{
		workspace.startEdit();
		try
		{
			IFeatureClass fclass = getNetFeatureClass(dno);
			List<Long>  linId = new ArrayList<Long>();
			List<Integer> linDno = new ArrayList<Integer>();
			// Uncached lookup, so the line list reflects the database inside this edit session.
			getLineIdByPoint(dno, gid, linId, linDno,false);			
			
			if (linId.size() == 2)
			{
				IFeatureClass fclass1 = getNetFeatureClass(linDno.get(0));	
				IFeatureClass fclass2 = getNetFeatureClass(linDno.get(1));	
				Feature f1 = fclass1.getFeature(linId.get(0), true);
				Feature f2 = fclass2.getFeature(linId.get(1), true);

				long stnod1 = f1.getLongValue("stnod");
				long stnod2 = f2.getLongValue("stnod");	
				
				Polyline line1 = (Polyline)f1.getGeometry();
				Polyline line2 = (Polyline)f2.getGeometry();
				List<Point> pointArray1 = line1.getPaths().get(0).getPointArray();
				List<Point> pointArray2 = line2.getPaths().get(0).getPointArray();
				
				// The merged geometry receives only the two far-end vertices, so interior vertices
				// of both lines are not carried over.
				List<Point> pointArray = new ArrayList<Point>();
				
				long stnod = 0;
				long ednod = 0;
				if (stnod1 == gid)
				{
					if (stnod2 == gid)	// 两线起点均为删除点
					{
						stnod = f1.getLongValue("ednod");	
						ednod = f2.getLongValue("ednod");	
						pointArray.add(pointArray1.get(pointArray1.size()-1));
						pointArray.add(pointArray2.get(pointArray2.size()-1));						
					}
					else	// 线1起点、线2终点为删除点
					{
						stnod = stnod2;	
						ednod = f1.getLongValue("ednod");	
						pointArray.add(pointArray2.get(0));
						pointArray.add(pointArray1.get(pointArray1.size()-1));
					}										
				}
				else
				{
					if (stnod2 == gid)	// 线1终点、线2起点为删除点
					{
						stnod = stnod1;	
						ednod = f2.getLongValue("ednod");
						pointArray.add(pointArray1.get(0));
						pointArray.add(pointArray2.get(pointArray2.size()-1));									
					}
					else	// 两线终点均为删除点
					{
						stnod = stnod1;	
						ednod = stnod2;	
						pointArray.add(pointArray1.get(0));
						pointArray.add(pointArray2.get(0));						
					}									
				}
				
				line2.getPaths().get(0).setPointArray(pointArray);
				f2.setGeometry(line2);
				f2.setValue("stnod", stnod);
				f2.setValue("ednod", ednod);
				// Only gchang is recomputed for the merged line; node angles are not rewritten.
				// The new ends' dnos are looked up by id because they may lie in other classes
				// than the deleted node.
				setFeatureGChang(f2,getPointDnoById(stnod),stnod,getPointDnoById(ednod),ednod);
				
				fclass2.update(linId.get(1), f2);		
				fclass1.delete(linId.get(0));
			}
			else
			{				
				// With zero, one, or three or more lines, each line is deleted in mode 0, which
				// leaves its other end node in place.
				for(int i=0;i<linId.size();i++)
				{
					deleteLine(linDno.get(i),linId.get(i),0);
				}
			}
			
			fclass.delete(gid);
			
			// 编辑事务
			workspace.endEdit();	
			
		}
		catch (Exception e) 
		{
			System.out.println(e.getMessage());
			workspace.rollbackEdit();
			throw new EcityException(e.getMessage());		
			
		}			
				
	}

	/**
	 * Accepts only a reshape of the line's interior: both new ends must match the stored ends
	 * within 0.01 on each axis, otherwise it throws without writing. Example: an old start at
	 * (100, 200) with a new start at (100.005, 200) passes, while (100.02, 200) throws. No edit
	 * session is opened here.
	 */
	@Override
	public void moveLine(int dno, long gid, Feature feature)
			throws EcityException {


		IFeatureClass fclass = getNetFeatureClass(dno);	
		
		Polyline line0 = (Polyline)feature.getGeometry();
		List<Point> pointArray0 = line0.getPaths().get(0).getPointArray();
		
		Feature oldf = fclass.getFeature(gid,true);
		Polyline line = (Polyline)oldf.getGeometry();
		List<Point> pointArray = line.getPaths().get(0).getPointArray();
		
		Point newStart = pointArray0.get(0);
		Point newEnd = pointArray0.get(pointArray0.size()-1);
		Point oldStart = pointArray.get(0);
		Point oldEnd = pointArray.get(pointArray.size()-1);
		
		if (Math.abs(newStart.getX() -oldStart.getX()) <0.01									
				&& Math.abs(newStart.getY() -oldStart.getY()) <0.01
				&& Math.abs(newEnd.getX() -oldEnd.getX()) <0.01
				&& Math.abs(newEnd.getY() -oldEnd.getY()) <0.01)	
		{
			// Endpoint ids come from the stored row rather than the passed feature, so the line
			// cannot be relinked through this call.
			long stnod = oldf.getLongValue("stnod");
			long ednod = oldf.getLongValue("ednod");
			setFeatureGChang(feature,getPointDnoById(stnod),stnod,getPointDnoById(ednod),ednod);
			fclass.update(gid,feature);
			return;
		}
		else
		{
			throw new EcityException(Error_MoveLine_CannotMovePoint);
		}
		
	}

	/**
	 * Mode 1 drags each attached line's matching end vertex along with the node and refreshes that
	 * line's gchang and both end nodes' angles. Any other mode moves only the node geometry, and
	 * line ends stay where they were. All writes share one edit session that is rolled back on any
	 * exception.
	 */
	@Override
	public void movePoint(int dno, long gid, Feature feature,
			int movePointMode) throws EcityException 
	{
		
		IFeatureClass fclass = getNetFeatureClass(dno);
		
		workspace.startEdit();
		
		try
		{	
			// 模式1：同时移动关联线的端点
			if (movePointMode == 1)
			{				
				List<Long>  linId = new ArrayList<Long>();
				List<Integer> linDno = new ArrayList<Integer>();
				getLineIdByPoint(dno, gid, linId, linDno,false);				
				
				for(int i=0; i< linId.size();i++)
				{
					IFeatureClass lineClass = getNetFeatureClass(linDno.get(i));					
					Feature f = lineClass.getFeature(linId.get(i), true);
					Polyline line1 = (Polyline)f.getGeometry();
					List<Point> pointArray1 = line1.getPaths().get(0).getPointArray();
					long stnod = f.getLongValue("stnod");
					long ednod = f.getLongValue("ednod");
					// When stnod equals gid the first vertex is replaced, otherwise the last,
					// which relies on the lookup returning only lines that end at gid. The passed
					// feature's geometry must be a Point, or the cast fails and the session rolls
					// back.
					if (stnod == gid)
					{
						pointArray1.set(0, (Point)feature.getGeometry());						
					}
					else
					{
						pointArray1.set(pointArray1.size()-1, (Point)feature.getGeometry());
					}	
					
					// setFeatureAngle writes angle attributes on both end nodes, including the
					// moved node, before that node's geometry is updated after the loop.
					int stdno = getPointDnoById(stnod);
					int eddno = getPointDnoById(ednod);
					setFeatureGChang(f,stdno,stnod,eddno,ednod);
					setFeatureAngle(f,stdno,stnod,eddno,ednod);
					
					lineClass.update(linId.get(i), f);					
				}
			}
			
			//移动端点，更新几何
			fclass.updateGeometry(gid,feature);			
			
			// 编辑事务
			workspace.endEdit();
		}
		catch (Exception e) 
		{
			workspace.rollbackEdit();
			throw new EcityException(e.getMessage());
		}		
		
		
	}

	/**
	 * Attribute-only update through the class for dno; nothing here recomputes gchang or node
	 * angles.
	 */
	@Override
	public void updateFeatureAtt(int dno, long gid, Feature feature)
			throws EcityException 
	{
		IFeatureClass fclass = getNetFeatureClass(dno);	
		fclass.updateAtt(gid, feature);

	}

	
	@Override
	public String getNetName() {
		return meta.getLayername();
	}



	@Override
	public IWorkspace getWorkspace() {		
		return workspace;
	}




	/**
	 * Every dno-based method resolves its feature class here, from this net's layer name and the
	 * dno.
	 */
	@Override
	public IFeatureClass getNetFeatureClass(int dno)throws EcityException {
		return this.getWorkspace().getNetFeatureClass(meta.getLayername(), dno);
	}



	/**
	 * Resolves ids through getLineIdByPoint, then loads each line with geometry from the class of
	 * its own dno, keeping the same order.
	 */
	@Override
	public List<Feature> getLineByPoint(int dno, long gid,boolean bUseCache) throws EcityException 
	{
		List<Feature> listLine = new ArrayList<Feature>(); 
		List<Long>  linId = new ArrayList<Long>();
		List<Integer> linDno = new ArrayList<Integer>();
		getLineIdByPoint(dno, gid, linId, linDno,bUseCache);
		for(int i=0; i< linId.size();i++)
		{
			Feature f = getNetFeatureClass(linDno.get(i)).getFeature(linId.get(i), true);
			listLine.add(f);
		}
		return listLine;
	}




	/**
	 * Appends to the caller's lists rather than replacing them, keeping linId and linDno aligned
	 * index for index. The cache is used only when bUseCache is true and NetTopoCache reports this
	 * net as cached; editing methods pass false so they see current rows.
	 */
	@Override
	public void getLineIdByPoint(int dno, long gid, List<Long> linId,
			List<Integer> linDno,boolean bUseCache) throws EcityException 
	{		
		Boolean isCache = bUseCache && NetTopoCache.isCache(getNetName());
		
		if(isCache)
		{
			NetTopoCache.getLineIdByPoint(getNetName(),dno,gid,linId,linDno);
			return;
		}
		

		// The SQL matches on node gid alone, with no dno condition, so a line is found in whatever
		// class it sits; a line whose both ends are gid comes back as one row.
		String strSql = "select gid,dno from "+ tableNameLin + " where stnod="+gid+" or ednod="+gid;		
		DataTable dt = objDb.executeSql(strSql);
		for(int i=0;i<dt.getRows().size();i++)
		{
			linId.add(dt.getRows().get(i).getLong(0));
			linDno.add(dt.getRows().get(i).getInt(1));			
		}
		
	}


	
	/**
	 * Loads node features in the order getPointIdByLine returns them, start node first when both
	 * exist.
	 */
	@Override
	public List<Feature> getPointByLine(int dno, long gid,boolean bUseCache)
			throws EcityException 
	{
		List<Feature> listPoint = new ArrayList<Feature>(); 
		List<Long>  pointId = new ArrayList<Long>();
		List<Integer> pointDno = new ArrayList<Integer>();
		getPointIdByLine(dno, gid, pointId, pointDno,bUseCache);		
		for(int i=0;i< pointId.size();i++)
		{
			Feature f = getNetFeatureClass(pointDno.get(i)).getFeature(pointId.get(i), true);
			listPoint.add(f);
		}
		return listPoint;

	}

	/**
	 * Reads the line's stnod and ednod, then fetches both node rows with their dno. Callers such
	 * as the split methods take index 0 as the start and index 1 as the end, so the ordering step
	 * matters; a missing line leaves the lists untouched.
	 */
	@Override
	public void getPointIdByLine(int dno, long gid, List<Long> pointId,
			List<Integer> pointDno,boolean bUseCache) throws EcityException 
	{
		
		Boolean isCache =bUseCache && NetTopoCache.isCache(getNetName());
		
		if(isCache == true)
		{
			NetTopoCache.getPointIdByLine(getNetName(), dno, gid,pointId,pointDno);
			return;
		}
		
		
		String where= " gid in (";		
		String strSql ="select stnod, ednod from "+ tableNameLin +" where gid="+gid;		
		DataTable dt = objDb.executeSql(strSql);	
		
		if (dt.getRows().size() > 0)
		{
			where+=dt.getRows().get(0).getLong(0)+","+dt.getRows().get(0).getLong(1)+")";		
			
			// Sorting on the boolean gid=ednod puts the non-end row (false) ahead of the end node
			// (true). Example: stnod 12 and ednod 7 give rows 12 then 7, even though 7 is the
			// smaller gid. A missing node row, or a line whose two ends are the same node, yields
			// fewer than two ids.
			strSql = "select gid,dno from "+tableNameNod+" where "+where+" order by gid="+dt.getRows().get(0).getLong(1);	// 先起点后终点
			dt = objDb.executeSql(strSql);
			for(int i=0;i<dt.getRows().size();i++)
			{
				pointId.add(dt.getRows().get(i).getLong(0));
				pointDno.add(dt.getRows().get(i).getInt(1));			
			}			
		}		
	}

	/**
	 * Lines joining the two nodes in either direction, each loaded with geometry from its own
	 * class.
	 */
	@Override
	public List<Feature> getLineByTwoPoint(int stdno, long stgid, int eddno, long edgid,boolean bUseCache)
			throws EcityException 
	{
		List<Feature> listLine = new ArrayList<Feature>(); 
		List<Long> linId = new ArrayList<Long>();
		List<Integer> linDno = new ArrayList<Integer>();
		getLineIdByTwoPoint( stdno,  stgid, eddno, edgid,linId,linDno,bUseCache);		
		for(int i=0; i< linId.size();i++)
		{
			Feature f = getNetFeatureClass(linDno.get(i)).getFeature(linId.get(i), true);
			listLine.add(f);
		}
		return listLine;	
		
	}

	@Override
	public void getLineIdByTwoPoint(int stdno, long stgid, int eddno,
			long edgid, List<Long> linId, List<Integer> linDno,boolean bUseCache)
			throws EcityException 
	{
		
		Boolean isCache = bUseCache && NetTopoCache.isCache(getNetName());
		
		if(isCache == true)
		{
			NetTopoCache.getLineIdByTwoPoint(getNetName(),stdno, stgid,eddno,edgid,linId,linDno);
			return;
		}
		
		
		// Both orientations are matched, so a line stored as edgid→stgid is returned as well.
		String strSql = "select gid,dno from "+ tableNameLin + " where (stnod="+stgid+" and ednod="+edgid+") or (stnod="+edgid+" and ednod="+stgid+")";						
		DataTable dt = objDb.executeSql(strSql);	
		
		for(int i=0; i< dt.getRows().size();i++)
		{
			linId.add(dt.getRows().get(i).getLong(0));
			linDno.add(dt.getRows().get(i).getInt(1));			
		}
	}

	/**
	 * Neighbouring nodes one line away, each loaded from its own class.
	 */
	@Override
	public List<Feature> getRelationPoint(int dno, long gid,boolean bUseCache) throws EcityException 
	{
		List<Feature> listPoint = new ArrayList<Feature>(); 
		List<Long> pointId = new ArrayList<Long>();
		List<Integer> pointDno = new ArrayList<Integer>();
		getRelationPointId(dno,gid,pointId,pointDno,bUseCache);		
		for(int i=0; i< pointId.size();i++)
		{
			Feature f = getNetFeatureClass(pointDno.get(i)).getFeature(pointId.get(i), true);
			listPoint.add(f);
		}		
		return listPoint;	
		
	}

	/**
	 * Collects the nodes at the other end of every line touching gid.
	 */
	@Override
	public void getRelationPointId(int dno, long gid,List<Long>  pointId,	List<Integer> pointDno,	boolean bUseCache) 
			throws EcityException 
	{
		Boolean isCache = bUseCache && NetTopoCache.isCache(getNetName());
		
		if(isCache == true)
		{
			NetTopoCache.getRelationPoint(getNetName(), dno, gid,pointId,pointDno);
			return;
		}
		
		
		String strSql="";
		strSql+="select stnod gid1, t2.dno dno1 from "+ this.tableNameLin+" t1,"+this.tableNameNod+" t2 "
			+"where t1.stnod = t2.gid and (ednod = "+gid+" or stnod = "+gid+")";
		
		strSql+=" union ";
		
		strSql+="select ednod gid1, t2.dno dno1 from "+ this.tableNameLin+" t1,"+this.tableNameNod+" t2 "
		+"where t1.ednod = t2.gid and (ednod = "+gid+" or stnod = "+gid+")";
		
		
		DataTable dt = objDb.executeSql(strSql);			
		for(int i=0;i<dt.getRows().size();i++)
		{
			long gid1 = dt.getRows().get(i).getLong(0);
			int dno1 = dt.getRows().get(i).getInt(1);	
			if (gid1 != gid)
			{
				pointId.add(gid1);
				pointDno.add(dno1);
			}
		}
		
	}

	
	/**
	 * Mode 1 also deletes end nodes left without any line; other modes delete only the line. No
	 * edit session is opened here, so callers such as deletePoint supply one.
	 */
	@Override
	public void deleteLine(int dno, long gid,int deleteMode) throws EcityException 
	{
		IFeatureClass f = getNetFeatureClass(dno);
		
		List<Long> pointId = new ArrayList<Long>(); 
		List<Integer> pointDno = new ArrayList<Integer>();	
		
		//级联删除端点
		if (1 == deleteMode)
		{
			
			// Endpoints are read before the delete, because afterwards the line row and its stnod
			// and ednod are gone.
			getPointIdByLine(dno, gid,pointId,pointDno,false);		
		}
		
		
		f.delete(gid);
		
		//级联删除端点
		for(int i=0; i< pointId.size();i++)
		{			
			// A node is deleted only when a fresh lookup finds no remaining line, so a node still
			// shared with another line survives.
			List<Long>  linId = new ArrayList<Long>();
			List<Integer> linDno = new ArrayList<Integer>();			
			getLineIdByPoint(pointDno.get(i),pointId.get(i),linId,linDno,false);
			if (linId.size() == 0)
			{
				getNetFeatureClass(pointDno.get(i)).delete(pointId.get(i));
			}
		}
		
	}

	
	/**
	 * Inserts a node on line gid and splits the line there. An appended copy runs from the
	 * original start to the new node, and row gid is rewritten to run from the new node to the
	 * original end. Returns the new node's gid after the session commits; any exception rolls back
	 * everything, including the node insert.
	 */
	@Override
	public long appendPointOnLine(int dno, Feature feature, int lDno, long gid)
			throws EcityException 
	{
		
		long gidPoint = 0;
		workspace.startEdit();
		
		try
		{
			IFeatureClass fclass = getNetFeatureClass(dno);	
			IFeatureClass fLineclass = getNetFeatureClass(lDno);
			
			// 1. 添加端点
			gidPoint = fclass.append(feature);		
			
			// 取第一段线
			List<Long>  pointId = new ArrayList<Long>();
			List<Integer> pointDno = new ArrayList<Integer>();
			// Start and end ids are read from the still unchanged line row and supply the dnos and
			// ids for each half's length and angle.
			getPointIdByLine(lDno, gid,pointId,pointDno,false);						
			Feature featureLine =fLineclass.getFeature(gid, true);			
			Polyline line1 = (Polyline)featureLine.getGeometry();
			List<Point> pointArray1 = line1.getPaths().get(0).getPointArray();			
			
			//保存原值
			Point edPoint = pointArray1.get(pointArray1.size()-1);
			// The original last vertex and ednod are saved so the second half can be restored on
			// the same feature after the first half is appended.
			long ednod =  featureLine.getLongValue("ednod");
			
			// First half: the last vertex becomes the new node's position, and the interior
			// vertices stay as they were.
			pointArray1.set(pointArray1.size()-1, (Point)feature.getGeometry());
			featureLine.setValue("ednod", gidPoint);
			setFeatureGChang(featureLine,pointDno.get(0),pointId.get(0),dno,gidPoint);			
			// Appending creates a new line row; the same feature object is then reused for the
			// second half.
			fLineclass.append(featureLine);			
			
			// 取第二段线
			pointArray1.set(pointArray1.size()-1, edPoint);							
			featureLine.setValue("ednod", ednod);
			
			pointArray1.set(0, (Point)feature.getGeometry());
			featureLine.setValue("stnod", gidPoint);
			
			// Angles are written only for the second half, on the new node and the original end
			// node.
			setFeatureGChang(featureLine,dno,gidPoint,pointDno.get(1),pointId.get(1));
			setFeatureAngle(featureLine,dno,gidPoint,pointDno.get(1),pointId.get(1));
			
			fLineclass.update(gid, featureLine);			
			
			
			// 编辑事务
			workspace.endEdit();
		}
		catch (Exception e) 
		{
			workspace.rollbackEdit();
			throw new EcityException(e.getMessage());
		}
		
		return gidPoint;
	}

	/**
	 * Returns nodes of class dno whose count of line ends compares to cnnnum as compare says:
	 * negative means fewer, zero means equal, positive means more. The count comes from a union
	 * all of every line's stnod and ednod joined to the filtered nodes and grouped by node id.
	 * Example: compare 1 with cnnnum 2 finds nodes where three or more line ends meet.
	 */
	@Override
	public List<Long> getCnnNumFeature(int dno, QueryFilter filter,	int cnnnum, int compare) throws EcityException 
	{
		// Nodes with no line never appear in the join, so the equal-to-zero case is answered by
		// the isolated-node query instead.
		if (compare == 0 && cnnnum == 0)
		{
			return getSingleFeature(dno,filter);
		}
		
		IFeatureClass f = getNetFeatureClass(dno);
		
		String where="";	
		
		where = f.getWhereByFilter(filter);
		if (where !=null && where.length()>0)
		{
			// The filter clause is split on and, then on or, and each term is prefixed with t2. so
			// it refers to the node table in the join. Example: "a=1 and b=2" for dno 5 becomes
			// "t2.a=1 and t2.b=2 and t2.dno=5". Upper-case separators are tried only when the
			// lower-case split yields a single part.
			String[] tempArr = where.split(" and ");
			if(tempArr.length<2)
			{
				tempArr= where.split(" AND ");
			}
			
			where="";
			for(int i=0;i<tempArr.length;i++)
			{
				String[] tempArr1 = tempArr[i].split(" or ");
				if(tempArr1.length<2)
				{
					tempArr1= tempArr[i].split(" OR ");
				}
				for(int j=0;j<tempArr1.length;j++)
				{
					where+="t2."+tempArr1[j];
					if(j<(tempArr1.length-1))
					{
						where+=" or ";
					}
				}
				
				if(i<(tempArr.length-1))
				{
					where+=" and ";
				}
				
			}
			where+=" and t2.dno="+dno;		
		}
		else
		{
			where="t2.dno="+dno;			
		}			
		
		String  operator=">";
		if (compare < 0)
		{
			operator = "<";
		}
		else
			if (compare == 0)
		{
			operator = "=";
		}
		else
		{
			operator = ">";
		}
		
		String strSql="";		
		strSql+="select nodgid from (";		
		
		strSql+="select t1.stnod nodgid from "+ this.tableNameLin+" t1, "+this.tableNameNod+" t2 "
			+"where t1.stnod = t2.gid and " + where;

		// Union all keeps duplicates, so a node that starts two lines counts twice; that is how
		// the degree is counted.
		strSql+=" union all ";
		
		strSql+="select t1.ednod nodgid from "+ this.tableNameLin+" t1, "+this.tableNameNod+" t2 "
		+"where t1.ednod = t2.gid and " + where;

		strSql+=") t0 group by nodgid having COUNT(nodgid) " +operator+cnnnum;
		
		// Only the first page of up to 50000 node ids is returned.
		DataTable dt = objDb.executeSqlForPage(strSql, 1, 50000);
		List<Long> ids = new ArrayList<Long>();
		for(int i=0;i<dt.getRows().size();i++)
		{
			ids.add(dt.getRows().get(i).getLong(0));
		}
		
		return ids;		
	}

	/**
	 * Returns lines of class dno whose diameter field value is not among the field's listed
	 * values, ordered by that field. The field is found by property name through the class
	 * metadata, and the method throws when the field is missing or its value list is empty. Each
	 * listed value is quoted as a string in the not in list.
	 */
	@Override
	public List<Long> getErrorDiameterFeature(int dno,QueryFilter filter) throws EcityException 
	{
		IFeatureClass f = getNetFeatureClass(dno);
		
		String where="";	
		
		where = f.getWhereByFilter(filter);
		if (where !=null && where.length()>0)
		{
			where+=" and dno="+dno;		
		}
		else
		{
			where="dno="+dno;			
		}				
		
		DbMetaField field = f.getFieldByProp("管径");
		if(field ==null)
		{
			throw new EcityException("field 管径 is not found!");
		}
		
		if(field.getListFldval().size()<1)
		{
			throw new EcityException("field 管径 'meta is error");
		}
		
		where+=" and "+ field.getName()+" not in(";
		
		for(int i=0;i<field.getListFldval().size();i++)
		{			
			if(i>0)
			{
				where+=",";
			}
			where+= "'"+field.getListFldval().get(i)+"'";
		}		
		where += ") order by "+ field.getName();
		
		String strSql = "select gid from "+tableNameLin+" where "+where;		
		DataTable dt = objDb.executeSql(strSql);
		List<Long> ids = new ArrayList<Long>();
		for(int i=0;i<dt.getRows().size();i++)
		{
			ids.add(dt.getRows().get(i).getLong(0));
		}	
		return ids;
	}

	/**
	 * Finds lines, limited by the filter and dno, whose start or end node id has no row in the
	 * node table; a line with both nodes present is not returned.
	 */
	@Override
	public List<Long> getErrorTopoLineByFilter(int dno,QueryFilter filter) throws EcityException 
	{
		IFeatureClass f = getNetFeatureClass(dno);
		String where="";	
		
		where = f.getWhereByFilter(filter);
		if (where !=null && where.length()>0)
		{
			where+=" and dno="+dno;		
		}
		else
		{
			where="dno="+dno;			
		}				
	
		String strSql ="select gid from "+ this.tableNameLin +" t1 where "+where+" and (not exists "
			+"(select gid from "+ this.tableNameNod + " t2 where t1.stnod = t2.gid) or not exists "
			+"(select gid from "+ this.tableNameNod + " t2 where t1.ednod = t2.gid))";
		
		DataTable dt = objDb.executeSql(strSql);	
		
		List<Long> ids = new ArrayList<Long>();
		for(int i=0;i<dt.getRows().size();i++)
		{
			ids.add(dt.getRows().get(i).getLong(0));
		}		
		return ids;
	}

	
	/**
	 * Returns gids of rows whose value in field occurs more than once among the filtered rows of
	 * class dno. Example: two lines with code 'A' and one with 'B' return the two 'A' lines,
	 * sorted by the field, capped at 50000 ids.
	 */
	@Override
	public List<Long> getRepeatFieldFeature(int dno,String field ,QueryFilter filter) throws EcityException
	{
		IFeatureClass f = getNetFeatureClass(dno);

		String where="";	
		where = f.getWhereByFilter(filter);
		if (where !=null && where.length()>0)
		{
			where+=" and dno="+dno;		
		}
		else
		{
			where="dno="+dno;			
		}				
		
		String table = "";
		// Geo_type 0 selects the line table and any other value selects the node table.
		if (f.getMeta().getGeo_type() == 0)
		{
			table = this.tableNameLin; 
		}
		else
		{
			table = this.tableNameNod; 
		}
		
		// The field name must match a column of the chosen table, compared case-insensitively, or
		// the method throws before any SQL runs.
		if (field == null || !isTableField(table, field))
		{
			throw new EcityException("field " + field + " is not found!");
		}
		
		String strSql = "select gid from "+table+" where "+field+" in( select "+field +" from "+table+ " where "+where+" group by "+field+" having count("+field+") > 1)"
						+  " and dno=" + dno +  " order by "+ field;		
		
		DataTable dt = objDb.executeSqlForPage(strSql,1, 50000);
		List<Long> ids = new ArrayList<Long>();
		for(int i=0;i<dt.getRows().size();i++)
		{
			ids.add(dt.getRows().get(i).getLong(0));
		}	
		return ids;
	}


	/**
	 * Case-insensitive name match against the fields of the class opened for the table; false when
	 * nothing matches.
	 */
	private boolean isTableField(String table, String field) throws EcityException
	{
		IFeatureClass fcls = workspace.getFeatureClass(table);
		for(int i=0;i<fcls.getFields().size();i++)
		{
			if (field.equalsIgnoreCase(fcls.getFields().get(i).getName()))
			{
				return true;
			}
		}
		return false;
	}


	/**
	 * Isolated nodes: nodes of class dno that pass the filter and that no line uses as start or
	 * end.
	 */
	@Override
	public List<Long> getSingleFeature(int dno, QueryFilter filter)throws EcityException 
	{
		IFeatureClass f = getNetFeatureClass(dno);
		
		String where="";	
		
		where = f.getWhereByFilter(filter);		
		if (where !=null && where.length()>0)
		{
			where+=" and dno="+dno;		
		}
		else
		{
			where="dno="+dno;			
		}	
		
		// 查找没有任何线连接的孤立点
		String strSql =	"select gid from "+ this.tableNameNod+" t1 where "
			+where +" and not exists "
			+"(select gid from "+ this.tableNameLin+" t2 where t2.stnod=t1.gid or t2.ednod=t1.gid)";	
		
		DataTable dt = objDb.executeSql(strSql);	
		
		List<Long> ids = new ArrayList<Long>();
		for(int i=0;i<dt.getRows().size();i++)
		{
			ids.add(dt.getRows().get(i).getLong(0));
		}		
		return ids;
	}

	/**
	 * Merges node gid1 into node gid2: every line at gid1 is repointed to gid2 and its end vertex
	 * moved onto gid2's position, then gid1 is deleted. A line that directly joins the two nodes
	 * is deleted instead, since it would otherwise start and end at gid2. All writes share one
	 * edit session, rolled back on any exception.
	 */
	@Override
	public void mergePointToPoint(int dno1, long gid1, int dno2, long gid2)
			throws EcityException 
	{
		
		workspace.startEdit();
		
		try
		{
			IFeatureClass fclass = getNetFeatureClass(dno1);					
			List<Long> linId = new ArrayList<Long>();
			List<Integer> linDno = new ArrayList<Integer>();
			getLineIdByPoint(dno1, gid1, linId, linDno,false);			
			
			Feature f2 = getNetFeatureClass(dno2).getFeature(gid2, true);
			
			for(int i=0;i<linId.size();i++)
			{				
				IFeatureClass lineClass = getNetFeatureClass(linDno.get(i));					
				Feature f = lineClass.getFeature(linId.get(i), true);					
				Polyline line1 = (Polyline)f.getGeometry();
				List<Point> pointArray1 = line1.getPaths().get(0).getPointArray();
				long stnod = f.getLongValue("stnod");
				long ednod = f.getLongValue("ednod");
				
				if ((stnod == gid1 && ednod == gid2) 
						|| (stnod == gid2 && ednod == gid1))
				{				
					lineClass.delete(linId.get(i));
				}
				else
				{
					// When stnod is not gid1 the line is taken to end there, because the lookup
					// returns only lines with gid1 at one end.
					if (stnod == gid1)
					{
						f.setValue("stnod", gid2);
						stnod = gid2;
						pointArray1.set(0, (Point)f2.getGeometry());						
					}
					else
					{
						f.setValue("ednod", gid2);
						ednod = gid2;
						pointArray1.set(pointArray1.size()-1, (Point)f2.getGeometry());
					}
					
					// Only gchang is recomputed after repointing; node angles are not updated by a
					// merge.
					setFeatureGChang(f,this.getPointDnoById(stnod),stnod,this.getPointDnoById(ednod),ednod);
					lineClass.update(linId.get(i), f);
				}
			}
			
			fclass.delete(gid1);
			
			// 编辑事务
			workspace.endEdit();
		}
		catch (Exception e) 
		{
			workspace.rollbackEdit();
			throw new EcityException(e.getMessage());
		}		
		
	}
	
	/**
	 * Snaps a node with one attached line onto another line and splits that line there. The foot
	 * is where the attached line's straight extension, from its first to last vertex, meets the
	 * chord between the target line's first and last vertex, and it must lie on that chord. The
	 * node is moved with mode 1 so its own line follows. The target line is then split as in
	 * appendPointOnLine, but without writing angles.
	 */
	@Override
	public void movePointToLine(int dnoPoint, long gidPoint, int dnoLine,
			long gidLine) throws EcityException 
	{
		workspace.startEdit();
		
		try
		{
			IFeatureClass fPointclass = getNetFeatureClass(dnoPoint);	
			IFeatureClass fLineclass = getNetFeatureClass(dnoLine);
			
			Feature fPoint =fPointclass.getFeature(gidPoint, true);
			Feature fLine =fLineclass.getFeature(gidLine, true);
			
			Point p1 = (Point) fPoint.getGeometry();						
			Polyline l1 = (Polyline)(fLine.getGeometry());
			List<Point> pointArray1 = l1.getPoints();
			
			
			List<Feature> lines = getLineByPoint(dnoPoint,gidPoint,false);			
			// Throws when the node has no line or more than one, or when its line has fewer than
			// two vertices, since the extension needs one line with two distinct ends.
			if (lines.size() ==0)
			{
				throw new EcityException("选择点是孤立点");
			}
			else
			if(lines.size()>1)
			{
				throw new EcityException("选择点的关联线大于1");
			}
			
			List<Point> linePoints = lines.get(0).getGeometry().getPoints();
			if (linePoints.size() <2)
			{
				throw new EcityException("选择点的关联线图形错误");
			}
			
			Point foot = EcityMath.getIntersectionOnAline(linePoints.get(0), linePoints.get(linePoints.size()-1), pointArray1.get(0), pointArray1.get( pointArray1.size()-1));
			// A null foot, or a foot off the target chord, aborts the whole edit.
			if (foot == null || !EcityMath.pointIsOnLine( foot, pointArray1.get(0), pointArray1.get( pointArray1.size()-1)))
			{
				throw new EcityException("选择点的延长线不在管段上");
			}
			fPoint.setGeometry(foot);
			
			//1. 移动端点
			movePoint(dnoPoint,gidPoint,fPoint,1);
			
			// 2.切割线
			// 取第一段线
			List<Long>  pointId = new ArrayList<Long>();
			List<Integer> pointDno = new ArrayList<Integer>();
			// Start and end ids of the target line still come from its unchanged row, because only
			// the node and its own line have been written so far.
			getPointIdByLine(dnoLine, gidLine,pointId,pointDno,false);	
			
			
			
			
			//保存原值
			Point edPoint = pointArray1.get(pointArray1.size()-1);
			// As in appendPointOnLine, the first half is appended with its last vertex at the foot
			// and ednod set to the node. The saved end is then restored, and the same feature is
			// rewritten as the second half starting at the foot.
			long ednod =  fLine.getLongValue("ednod");
			
			pointArray1.set(pointArray1.size()-1, foot);
			fLine.setValue("ednod", gidPoint);
			setFeatureGChang(fLine,pointDno.get(0),pointId.get(0),dnoPoint,gidPoint);			
			fLineclass.append(fLine);			
			
			// 取第二段线
			pointArray1.set(pointArray1.size()-1, edPoint);							
			fLine.setValue("ednod", ednod);
			
			pointArray1.set(0, foot);
			fLine.setValue("stnod", gidPoint);
			
			setFeatureGChang(fLine,dnoPoint,gidPoint,pointDno.get(1),pointId.get(1));
			
			// 3.更新线属性
			fLineclass.update(gidLine, fLine);		
			// 4.编辑事务
			workspace.endEdit();
		}
		catch (Exception e) 
		{
			workspace.rollbackEdit();
			throw new EcityException(e.getMessage());
		}		
		
	}
	
	/**
	 * Delegates to the class for dno; no topology values are recalculated.
	 */
	@Override
	public void updatePartAttByFilter(int dno,List<String> columns, List<Object> values, QueryFilter filter)throws EcityException
	{
		IFeatureClass fclass = getNetFeatureClass(dno);	
		fclass.updatePartAttByFilter(columns, values, filter);
	}
	
	
	/**
	 * Moves a node to another class by rewriting its dno through the class it currently belongs
	 * to. The feature is read without geometry because only the attribute changes.
	 */
	@Override
	public void updatePointDno(int oldDno, int newDno, long gid) throws EcityException
	{
		IFeatureClass fclass = getNetFeatureClass(oldDno);	
		Feature f= fclass.getFeature(gid, false);
		f.setValue("dno", newDno);
		fclass.updateAtt(gid, f);
	}


	/**
	 * Same change as updatePointDno, applied to every node matching the filter as one partial
	 * update on the old class.
	 */
	@Override
	public void updatePointDnoByFilter(int oldDno, int newDno, QueryFilter filter) throws EcityException 
	{
		IFeatureClass fclass = getNetFeatureClass(oldDno);
		List<String> columns = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();
		columns.add("dno");
		values.add(newDno);
		fclass.updatePartAttByFilter(columns, values, filter);		
	}
	
	/**
	 * Sets gchang to the line's 3D length. The horizontal part sums the distances between
	 * consecutive vertices, and the vertical part is the absolute difference of start and end
	 * elevations; the two are combined by Pythagoras. Example: vertices (0,0), (3,0), (3,4) give 7
	 * horizontally, and elevations 10 and 34 give 24, so gchang is 25. A result of 0 leaves gchang
	 * unchanged.
	 */
	protected void setFeatureGChang(Feature feature,int stdno,long stnod,int eddno,long ednod) throws EcityException
	{
		IFeatureClass featureClass = feature.getFeatureClass();
		DbMetaNetFeature meta = featureClass.getMeta();
		String netname = meta.getNetName();
		
		if (meta == null || feature.getGeometry()==null)
			return;		
				
		double zlength = 0;
		double hlength = 0;
		double length = 0;
		double startAlt = 0;
		double endAlt = 0;
		
		// For nets isPsNet recognises, elevations come from the line's own start and end elevation
		// fields, and a missing field throws. Otherwise they come from each end node's elevation
		// field, and any exception while reading that field counts as 0.
		if(isPsNet())
		{
			//取起点高程
			DbMetaField field = featureClass.getFieldByProp("起点高程");
			if(field ==null)
			{
				throw new EcityException("起点高程字段不存在!");
			}
			startAlt =feature.getDoubleValue(field.getName());
			
			//取终点高程
			field = featureClass.getFieldByProp("终点高程");
			if(field ==null)
			{
				throw new EcityException("终点高程字段不存在!");
			}
			endAlt =feature.getDoubleValue(field.getName());
		}	
		else
		{
			
			Feature stFeature = workspace.getNetFeatureClass(netname, stdno).getFeature(stnod, false);
			Feature edFeature = workspace.getNetFeatureClass(netname, eddno).getFeature(ednod, false);
			DbMetaField field = null;
			try
			{
				field =stFeature.getFeatureClass().getFieldByProp("高程");
				startAlt =stFeature.getDoubleValue(field.getName());
			}
			catch (Exception e) 
			{
				startAlt =0;
			}
			
			try
			{
				field =edFeature.getFeatureClass().getFieldByProp("高程");
				endAlt =edFeature.getDoubleValue(field.getName());
			}
			catch (Exception e) 
			{
				endAlt =0;
			}
		}
		zlength = Math.abs(endAlt-startAlt);
		
		List<Point> points = feature.getGeometry().getPoints();
		for(int i=0;i<points.size()-1;i++)
		{
			hlength += EcityMath.getDistancePoint2Point(points.get(i),points.get(i+1));
		}
		
		length = Math.sqrt(hlength*hlength + zlength*zlength);
		
		if (length >0)
		{
			feature.setValue("gchang", length);
		}		
	}
	
	/**
	 * True when this net's layer name, compared case-insensitively, matches a metadata entry whose
	 * code occurs as a substring of the string "WS,YS,PS".
	 */
	private boolean isPsNet()
	{
		String layername = this.getNetName();
		List<DbMetaInfo> listDbMetaInfo = workspace.getMetaManager().getMetas().getListDbMetaInfo();
		for(int i=0; i< listDbMetaInfo.size(); i++)
		{
			if(listDbMetaInfo.get(i).getLayername().equalsIgnoreCase(layername))
			{
				String netCode = listDbMetaInfo.get(i).getCode();
				if("WS,YS,PS".contains(netCode))					
				{
					return true;					
				}
			}
		}
		return false;
	}
	
	/**
	 * Asks NetTopoCache first and queries the node table only when the cache returns a negative
	 * dno; the SQL path expects the node row to exist.
	 */
	@Override
	public int getPointDnoById(long gid) throws EcityException 
	{
		int dno =NetTopoCache.getPointDnoById(getNetName(),gid);
		if(dno<0)
		{
			String strSql = "select dno from "+ tableNameNod + " where gid="+gid;	
			DataTable dt = objDb.executeSql(strSql);	
			dno= dt.getRows().get(0).getInt(0);
		}		
		return dno;
	}

	/**
	 * For geometry type 3 only, derives one angle from the first and last vertex and stores it on
	 * both end nodes, with one of them offset by 180. When the start has the smaller Y it gets
	 * angle+180; otherwise, including equal Y, the end does. Example: angle 30 with the start
	 * lower gives start 210 and end 30. Both writes are attribute-only node updates.
	 */
	protected void setFeatureAngle(Feature feature, int stdno, long stnod,
			int eddno, long ednod) throws EcityException 
	{
		Geometry geometry = feature.getGeometry();
		// 仅处理线要素
		if(geometry.getGeometryType() == 3)
		{
			List<Point> points = geometry.getPoints();
			if(points.size() < 2)
			{
				throw new EcityException("line's point is error!");
			}
			
			Point point0 = points.get(0);
			Point point1 = points.get(points.size() - 1);
			
			float angle = EcityMath.getAngleByPoints( point0,  point1);
			float stAngle = 0.0f;
			float edAngle = 0.0f;
			if(point0.getY() < point1.getY())
			{
				stAngle = 180 + angle;
				edAngle = angle;
			}
			else
			{
				edAngle = 180 + angle;
				stAngle = angle;
			}
			
			IFeatureClass stFeatureClass = getNetFeatureClass(stdno);
			IFeatureClass edFeatureClass = getNetFeatureClass(eddno);
			
			Feature stFeature = stFeatureClass.getFeature(stnod, false);
			Feature edFeature = edFeatureClass.getFeature(ednod, false);
			
			stFeature.setValue("angle", stAngle);
			edFeature.setValue("angle", edAngle);
			
			stFeatureClass.updateAtt(stnod, stFeature);
			edFeatureClass.updateAtt(ednod, edFeature);
		}
	}


	
	

	/**
	 * Archives line gid. It copies the columns whose names appear, spelled exactly the same, in
	 * both the line table and the archive table, plus the geometry column. It stamps modtime when
	 * that text occurs in the column list, then deletes the live line through its class.
	 */
	@Override
	public void makeLine2Old(int dno, long gid) throws EcityException
	{
		IFeatureClass fclsLine = workspace.getFeatureClass(tableNameLin);
		IFeatureClass fclsLineOld = workspace.getFeatureClass(tableNameLinOld);
		
		String strFields = "";		
		//确保新表的属性全部包括在老表	
		for( int i=0;i<fclsLineOld.getFields().size();i++)
		{
			String colname = fclsLineOld.getFields().get(i).getName();				
			for(int j=0;j<fclsLine.getFields().size();j++)
			{					
				String colname1 = fclsLine.getFields().get(j).getName();
				if (colname.equals(colname1))
				{
					if (strFields.length() > 0)
					{
						strFields += ",";
					}
					strFields+= colname;
					break;
				}
			}
		}	
		
		
		
		strFields+= ","+fclsLine.getShapeField();	// 几何字段不在getFields()中
		String strSql = "insert into "+tableNameLinOld +" ("+strFields+") select "+strFields +" from " +tableNameLin+ " where gid="+gid;				
		objDb.executeSqlNoQuery(strSql);
		
		String modtime ="modtime";
		if(strFields.indexOf(modtime)>-1 )
		{
			// The timestamp is local time formatted as yyyy-MM-dd HH:mm:ss and written as a quoted
			// literal.
			String adddate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());				
			strSql = "update "+tableNameLinOld + " set "+ modtime + "='"+adddate +"' where gid="+gid;
			objDb.executeSqlNoQuery(strSql);
		}
		
		getNetFeatureClass(dno).delete(gid);
		
	}


	/**
	 * Same copy as makeLine2Old, for node gid into the node archive table; unlike makeLine2Old, it
	 * does not delete the live node row.
	 */
	@Override
	public void makePoint2Old(int dno, long gid) throws EcityException 
	{
		IFeatureClass fclsLine = workspace.getFeatureClass(tableNameNod);
		IFeatureClass fclsLineOld = workspace.getFeatureClass(tableNameNodOld);
		
		String strFields = "";		
		//确保新表的属性全部包括在老表	
		for( int i=0;i<fclsLineOld.getFields().size();i++)
		{
			String colname = fclsLineOld.getFields().get(i).getName();				
			for(int j=0;j<fclsLine.getFields().size();j++)
			{					
				String colname1 = fclsLine.getFields().get(j).getName();
				if (colname.equals(colname1))
				{
					if (strFields.length() > 0)
					{
						strFields += ",";
					}
					strFields+= colname;
					break;
				}
			}
		}	
		
		strFields+= ","+fclsLine.getShapeField();	// 几何字段不在getFields()中
		String strSql = "insert into "+tableNameNodOld +" ("+strFields+") select "+strFields +" from " +tableNameNod+ " where gid="+gid;				
		objDb.executeSqlNoQuery(strSql);
		
		String modtime ="modtime";
		if(strFields.indexOf(modtime)>-1 )
		{
			String adddate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());				
			strSql = "update "+tableNameNodOld + " set "+ modtime + "='"+adddate +"' where gid="+gid;
			objDb.executeSqlNoQuery(strSql);
		}			
	}


	/**
	 * Geo_type 1 selects the node archive table and any other value the line archive table; dno
	 * serves only to read that type.
	 */
	@Override
	public void deleteOldFeature(int dno, long gid) throws EcityException 
	{
		DbMetaNetFeature meta = getNetFeatureClass(dno).getMeta();
		if (meta.getGeo_type() == 1)
		{
			workspace.getFeatureClass(tableNameNodOld).delete(gid);
		}
		else
		{
			workspace.getFeatureClass(tableNameLinOld).delete(gid);
		}
				
		
	}
	
	/**
	 * Queries the node table only. A dno list becomes a dno in clause, and the filter clause built
	 * by the first dno's class is joined to it with and. Example: dnos [3, 5] with filter "x=1"
	 * give "dno in (3,5) and x=1". With no dnos, the first class in the net metadata builds the
	 * filter and no dno restriction applies; an empty class list throws.
	 */
	@Override
	public List<Feature> search(List<Integer> dnos, QueryFilter filter,
			boolean bReturnGeometry) throws EcityException 
	{
		int dno = 0;
		String where = "";
		
		if(dnos!=null && dnos.size()>0)
		{
			dno = dnos.get(0);
			
			where = "dno in (";
			for(int i=0;i< dnos.size();i++)
			{
				where+=dnos.get(i);
				if (i<dnos.size()-1)
				{
					where+=",";
				}
			}
			where += ")";
			
		}
		else
		{
			if(this.meta.getNet().size()==0)
			{
				throw new EcityException("the net "+meta.getLayername() + "'s featureclass count is zero!");
			}
			dno = this.meta.getNet().get(0).getDno();
		}
		
		IFeatureClass fclass = getNetFeatureClass(dno);	
		
		String where1 = fclass.getWhereByFilter(filter);
		if(where1 != null && where1.length() >0)
		{
			if (where.length() >0)
			{
				where += " and " + where1;
			}
			else
			{
				where = where1;
			}
		}				
		
		String strSql ="select * from "+this.tableNameNod + (where.length() >0 ? " where "+where : "");
		DataTable dt = objDb.executeSql(strSql);		
		
		List<Feature> listFeature = fclass.getFeaturesByTable(dt, bReturnGeometry);
		
		// Each returned feature is rebound to the class of its own dno; the Hashtable lets every
		// dno be resolved only once.
		Hashtable<Integer,IFeatureClass> hstable = new Hashtable<Integer,IFeatureClass>();
		
		for(int i=0;i< listFeature.size();i++)
		{
			Feature f = listFeature.get(i);			
			int no = f.getIntValue("dno");
			IFeatureClass tmpfclass = null;
			if(hstable.containsKey(no))
			{
				tmpfclass = hstable.get(no);
			}
			else
			{
				tmpfclass = getNetFeatureClass(no);
				hstable.put(no, tmpfclass);
			}			
			f.setFeatureClass(tmpfclass);
		}
		
		return listFeature;
	}
}
