/*
 * Keeps an in-memory copy of each pipe network's topology, read from the database and packed as
 * strings so lookups can use binary search. startCache must be called first: it records the
 * workspace and network list and starts a background thread that rebuilds three lists per network
 * every hour (lines by gid, line starts by node, line ends by node). The query methods read the
 * current lists from the three shared maps. Each rebuild swaps in newly built lists, so a reader
 * holding an old list keeps using it. Each list entry is a group of up to 21 records joined by
 * semicolons; each record is four comma-separated numbers, and groups are in ascending order of
 * their first field.
 */
package com.zenbetia.network;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.define.structs.DbMetaInfo;
import com.zenbetia.exception.EcityException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class NetTopoStringCache
{
	protected static IWorkspace				workspace		= null;
	/**
	 * Networks to cache; when null or empty, init instead caches every metadata layer whose type
	 * is 4.
	 */
	private static List<String>				_nets			= null;

	/**
	 * Names of networks whose three lists were all built without an exception; names are only ever
	 * added, and duplicates are rejected ignoring case.
	 */
	private static List<String> cacheNetname = new ArrayList<String>();
	/**
	 * Line records read gid,dno,stnod,ednod. Node records in the two maps below read node gid,node
	 * dno,line gid,line dno, one per line touching that node, so a node gid can repeat across
	 * group boundaries.
	 */
	private static Hashtable<String, List<String>> _lines = new Hashtable<String, List<String>>();	//网内所有线拓扑,按gid排序
	private static Hashtable<String, List<String>> _stnods = new Hashtable<String, List<String>>();	// 网内所有起点线拓扑，按stnod排序
	private static Hashtable<String, List<String>> _ednods = new Hashtable<String, List<String>>();	//网内所有终点线拓扑，按ednod排序

	/**
	 * Matching ignores case, whereas the topology maps are keyed by the exact string passed to
	 * createANetCache.
	 */
	public static boolean isCache(String netName)
	{
		for (int i = 0; i < cacheNetname.size(); i++)
		{
			if (cacheNetname.get(i).equalsIgnoreCase(netName))
				return true;
		}
		return false;
	}

	public static void startCache(IWorkspace inworkspace, List<String> nets)
	{
		// Only the first call takes effect: once workspace is set, later calls return without
		// changing the network list or starting another thread.
		if (workspace != null)
			return;
		
		_nets = nets;
		workspace = inworkspace;
		Runnable openThread = new Runnable()
		{
			@Override
			public void run()
			{
				while (true)
				{
					// init runs before the first sleep, so caching begins as soon as the thread
					// starts; until a network's lists are stored, the query methods treat it as
					// uncached.
					NetTopoStringCache.init();
					// An interrupted sleep is swallowed, and the loop goes straight to the next
					// rebuild.
					try
					{
						Thread.sleep(60 * 60 * 1000); // 一小时更新一次
					}
					catch (Exception e)
					{
					}
				}
			}
		};
		new Thread(openThread, "network cache").start();
	}
		
	/**
	 * 通过点身份获取点的唯一dno
	 * @param netname
	 * @param gid
	 * @return 没找到返回-1
	 */
	public static int getPointDnoById(String netname, long gid)
	{
		int dno = -1;
		// Returns -1 when the net has no start-node list. A node is searched among line starts
		// first and among line ends only if it is not found there, since a node that starts no
		// line can still appear in the end list.
		if (_stnods.containsKey(netname))
		{
			List<String> stnods = _stnods.get(netname);
			List<String> ednods = _ednods.get(netname);
			dno = getPointDnoByGid(stnods, gid);
			if (dno < 0)
				dno = getPointDnoByGid(ednods, gid);
		}		
		return dno;
	}
	
	/**
	 * 取得包含指定节点的所有管线
	 * @param netname
	 * @param dno
	 * @param gid
	 * @param linId
	 * @param linDno
	 * @throws EcityException
	 */
	public static void getLineIdByPoint(String netname, int dno, long gid, List<Long> linId, List<Integer> linDno) throws EcityException
	{
		if(!_stnods.containsKey(netname))
		{
			throw new EcityException("net "+netname+"has not cache data!");
		}

		List<String> stnods = _stnods.get(netname);
		List<String> ednods = _ednods.get(netname);

		// Both scans collect every record for the node, because a node shared by many lines
		// repeats across consecutive groups. Start-side lines are added first, then end-side
		// lines, keeping linId and linDno index-aligned; fields 2 and 3 of a node record are the
		// line gid and line dno.
		List<String> stlines = getPointTopoByGid(stnods, gid);		
		List<String> edlines = getPointTopoByGid(ednods, gid);		
		for (int i = 0; i < stlines.size(); i++)
		{
			String[] elem = stlines.get(i).split(",");
			long lgid = Long.valueOf(elem[2]);
			int ldno = Integer.valueOf(elem[3]);
			linId.add(lgid);
			linDno.add(ldno);			
		}
		for (int i = 0; i < edlines.size(); i++)
		{
			String[] elem = edlines.get(i).split(",");
			long lgid = Long.valueOf(elem[2]);
			int ldno = Integer.valueOf(elem[3]);
			linId.add(lgid);
			linDno.add(ldno);
		}		
	}
	
	/**
	 * 通过线gid获取起点、终点的gid和dno
	 * @param netname
	 * @param dno
	 * @param gid
	 * @param pointId
	 * @param pointDno
	 * @throws EcityException
	 */
	public static void getPointIdByLine(String netname, int dno, long gid, List<Long> pointId, List<Integer> pointDno) throws EcityException
	{
		if(!_lines.containsKey(netname))
		{
			throw new EcityException("net "+netname+"has not cache data!");
		}
		List<String> lines = _lines.get(netname);
		List<String> stnods = _stnods.get(netname);
		List<String> ednods = _ednods.get(netname);

		// Two-step lookup: pick the group whose first gid is nearest at or below gid, then
		// binary-search inside that group. An unknown line gid returns without adding anything.
		int index = searchElemGroupIndex(lines, gid);
		if (index ==-1)
			return;
		String[] group = lines.get(index).split(";");
		index = searchElemIndex(group, gid);	
		if (index == -1)
			return;	
		String[] elem = group[index].split(",");
		
		long stnod = Long.valueOf(elem[2]);
		long ednod = Long.valueOf(elem[3]);
		// Both end nodes are looked up in the start list first and then in the end list; a node
		// found in neither gets dno -1. The outputs always receive the start node, then the end
		// node.
		int stdno = getPointDnoByGid(stnods, stnod);
		int eddno = getPointDnoByGid(stnods, ednod);		
		if (stdno < 0)
			stdno = getPointDnoByGid(ednods, stnod);
		if (eddno < 0)
			eddno = getPointDnoByGid(ednods, ednod);
		pointId.add(stnod);
		pointId.add(ednod);
		pointDno.add(stdno);
		pointDno.add(eddno);
	}
	
	/**
	 * 从stnod, ednod列表中查找
	 * @param stnods
	 * @param gid
	 * @return
	 */
	private static List<String> getPointTopoByGid(List<String> stnods, long gid)
	{
		List<String> lines = new ArrayList<String>();
		int index = searchElemGroupIndex(stnods, gid);
		if (index == -1)
			return lines;
		int i = index;
		boolean flg = false;
		// Walks backward from the found group. Once a previous group's first key is below gid,
		// that group is scanned as the last one, since only its tail can hold gid records. Example
		// with group first keys 3,8,8,12 and gid 8: the search returns group 1, groups 1 and 0 are
		// scanned backward, group 2 is scanned forward, and group 3 stops the forward walk.
		while (i > -1) 
		{
			String[] group = stnods.get(i).split(";");
			for (int j = 0; j < group.length; j++)
			{
				if(Long.valueOf(group[j].split(",")[0]) == gid)
					lines.add(group[j]);
			}
			if (flg || i == 0)
				break;
			i--;
			if (Long.valueOf(stnods.get(i).split(",")[0]) < gid)
				flg = true;
		}
		int len = stnods.size();
		// The forward walk continues while a group starts at or below gid, because a group
		// starting above gid cannot hold it.
		for (i = index + 1; i < len; i++)
		{
			long tgid = Long.valueOf(stnods.get(i).split(",")[0]);
			if (tgid > gid)
				break;
			String[] group = stnods.get(i).split(";");
			for (int j = 0; j < group.length; j++)
			{
				if(Long.valueOf(group[j].split(",")[0]) == gid)
					lines.add(group[j]);
			}
		}
		
		return lines;
	}
	
	/**
	 * 从stnod， ednod列表中查找
	 * @param stnods
	 * @param gid
	 * @return
	 */
	private static int getPointDnoByGid(List<String> stnods, long gid)
	{
		// Every record with the node gid carries the same node dno, so the first exact hit is
		// enough; field 1 holds that dno.
		int index = searchElemGroupIndex(stnods, gid);
		if (index ==-1)
			return -1;
		String[] group = stnods.get(index).split(";");
		index = searchElemIndex(group, gid);
		if (index == -1)
			return -1;
		String[] elem = group[index].split(",");
		return Integer.valueOf(elem[1]);
	}
	
	/**
	 * 线拓扑初始化
	 */
	private static void init()
	{
		try
		{
			// Each network is built independently, and createANetCache catches its own errors, so
			// one failing network does not stop the others.
			if (_nets != null && _nets.size() > 0)
			{
				for (int i = 0; i < _nets.size(); i++)
				{
					createANetCache(_nets.get(i));
				}
			}
			else
			{
				List<DbMetaInfo> metas = workspace.getMetaManager().getMetas().getListDbMetaInfo();
				for (int i = 0; i < metas.size(); i++)
				{
					// The layer name serves as both the network name and the table prefix.
					if (metas.get(i).getType() == 4)
						createANetCache(metas.get(i).getLayername());						
				}
			}
		}
		catch (Exception e) // 任何错误都不结束刷新线程
		{
			e.printStackTrace();
		} 
	}
	
	/**
	 * 缓存管网的内部拓扑, 失败时报出错误, 不影响其余的网
	 */
	private static void createANetCache(String netname)
	{
		System.out.println("start "+ netname+" cache "+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		
		try
		{
			// Each step replaces its own map entry when it finishes. If a later step throws,
			// earlier maps already hold the new lists, but the name is not added to cacheNetname.
			cacheLineTopo(netname);
			cacheStnodTopo(netname);
			cacheEdnodTopo(netname);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}

		// Adds the name only once, ignoring case, because this runs again on every hourly rebuild.
		for (int i = 0; i < cacheNetname.size(); i++)
		{
			if (cacheNetname.get(i).equalsIgnoreCase(netname))
				return;
		}
		cacheNetname.add(netname);
	}

	/**
	 * 查找管网中所有管线拓扑
	 * @param netname
	 * @throws EcityException
	 */
	private static void cacheLineTopo(String netname) throws EcityException
	{
		// Tables are named from the network, as <net>_lin. Rows come back ordered by gid, which
		// the binary searches depend on.
		String strSql = "select dno, gid, stnod, ednod from " + netname + "_lin order by gid";
		
		ResultSet rs = null;
		List<String> lines = new ArrayList<String>();
		int i = 0;
		int icnt = 0;
		String elem = "";
		try
		{			
			rs = workspace.getDb().executeSqlRs(strSql);
			while (rs.next() != false)
			{
				int dno = rs.getInt("dno");
				int gid = rs.getInt("gid");
				int stnod = rs.getInt("stnod");
				int ednod = rs.getInt("ednod");
				
				// Records 0 to 19 of a group end with a semicolon and the twenty-first closes it,
				// so full groups hold 21 records. For example, 50 rows give groups of 21, 21 and
				// 8; the last ends in a semicolon, which split drops.
				if (i++ < 20)
					elem += String.format("%d,%d,%d,%d;", gid, dno, stnod, ednod);
				else
				{
					elem += String.format("%d,%d,%d,%d", gid, dno, stnod, ednod);
					lines.add(elem);
					i = 0;
					elem = "";
				}
				icnt++;
			}
			// 最后一个未满的分组
			if (elem.length() > 0)
				lines.add(elem);
			
			System.out.println(icnt);
			// The new list replaces the old one only after all rows are read, so a failed query
			// leaves the previous list in place.
			if (_lines.containsKey(netname))
				_lines.remove(netname);
			_lines.put(netname, lines);
		}
		catch (SQLException e)
		{
			throw new EcityException(e);
		}
		finally
		{
			// close is called on the workspace database after every query, whether it succeeds or
			// fails.
			workspace.getDb().close();
			
		}
		
		System.out.println("finish "+ netname+" line cache "+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
	}
		
	/**
	 * 按stnod分组缓存起点拓扑
	 * @param netname
	 * @throws EcityException
	 */
	private static void cacheStnodTopo(String netname) throws EcityException
	{
		// The inner join keeps only lines whose start node exists in <net>_nod. Each row pairs the
		// node gid and dno with one line gid and dno, ordered by node gid.
		String strSql = "select t1.gid lgid, t1.dno ldno, t1.stnod stnod, t2.dno dno from " + netname
				+ "_lin t1," + netname + "_nod t2 where t1.stnod=t2.gid order by stnod" ;
		
		ResultSet rs = null;
		List<String> points = new ArrayList<String>();
		int i = 0;
		int icnt = 0;
		String elem = "";
		try
		{
			rs = workspace.getDb().executeSqlRs(strSql);
			while (rs.next() != false)
			{
				int dno = rs.getInt("dno");
				int lgid = rs.getInt("lgid");
				int ldno = rs.getInt("ldno");
				int stnod = rs.getInt("stnod");

				// Same 21-record grouping as cacheLineTopo, with the node gid first so that group
				// keys are node gids.
				if (i++ < 20)
					elem += String.format("%d,%d,%d,%d;", stnod, dno, lgid, ldno);
				else
				{
					elem += String.format("%d,%d,%d,%d", stnod, dno, lgid, ldno);
					points.add(elem);
					i = 0;
					elem = "";
				}
				icnt++;
			}
			// 最后一个未满的分组
			if (elem.length() > 0)
				points.add(elem);
			
			System.out.println(icnt);
			if (_stnods.containsKey(netname))
				_stnods.remove(netname);
			_stnods.put(netname, points);
		}
		catch (SQLException e)
		{
			throw new EcityException(e);
		}
		finally
		{
			workspace.getDb().close();	
		}

		System.out.println("finish "+ netname+" stnods cache "+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
	}
	
	/**
	 * 按ednod分组缓存终点拓扑
	 * @param netname
	 * @throws EcityException
	 */
	private static void cacheEdnodTopo(String netname) throws EcityException
	{
		// Mirrors cacheStnodTopo but joins on the line's end node, so lines whose end node is
		// missing from <net>_nod are left out.
		String strSql = "select t1.gid lgid, t1.dno ldno, t1.ednod ednod, t2.dno dno from " + netname
				+ "_lin t1," + netname + "_nod t2 where t1.ednod=t2.gid order by ednod";
		
		ResultSet rs = null;
		List<String> points = new ArrayList<String>();
		int i = 0;
		int icnt = 0;
		String elem = "";
		try
		{
			rs = workspace.getDb().executeSqlRs(strSql);
			while (rs.next() != false)
			{
				int dno = rs.getInt("dno");
				int lgid = rs.getInt("lgid");
				int ldno = rs.getInt("ldno");
				int ednod = rs.getInt("ednod");

				if (i++ < 20)
					elem += String.format("%d,%d,%d,%d;", ednod, dno, lgid, ldno);
				else
				{
					elem += String.format("%d,%d,%d,%d", ednod, dno, lgid, ldno);
					points.add(elem);
					i = 0;
					elem = "";
				}
				icnt++;
			}
			// 最后一个未满的分组
			if (elem.length() > 0)
				points.add(elem);
			
			System.out.println(icnt);
			if (_ednods.containsKey(netname))
				_ednods.remove(netname);
			_ednods.put(netname, points);
		}
		catch (SQLException e)
		{
			throw new EcityException(e);
		}
		finally
		{
			workspace.getDb().close();	
		}
		
		System.out.println("finish "+ netname+" ednods cache "+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
	}
	
	/**
	 * 从分组数据中，二分法查找分组索引
	 * @param data
	 * @param gid
	 * @return 最靠近gid的组索引，没找到返回-1
	 */
	private static int searchElemGroupIndex(List<String> data, long gid)
	{
		// Compares only each group's first key, the text before the first comma. When the range
		// narrows to two neighbours, it returns istart if gid is below iend's first key and iend
		// otherwise. So a gid below every key gives 0, and -1 comes only from an empty list.
		// Example with first keys 10,31,52 and gid 40: i=1 (31) moves istart to 1, then i equals
		// istart and 40<52, returning 1.
		if(data.size() == 0)
			return -1;
		int istart = 0;
		int iend = data.size() - 1;		
		while (true) 
		{
			int i = (istart + iend)/2;
			long tgid = Long.valueOf(data.get(i).split(",")[0]);
			if (tgid == gid)
				return i;
			else if (i == istart)
			{
				tgid = Long.valueOf(data.get(iend).split(",")[0]);
				if (gid < tgid)
					return i;
				else
					return iend;
			}
			else if (gid < tgid)
				iend = i;
			else
				istart = i;
		}
	}

	/**
	 * 二分法查找分组数据
	 * @param data
	 * @param gid
	 * @return -1表示没找到，其他表示索引
	 */
	private static int searchElemIndex(String[] data, long gid)
	{
		// Finds an exact match on a record's first field within one group. When the range narrows,
		// both istart and iend are checked, giving -1 when neither matches. Example with keys
		// 5,7,9 and gid 9: i=1 moves istart to 1, then iend 2 matches.
		if(data.length == 0)
			return -1;

		int istart = 0;
		int iend = data.length - 1;		
		while (true) 
		{
			int i = (istart + iend)/2;
			long tgid = Long.valueOf(data[i].split(",")[0]);
			if (tgid == gid)
				return i;
			else if (i == istart)
			{
				tgid = Long.valueOf(data[iend].split(",")[0]);
				if (tgid == gid)
					return iend;
				else
					return -1;
			}
			else if (gid < tgid)
				iend = i;
			else 
				istart = i;
		}
	}
}
