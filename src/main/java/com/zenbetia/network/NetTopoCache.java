/*
 * Keeps an in-memory copy of each network's point and line topology, keyed by network name and
 * gid, so neighbour lookups need no database query. startCache runs init on a background thread,
 * once at start and then hourly; init picks networks from the metadata or from the given list.
 * createANetCache reloads each one's _nod table, then its _lin table, appending each line's gid to
 * the relation lists of its start and end nodes. The public lookups and createANetCache are
 * synchronized on the class, so a query waits while a network reloads. Unknown networks or ids
 * give 0, -1, null or empty lists.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetTopoCache {

	/**
	 * Set by the first startCache call; it blocks a second start and supplies the database for
	 * every reload.
	 */
	protected static IWorkspace workspace = null;

	private static List<String> _nets = null;// 要缓存的管网网络名称列表
	/**
	 * Names whose last reload finished without an exception; isCache matches them ignoring case,
	 * while the maps below use the exact name.
	 */
	private static List<String> cacheNetname = new ArrayList<String>();
	/**
	 * Metadata list fetched at the start of each refresh; getBspropByNetAndDno reads it.
	 */
	private static List<DbMetaInfo> metas = null;

	/**
	 * Largest gid per network from the last reload; both queries order by gid, so the last row
	 * read holds it.
	 */
	private static Map<String, Integer> _pointMaxIDs = new HashMap<String, Integer>();
	private static Map<String, Integer> _lineMaxIDs = new HashMap<String, Integer>();
	/**
	 * Per network, line gid to EArc and point gid to ENode; keys are int, so lookups cast the long
	 * gid with (int), keeping its low 32 bits.
	 */
	private static Map<String, Map<Integer, EArc>> _lines = 
			new HashMap<String, Map<Integer, EArc>>();
	private static Map<String, Map<Integer, ENode>> _nodes = 
			new HashMap<String, Map<Integer, ENode>>();

	public static synchronized boolean isCache(String netName) {
		for (int i = 0; i < NetTopoCache.cacheNetname.size(); i++) {
			if (NetTopoCache.cacheNetname.get(i)
					.equalsIgnoreCase(netName))
				return true;
		}
		return false;
	}

	/**
	 * 开启缓存线程，每小时刷新一次
	 * nets 为空时，则缓存全部管网网络数据
	 */
	public static void startCache(IWorkspace inworkspace, List<String> nets) {
		// A later call is ignored, nets list included, because workspace is already set.
		if (workspace != null)
			return;

		_nets = nets;
		workspace = inworkspace;
		Runnable openThread = new Runnable() {

			public void run() {
				// Refresh first, then sleep 1000*60*60 = 3,600,000 ms; an interrupt is swallowed,
				// so the next refresh just starts early.
				while (true) {
					init();

					try {
						Thread.sleep(1000 * 60 * 60);
					} catch (Exception ex) {
					}// end try
				}// end while
			}
		};
		new Thread(openThread, "network cache").start();
	}

	/**
	 * 根据管网网络名称获取点ID最大值，未缓存时返回0
	 */
	public static synchronized long getPointMaxIDByNet(String netname) {
		long gid = 0;
		// Presence is checked in _nodes rather than _pointMaxIDs; cacheNodeTopo fills both in the
		// same step, so the unboxing get finds a value.
		if (_nodes.containsKey(netname)) {
			gid = _pointMaxIDs.get(netname).intValue();
		}
		return gid;
	}

	/**
	 * 根据管网网络名称获取线ID最大值，未缓存时返回0
	 */
	public static synchronized long getLineMaxIDByNet(String netname) {
		long gid = 0;
		// _lines and _lineMaxIDs are filled in the same step of cacheLineTopo, so the unboxing get
		// finds a value.
		if (_lines.containsKey(netname)) {
			gid = _lineMaxIDs.get(netname).intValue();
		}
		return gid;
	}

	/**
	 * 根据网络名称及ID获取管网点对象
	 */
	public static synchronized NetTopoCache.ENode getPointByNetAndID(String netname, long gid) {
		NetTopoCache.ENode node = null;
		if ((_nodes.containsKey(netname))
				&& (_nodes.get(netname).containsKey(Integer.valueOf((int) gid))))
			node = _nodes.get(netname).get(Integer.valueOf((int) gid));

		return node;
	}

	/**
	 * 根据网络名称及ID获取管网线对象
	 */
	public static synchronized NetTopoCache.EArc getLineByNetAndID(String netname, long gid) {
		NetTopoCache.EArc arc = null;
		if ((_lines.containsKey(netname))
				&& (_lines.get(netname).containsKey(Integer.valueOf((int) gid))))
			arc = _lines.get(netname).get(Integer.valueOf((int) gid));

		return arc;
	}

	/**
	 * 根据ID获取管网点要素的dno
	 */
	public static synchronized int getPointDnoById(String netname, long gid) {
		int dno = -1;
		if ((_nodes.containsKey(netname))
				&& (_nodes.get(netname).containsKey(Integer.valueOf((int) gid))))
			dno = _nodes.get(netname).get(Integer.valueOf((int) gid)).getDno();

		return dno;
	}

	/**
	 * 根据管网点图层ID获取拓扑相关线ID
	 */
	public static synchronized void getLineIdByPoint(String netname, int dno, long gid,
			List<Long> linId, List<Integer> linDno) throws EcityException {
		// Each list is checked and then cleared in turn, so when linDno is null, linId has already
		// been emptied.
		if (linId == null) {
			throw new EcityException("linId is null");
		}
		linId.clear();
		if (linDno == null) {
			throw new EcityException("linId is null");
		}
		linDno.clear();
		if ((_nodes.containsKey(netname))
				&& (_nodes.get(netname).containsKey(Integer.valueOf((int) gid)))) {
			long id = 0L;
			List<Integer> rels = _nodes.get(netname)
					.get(Integer.valueOf((int) gid)).getRelArcList();
			// Each related line's dno comes from the line map, -1 if missing there; node 7 related
			// to lines [12, 15] yields linId [12, 15] and their two dnos.
			for (int i = 0; i < rels.size(); i++) {
				id = rels.get(i).intValue();
				linId.add(Long.valueOf(id));
				linDno.add(Integer.valueOf(getLineDnoByNetAndId(netname, id)));
			}
		}
	}

	/**
	 * 获取两个点之间的线ID
	 */
	public static synchronized void getLineIdByTwoPoint(String netname, int stdno, long stgid,
			int eddno, long edgid, List<Long> linId, List<Integer> linDno)
			throws EcityException {
		if (linId == null) {
			throw new EcityException("linId is null");
		}
		linId.clear();
		if (linDno == null) {
			throw new EcityException("linId is null");
		}
		linDno.clear();
		if ((_nodes.containsKey(netname))
				&& (_nodes.get(netname).containsKey(Integer.valueOf((int) stgid)))) {
			List<Integer> rels = _nodes.get(netname)
					.get(Integer.valueOf((int) stgid)).getRelArcList();
			long id = 0L;
			for (int i = 0; i < rels.size(); i++) {
				id = rels.get(i).intValue();
				if ((_lines.containsKey(netname))
						&& (_lines.get(netname).containsKey(Integer.valueOf((int) id)))) {
					EArc arc = _lines.get(netname).get(Integer.valueOf((int) id));
					long stnod = arc.getStnod();
					long ednod = arc.getEndnod();
					if (((stnod == stgid) && (ednod == edgid))
							|| ((ednod == stgid) && (stnod == edgid))) {
						linId.add(Long.valueOf(id));
						linDno.add(Integer.valueOf(arc.getDno()));
					}
				}
			}
		}
	}

	/**
	 * 根据管网点图层ID获取拓扑相关点ID
	 */
	public static synchronized void getRelationPoint(String netname, int dno, long gid,
			List<Long> pointId, List<Integer> pointDno) throws EcityException {
		if (pointId == null) {
			throw new EcityException("pointId is null");
		}
		pointId.clear();
		if (pointDno == null) {
			throw new EcityException("pointDno is null");
		}
		pointDno.clear();
		if ((_nodes.containsKey(netname))
				&& (_nodes.get(netname).containsKey(Integer.valueOf((int) gid)))) {
			List<Integer> rels = _nodes.get(netname)
					.get(Integer.valueOf((int) gid)).getRelArcList();
			long id = 0L;
			for (int i = 0; i < rels.size(); i++) {
				id = rels.get(i).intValue();
				if ((_lines.containsKey(netname))
						&& (_lines.get(netname).containsKey(Integer.valueOf((int) id)))) {
					EArc arc = _lines.get(netname).get(Integer.valueOf((int) id));
					long stnod = arc.getStnod();
					long ednod = arc.getEndnod();
					if (stnod == gid) {
						pointId.add(Long.valueOf(ednod));
						pointDno.add(Integer.valueOf(getPointDnoById(netname, ednod)));
					} else {
						pointId.add(Long.valueOf(stnod));
						pointDno.add(Integer.valueOf(getPointDnoById(netname, stnod)));
					}
				}
			}
		}
	}

	/**
	 * 根据管网线图层ID获取拓扑点ID
	 */
	public static synchronized void getPointIdByLine(String netname, int dno, long gid,
			List<Long> pointId, List<Integer> pointDno) throws EcityException {
		if (pointId == null) {
			throw new EcityException("pointId is null");
		}
		pointId.clear();
		if (pointDno == null) {
			throw new EcityException("pointDno is null");
		}
		pointDno.clear();
		// Adds the start node, then the end node, each with its dno from the node map, or -1 when
		// that node is not cached.
		if ((_lines.containsKey(netname))
				&& (_lines.get(netname).containsKey(Integer.valueOf((int) gid)))) {
			long id = _lines.get(netname).get(Integer.valueOf((int) gid)).getStnod();
			pointId.add(Long.valueOf(id));
			pointDno.add(Integer.valueOf(getPointDnoById(netname, id)));

			id = _lines.get(netname).get(Integer.valueOf((int) gid)).getEndnod();
			pointId.add(Long.valueOf(id));
			pointDno.add(Integer.valueOf(getPointDnoById(netname, id)));
		}
	}

	/**
	 * 根据图层名称、图层id获取管网线对象dno
	 */
	public static synchronized int getLineDnoByNetAndId(String netname, long gid) {
		int dno = -1;
		if ((_lines.containsKey(netname))
				&& (_lines.get(netname).containsKey(Integer.valueOf((int) gid))))
			dno = _lines.get(netname).get(Integer.valueOf((int) gid)).getDno();

		return dno;
	}

	/**
	 * Not synchronized itself; each createANetCache call locks on its own, so queries can run
	 * between networks.
	 */
	private static void init() {
		try {
			NetTopoCache.metas = NetTopoCache.workspace.getMetaManager()
					.getMetas().getListDbMetaInfo();
			if ((_nets == null) || (_nets.size() <= 0)) {
				for (int i = 0; i < NetTopoCache.metas.size(); i++) {
					// With no list given, only metadata entries of type 4 are cached, by layer
					// name.
					if (NetTopoCache.metas.get(i).getType() == 4)
						createANetCache(
								NetTopoCache.metas.get(i).getLayername());
				}
			} else {
				for (int i = 0; i < _nets.size(); i++) {
					createANetCache(_nets.get(i));
				}
			}
		} catch (Exception e) {// 任何错误都不结束刷新线程
			e.printStackTrace();
		}
	}

	// 刷新期间查询等待刷新完成; 刷新失败的网不再标记为已缓存, 也不影响其余的网
	private static synchronized void createANetCache(String netname) {
		// Removing the name first makes isCache false throughout the reload. Maps already replaced
		// before a failure stay replaced: a failed line load leaves the new nodes, with empty
		// relation lists, beside the previous line map.
		NetTopoCache.cacheNetname.remove(netname);
		System.out.println(
				"start " + netname + " cache " + new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss").format(new Date()));

		try {
			// 缓存点拓扑
			cacheNodeTopo(netname);
			// 缓存线拓扑
			cacheLineTopo(netname);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// The duplicate check ignores case like isCache, while remove above matched exactly, so a
		// name stored in another case is kept and not added again.
		for (int i = 0; i < NetTopoCache.cacheNetname.size(); i++) {
			if (NetTopoCache.cacheNetname.get(i)
					.equalsIgnoreCase(netname))
				return;
		}
		NetTopoCache.cacheNetname.add(netname);
	}

	/**
	 * 缓存点拓扑
	 */
	private static void cacheNodeTopo(String netname) throws EcityException {
		// Rows arrive in gid order, so maxID ends as the largest gid; an empty table gives 0.
		String strSql = "select gid,dno from " + netname + "_nod order by gid";
		ResultSet rs = null;
		int maxID = 0;

		Map<Integer, NetTopoCache.ENode> points = 
				new HashMap<Integer, NetTopoCache.ENode>();
		try {
			rs = NetTopoCache.workspace.getDb().executeSqlRs(strSql);
			while (rs.next()) {
				NetTopoCache.ENode node = new NetTopoCache.ENode(rs.getInt("gid"),
						rs.getShort("dno"), getBspropByNetAndDno(netname,rs.getShort("dno")));
				points.put(Integer.valueOf(rs.getInt("gid")), node);
				maxID = rs.getInt("gid");
			}

			// The new map replaces the old only after every row was read, so a failed query leaves
			// the previous nodes in place.
			if (_nodes.containsKey(netname))
				_nodes.remove(netname);

			_nodes.put(netname, points);
			_pointMaxIDs.put(netname, Integer.valueOf(maxID));
		} catch (SQLException e) {
			throw new EcityException(e);
		} finally {
			// The database object's close runs whether reading succeeded or threw.
			NetTopoCache.workspace.getDb().close();
		}

		System.out.println(
				"finish " + netname + " stnods cache " + new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss").format(new Date()));
	}

	/**
	 * 缓存线拓扑
	 */
	private static void cacheLineTopo(String netname) throws EcityException {
		// Lines are linked only when this network's nodes are loaded, which is why createANetCache
		// runs cacheNodeTopo first.
		if (!_nodes.containsKey(netname))
			return;

		// This is the map just built by cacheNodeTopo; relation lists are appended to in place
		// while lines are read.
		Map<Integer, NetTopoCache.ENode> nodes = _nodes.get(netname);
		int maxID = 0;
		String strSql = "select gid, stnod, ednod, dno from " + netname
				+ "_lin where stnod is not null and ednod is not null order by gid";
		ResultSet rs = null;

		Map<Integer, NetTopoCache.EArc> lines = 
				new HashMap<Integer, NetTopoCache.EArc>();
		try {
			rs = NetTopoCache.workspace.getDb().executeSqlRs(strSql);
			while (rs.next()) {
				NetTopoCache.EArc arc = new NetTopoCache.EArc(rs.getInt("gid"),
						rs.getInt("stnod"), rs.getInt("ednod"), rs.getShort("dno"));

				lines.put(Integer.valueOf(rs.getInt("gid")), arc);
				maxID = rs.getInt("gid");

				// A line whose stnod equals its ednod is appended to that node's list twice.
				if (nodes.containsKey(Integer.valueOf(rs.getInt("stnod"))))
					nodes.get(Integer.valueOf(rs.getInt("stnod"))).getRelArcList()
									.add(Integer.valueOf(rs.getInt("gid")));
				if (nodes.containsKey(Integer.valueOf(rs.getInt("ednod"))))
					nodes.get(Integer.valueOf(rs.getInt("ednod"))).getRelArcList()
									.add(Integer.valueOf(rs.getInt("gid")));
			}
			if (_lines.containsKey(netname))
				_lines.remove(netname);

			_lines.put(netname, lines);
			_nodes.put(netname, nodes);
			_lineMaxIDs.put(netname, Integer.valueOf(maxID));
		} catch (SQLException e) {
			throw new EcityException(e);
		} finally {
			NetTopoCache.workspace.getDb().close();
		}

		System.out.println(
				"finish " + netname + " line cache " + new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss").format(new Date()));
	}
	
	//获取物探标记
	private static byte getBspropByNetAndDno(String net,short dNo) throws EcityException {
		byte bs_prop=0;//默认没有物探类型
		
		// With no metadata loaded the type is 5; a known network without a matching dno gives 0.
		if (null == metas) return 5;
		
		// Returns the bs_prop of the first feature class with dno dNo in the first network whose
		// name matches ignoring case, narrowed to a byte.
		for (int i = 0; i < metas.size(); i++) {
			DbMetaInfo dbMetaInfo = metas.get(i);
			if (dbMetaInfo.getLayername().equalsIgnoreCase(net)) {
				for (int j = 0; j < dbMetaInfo.getNet().size(); j++) {
					if(dbMetaInfo.getNet().get(j).getDno() == dNo){
						bs_prop = (byte)dbMetaInfo.getNet().get(j).getBs_prop();
						return bs_prop;
					}
				}
			}
		}
		
		return bs_prop;
	}

	/**
	 * Cached point: gid, dno, the bs_prop type byte and the gids of lines ending at it; the reload
	 * leaves iu, anotheriu and dir at 0.
	 */
	public static class ENode {
		private int gid = 0;
		private short dno = 0;
		private int iu = 0;
		private int anotheriu = 0;
		private int dir = 0;
		private byte type = 0;
		private List<Integer> relArcList = null;

		public ENode(int gid, short dno, byte type) {
			setGid(gid);
			setDno(dno);
			setType(type);

			// Each node starts with an empty list that cacheLineTopo appends to; getRelArcList
			// hands out that same list, so changes made through it alter the cache.
			setRelArcList(new ArrayList<Integer>());
		}

		public void setGid(int gid) {
			this.gid = gid;
		}

		public int getGid() {
			return this.gid;
		}

		public void setIu(int iu) {
			this.iu = iu;
		}

		public int getIu() {
			return this.iu;
		}

		public void setAnotheriu(int anotheriu) {
			this.anotheriu = anotheriu;
		}

		public int getAnotheriu() {
			return this.anotheriu;
		}

		public void setDir(int dir) {
			this.dir = dir;
		}

		public int getDir() {
			return this.dir;
		}

		public void setType(byte type) {
			this.type = type;
		}

		public byte getType() {
			return this.type;
		}

		public void setDno(short dno) {
			this.dno = dno;
		}

		public short getDno() {
			return this.dno;
		}

		public void setRelArcList(List<Integer> relArcList) {
			this.relArcList = relArcList;
		}

		public List<Integer> getRelArcList() {
			return this.relArcList;
		}
	}

	/**
	 * Cached line: gid, start and end node gids, and dno; the reload leaves iu at 0.
	 */
	public static class EArc {
		private int gid = 0;
		private int stnod = 0;
		private int endnod = 0;
		private short dno = 0;
		private int iu = 0;

		public EArc(int gid, int stnod, int endnod, short dno) {
			setGid(gid);
			setStnod(stnod);
			setEndnod(endnod);

			setDno(dno);
		}

		public void setGid(int gid) {
			this.gid = gid;
		}

		public int getGid() {
			return this.gid;
		}

		public void setIu(int iu) {
			this.iu = iu;
		}

		public int getIu() {
			return this.iu;
		}

		public void setStnod(int stnod) {
			this.stnod = stnod;
		}

		public int getStnod() {
			return this.stnod;
		}

		public void setEndnod(int endnod) {
			this.endnod = endnod;
		}

		public int getEndnod() {
			return this.endnod;
		}

		public void setDno(short dno) {
			this.dno = dno;
		}

		public short getDno() {
			return this.dno;
		}
	}
}
