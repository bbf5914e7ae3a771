/*
 * Works out, for a burst in a pipe network held in NetTopoCache, which valves must close, which
 * pipes lose supply and which user nodes are affected, and writes these into an AnalResult. Each
 * public entry first calls isLegal, which checks input and finds the source nodes. It then opens
 * the failed valves, runs its steps in a fixed order and restores the valves on every exit path.
 * The NLG entries walk the node–pipe graph directly; the UVG entries first split the network into
 * valve-bounded regions and work on that smaller graph. All searches share one list used as a
 * stack, and the sources and regions stay cached on the instance between calls.
 */
package com.zenbetia.server.analyse;

import com.zenbetia.exception.EcityException;
import com.zenbetia.network.NetTopoCache;
import com.zenbetia.network.NetTopoCache.EArc;
import com.zenbetia.network.NetTopoCache.ENode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the sources, pseudo pipes and region graph of the last analysed network, so that later
 * calls on the same network and failed-valve list can reuse them instead of rebuilding.
 */
public class NetAnalysis {
	Map<Integer, EArc> soursArcMap = null;// 管网中所有伪管
	/**
	 * Maps each source node id to the ids of the pseudo pipes that end at it; constructUVG reads
	 * it to follow pseudo pipes out of a source node during the flood fill.
	 */
	Map<Integer, ArrayList<Integer>> addNodeMap = null;

	/**
	 * Set true only when constructUVG completes; isLegal clears it whenever the sources are read
	 * again, which forces the UVG entries to rebuild.
	 */
	private boolean isUVGraphConstructed = false;
	private boolean isValveDirInited = false;
	/**
	 * Network of the previous call, compared case-insensitively. isLegal updates it before the UVG
	 * entries test it, so a change of network reaches them through isUVGraphConstructed being
	 * false.
	 */
	private String lastOperatedNet ="";
	/**
	 * Copy of the failed-valve list used for the last UVG build; it is compared with List.equals,
	 * so the same valves in a different order also trigger a rebuild.
	 */
	private List<Integer> lastFailValList = null;

	private boolean isSoursInited = false;
	/**
	 * Shared traversal stack for every search. get and pop return 0 when it is empty, so only
	 * positive ids may be pushed. Methods that stop a search early clear it so the next search
	 * starts empty.
	 */
	private List<Integer> stackspace = null;
	private List<Integer> sours = null;
	private List<ECityIU> ius = null;
	/**
	 * Region that holds the first source; the start of every region-graph search.
	 */
	private int souriu = 0;
	/**
	 * iu_nds, iu_vals and iu_pps hold the nodes, valves and pipes of each region, one region after
	 * another. A region's members run from its own 1-based start offset up to, but not including,
	 * the next region's start offset.
	 */
	private List<Integer> iu_nds = null;
	private List<Integer> iu_vals = null;
	private List<Integer> iu_pps = null;
	
	private static NetAnalysis instance = null;
	/**
	 * Used only to timestamp the progress messages printed while sources and regions are set up.
	 */
	SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Creates the instance on the first call and returns the same one afterwards, so cached
	 * sources and regions carry over between callers.
	 */
	public static NetAnalysis getInstance() {
		if (instance == null) {
			instance = new NetAnalysis();
		}
		return instance;
	}

	/**
	 * All lists start empty; nothing is read from NetTopoCache until isLegal runs.
	 */
	public NetAnalysis() {

		soursArcMap = new HashMap<Integer, EArc>();
		addNodeMap = new HashMap<Integer, ArrayList<Integer>>();

		sours = new ArrayList<Integer>();
		ius = new ArrayList<ECityIU>();
		iu_nds = new ArrayList<Integer>();
		iu_pps = new ArrayList<Integer>();
		iu_vals = new ArrayList<Integer>();
		stackspace = new ArrayList<Integer>();
		lastFailValList = new ArrayList<Integer>();

	}

	/**
	 * 非精确分析接口
	 * 
	 * @param String                     netname，管网名称
	 * @param List<java.lang.Integer>    ppGIDList，爆管管段列表
	 * @param List<java.lang.Integer>    ppDnoList，爆管管段分支号列表
	 * @param List<java.lang.Integer>    ndGIDList，爆管节点列表
	 * @param List<java.lang.Integer>    ndDnoList，爆管节点分支号列表
	 * @param List<java.lang.Integer>    invalidValList，失效阀门列表
	 * @param AnalResult                 result，分析结果
	 * @return 返回函数执行是否成功
	 * @throws EcityException
	 */
	public short indistinctAnalysisBasedOnNLG(String netname, List<Integer> ppGIDList, List<Integer> ppDnoList,
			List<Integer> ndGIDList, List<Integer> ndDnoList, List<Integer> invalidValList, AnalResult result)
			throws EcityException {
		// 判断合法性,在isLegal函数中会进行Sours节点的初始化
		short info = 0;
		// A non-zero code from isLegal is returned before any valve type is changed, so no restore
		// is needed on this path.
		info = isLegal(netname, ppGIDList, ppDnoList, ndGIDList, ndDnoList, invalidValList, result);
		if(info != 0){
			return info;
		}
		//将所有失效阀门置为无效
		Map<Integer, Boolean> pVisited = new HashMap<Integer, Boolean>();
		// Failed valves get type 0 so the searches pass through them as ordinary nodes; every
		// return after this point calls backSetInvalidValves.
		setInvalidValves(netname,invalidValList);
		//使用NLG分析被影响阀门
		info=getIndistinctClsValNLG(netname, ppGIDList, ppDnoList, ndGIDList, ndDnoList, result, pVisited);
		if(info !=0)
		{
			backSetInvalidValves(netname,invalidValList);
			return info;
		}
		//非精确分析中，使用NLG直接获取被影响管段
		info=getIndistinctInfluencePipeAndUsers(netname, result, pVisited);
		if(info != 0){
			backSetInvalidValves(netname,invalidValList);
			return info;
		}
		backSetInvalidValves(netname,invalidValList);
		pVisited.clear();
		return info;
	}

	/**
	 * 精确分析接口，利用NLG思想确定被影响管段
	 * 
	 * @param String                     netname，管网名称
	 * @param List<java.lang.Integer>    ppGIDList，爆管管段列表
	 * @param List<java.lang.Integer>    ppDnoList，爆管管段分支号列表
	 * @param List<java.lang.Integer>    ndGIDList，爆管节点列表
	 * @param List<java.lang.Integer>    ndDnoList，爆管节点分支号列表
	 * @param List<java.lang.Integer>    invalidValList，失效阀门列表
	 * @param AnalResult                 result，分析结果
	 * @return 返回函数执行是否成功
	 * @throws EcityException
	 */
	public short preciseAnalysisBasedOnNLG(String netname, List<Integer> ppGIDList, List<Integer> ppDnoList,
			List<Integer> ndGIDList, List<Integer> ndDnoList, List<Integer> invalidValList, AnalResult result)
			throws EcityException {
		short info = 0;
		info = isLegal(netname, ppGIDList, ppDnoList, ndGIDList, ndDnoList, invalidValList, result);
		if(info != 0){
			return info;
		}
		//获取相邻阀门
		List<Integer> adjVals = new ArrayList<Integer>();
		// getPreciseClsValNLG fills this with every pipe reachable from a source without crossing
		// an adjacent valve; getPreciseInfluencePipeAndUsers then treats those pipes as still
		// supplied.
		Map<Integer, Boolean> pVisited = new HashMap<Integer, Boolean>();
		//将所有失效阀门置为无效
		setInvalidValves(netname,invalidValList);
		//通过NLG深度遍历获取相邻阀门
		info = getPreciseAdjValNLG(netname, ppGIDList, ppDnoList, ndGIDList, ndDnoList, adjVals);
		if(info != 0){
			backSetInvalidValves(netname,invalidValList);
			return info;
		}
		//确定被影响阀门
		info = getPreciseClsValNLG(netname, adjVals, pVisited, result.getClsvals());
		if(info != 0){
			backSetInvalidValves(netname,invalidValList);
			return info;
		}
		//确定受影响管段和受影响用户
		info = getPreciseInfluencePipeAndUsers(netname, pVisited, result);
		if(info != 0){
			backSetInvalidValves(netname,invalidValList);
			return info;
		}
		backSetInvalidValves(netname,invalidValList);
		adjVals.clear();
		pVisited.clear();
		return info;
	}
	
	/**
	 * 精确分析接口，一遍广度优先（BFS）遍历，获取无用阀门确定被影响阀门
	 * @param netname
	 * @param ppGIDList
	 * @param ppDnoList
	 * @param ndGIDList
	 * @param ndDnoList
	 * @param invalidValList
	 * @param result
	 * @return
	 * @throws EcityException
	 */
	public short preciseAnalysisBasedOnNLG2(String netname, List<Integer> ppGIDList, List<Integer> ppDnoList,
			List<Integer> ndGIDList, List<Integer> ndDnoList, List<Integer> invalidValList, AnalResult result)
			throws EcityException {
		short info = 0;
		info = isLegal(netname, ppGIDList, ppDnoList, ndGIDList, ndDnoList, invalidValList, result);
		if(info != 0){
			return info;
		}
		// Filled with the valves on the edge of the burst region by a breadth-first walk; the next
		// step splits them into valves that reach a source and valves that do not.
		List<Integer> allVals = new ArrayList<Integer>();
		//将所有失效阀门置为无效
		setInvalidValves(netname,invalidValList);
		//广度优先（BFS）遍历获取所有阀门
		info = getAllValvesByBFS(netname, ppGIDList, ppDnoList, ndGIDList, ndDnoList, allVals);
		if(info != 0){
			backSetInvalidValves(netname,invalidValList);
			return info;
		}
		List<Integer> clsVals = new ArrayList<Integer>();
		//通过剔除无用阀门的方法判断阀门完全受影响
		info = getClsValvesByPickUselessValves(netname,allVals,clsVals);
		if(info != 0){
			backSetInvalidValves(netname,invalidValList);
			return info;
		}
		//精确分析中利用剔除无用阀门的方式同时获取受影阀门和管段
		info = getPreciseAnalysisInfluencePipeAndUsers(netname, allVals, clsVals, result);
		if(info != 0){
			backSetInvalidValves(netname,invalidValList);
			return info;
		}
		backSetInvalidValves(netname,invalidValList);
		return info;
	}
	
	/**
	 * 非精确分析接口，UV无向图方法
	 * 
	 * @param String                     netname，管网名称
	 * @param List<java.lang.Integer>    ppGIDList，爆管管段列表
	 * @param List<java.lang.Integer>    ppDnoList，爆管管段分支号列表
	 * @param List<java.lang.Integer>    ndGIDList，爆管节点列表
	 * @param List<java.lang.Integer>    ndDnoList，爆管节点分支号列表
	 * @param List<java.lang.Integer>    invalidValList，失效阀门列表
	 * @param AnalResult                 result，分析结果
	 * @return 返回函数执行是否成功
	 * @throws EcityException
	 */
	public short indistinctAnalysisBasedOnUVG(String netname, List<Integer> ppGIDList, List<Integer> ppDnoList,
			List<Integer> ndGIDList, List<Integer> ndDnoList, List<Integer> invalidValList, AnalResult result)
			throws EcityException {
		short info = 0; 
		info = isLegal(netname, ppGIDList, ppDnoList, ndGIDList, ndDnoList, invalidValList, result);
		if(info != 0){
			return info;
		}
		//第一次或上一次的操作网络和此次不一致，或者该网络没有构建过UV图，那么进行无向图的构建
		if(!lastOperatedNet.equalsIgnoreCase(netname) || !isUVGraphConstructed ||!lastFailValList.equals(invalidValList)){
			lastOperatedNet = netname;
			//将所有失效阀门置为无效
			setInvalidValves(netname,invalidValList);
			lastFailValList.clear();
			lastFailValList.addAll(invalidValList);
			// A failed build returns 1 and leaves isUVGraphConstructed false, so the next call
			// tries again.
			info = constructUVG(netname);
			if(info != 0){
				backSetInvalidValves(netname,invalidValList);
				return info;
			}
		}

		// Ids of the regions touched by the burst, each listed once.
		List<Integer> leakIUS = new ArrayList<Integer>();
		info = getLeakIUUVG(netname, ppGIDList, ppDnoList, ndGIDList, ndDnoList, leakIUS);
		if(info != 0){
			backSetInvalidValves(netname,invalidValList);
			return info;
		}
		//深度优先遍历获取被影响阀门
		info = getClsValUVG(netname, leakIUS, result.getClsvals());
		if(info != 0){
			backSetInvalidValves(netname,invalidValList);
			return info;
		}
		//深度优先遍历获取被影响管段
		info = getValveClosingIndistinctUVGResult(netname, leakIUS, result);
		if(info != 0){
			backSetInvalidValves(netname,invalidValList);
			return info;
		}
		backSetInvalidValves(netname,invalidValList);
		return info;
	}

	/**
	 * 精确分析接口，UV有向图方法
	 * 
	 * @param String                     netname，管网名称
	 * @param List<java.lang.Integer>    ppGIDList，爆管管段列表
	 * @param List<java.lang.Integer>    ppDnoList，爆管管段分支号列表
	 * @param List<java.lang.Integer>    ndGIDList，爆管节点列表
	 * @param List<java.lang.Integer>    ndDnoList，爆管节点分支号列表
	 * @param List<java.lang.Integer>    invalidValList，失效阀门列表
	 * @param AnalResult                 result，分析结果
	 * @return 返回函数执行是否成功
	 * @throws EcityException
	 */
	public short preciseAnalysisBasedOnUVG(String netname, List<Integer> ppGIDList, List<Integer> ppDnoList,
			List<Integer> ndGIDList, List<Integer> ndDnoList, List<Integer> invalidValList, AnalResult result)
			throws EcityException {
		short info = 0;
		info = isLegal(netname, ppGIDList, ppDnoList, ndGIDList, ndDnoList, invalidValList, result);
		if(info != 0){
			return info;
		}
		//第一次或上一次的操作网络和此次不一致，或者该网络没有构建过UV图，那么进行无向图的构建
		if(!lastOperatedNet.equalsIgnoreCase(netname) || !isUVGraphConstructed ||!lastFailValList.equals(invalidValList)){
			lastOperatedNet = netname;
			//将所有失效阀门置为无效
			setInvalidValves(netname,invalidValList);
			lastFailValList.clear();
			lastFailValList.addAll(invalidValList);
			info = constructUVG(netname);
			if(info != 0){
				backSetInvalidValves(netname,invalidValList);
				return info;
			}
		}
		//第一次或上一次的操作网络和此次不一致，求阀门的有向图
		if(!lastOperatedNet.equalsIgnoreCase(netname) || !isValveDirInited){
			lastOperatedNet = netname;
			info = getValDirUVG(netname);
			if(info != 0){
				backSetInvalidValves(netname,invalidValList);
				return info;
			}
		}
		
		List<Integer> leakIUS = new ArrayList<Integer>();
		info = getLeakIUUVG(netname, ppGIDList, ppDnoList, ndGIDList, ndDnoList, leakIUS);
		if(info != 0){
			backSetInvalidValves(netname,invalidValList);
			return info;
		}
		//深度优先遍历获取被影响阀门和影响管截
		info = getValveClosingPreciseUVGResult(netname, leakIUS, result);
		if(info != 0){
			backSetInvalidValves(netname,invalidValList);
			return info;
		}
		backSetInvalidValves(netname,invalidValList);
		return info;
	}
	/**
	 * 初始化sours，在各资源点之间添加伪管并加入图中
	 * 
	 * @param String netname，管网名称
	 * @return 返回函数执行结果
	 */
	private short initSours(String netname) {
		short info = 0;
		// sours初始化
		sours.clear();
		soursArcMap.clear();
		addNodeMap.clear();
		System.out.println("init sours... "+df.format(new Date()));
		
		// Point ids are scanned from 1 to the network's maximum id; a gap returns null and is
		// skipped, and a point of type 4 counts as a source.
		for (int i = 1; i <= NetTopoCache.getPointMaxIDByNet(netname); i++) {
			if (NetTopoCache.getPointByNetAndID(netname, i) != null) {
				if (NetTopoCache.getPointByNetAndID(netname, i).getType() == 4) {
					sours.add(i);
				}
			}
		}
		System.out.println("finish sours... "+df.format(new Date()));
		String sourString = "";
		for (int i = 0; i < sours.size(); i++) {
			sourString += String.valueOf(sours.get(i)) +";";
		}
		System.out.println("sours: "+sourString);
		// 有两个及以上资源点时，在相邻资源点之间添加伪管，伪管id从管段最大id之后开始编号，避免与正常管段id重叠
		if (sours.size() >= 2) {
			int maxArcKey = (int) NetTopoCache.getLineMaxIDByNet(netname);
			// Consecutive sources are chained rather than all paired. With a maximum pipe id of
			// 100 and sources 5, 9 and 12, pseudo pipe 101 joins 5 and 9 and pipe 102 joins 9 and
			// 12, so addNodeMap becomes {5:[101], 9:[101,102], 12:[102]}.
			for (int i = 0; i < sours.size() - 1; i++) {
				EArc arc = new EArc(maxArcKey + 1, sours.get(i), sours.get(i + 1), (short) 0);
				soursArcMap.put(maxArcKey + 1, arc);

				if (addNodeMap.containsKey(sours.get(i))) {
					addNodeMap.get(sours.get(i)).add(maxArcKey + 1);
				} else {
					ArrayList<Integer> addLineList = new ArrayList<Integer>();
					addLineList.add(maxArcKey + 1);
					addNodeMap.put(sours.get(i), addLineList);
				}

				if (addNodeMap.containsKey(sours.get(i + 1))) {
					addNodeMap.get(sours.get(i + 1)).add(maxArcKey + 1);
				} else {
					ArrayList<Integer> addLineList = new ArrayList<Integer>();
					addLineList.add(maxArcKey + 1);
					addNodeMap.put(sours.get(i + 1), addLineList);
				}
				maxArcKey++;
			}
		}
		// A network with no type-4 point fails with NOWATERSOURCE and stays uninitialised, so the
		// next call scans it again.
		isSoursInited = sours.size() > 0;
		if (sours.size() <= 0) {
			info = OperResultType.NOWATERSOURCE;
		}
		return info;
	}
	
	/**
	 * 清空分析结果
	 * @param result AnalResult，分析结果类
	 */
	private void clearResult(AnalResult result) {
		if (result == null) {
			result = new AnalResult();
		}
		// Empties the three result lists in place. Only a non-null caller object is cleared; a
		// null argument is replaced by a local object the caller never sees.
		result.getClsvals().clear();
		result.getEptnds().clear();
		result.getEptpps().clear();

	}
	/**
	 * 判断参数合法，并且进行sours的初始化
	 * @param netname
	 * @param ppGIDList
	 * @param ppDnoList
	 * @param ndGIDList
	 * @param ndDnoList
	 * @param invalidValList
	 * @param result
	 * @return
	 * @throws EcityException
	 */
	private short isLegal(String netname, List<Integer> ppGIDList, List<Integer> ppDnoList, List<Integer> ndGIDList,
			List<Integer> ndDnoList, List<Integer> invalidValList, AnalResult result) throws EcityException {
		short info = 0;
		// A null list, or a network name that is empty or not cached, yields DATAERROR; the
		// branch-number lists are only checked for null.
		if (NetTopoCache.isCache(netname) == false || netname == null || netname.equalsIgnoreCase("")
				|| ppGIDList == null || ppDnoList == null || ndGIDList == null || ndDnoList == null
				|| invalidValList == null) {
			return OperResultType.DATAERROR;
		}
		// 第一次或上一次的操作网络和此次不一致，进行sours初始化，UV图也须重新构建
		if(!netname.equalsIgnoreCase(lastOperatedNet) || !isSoursInited){
			lastOperatedNet = netname;
			// Clearing this flag is how the UVG entries learn of a network change, since
			// lastOperatedNet is already updated on this line's path.
			isUVGraphConstructed = false;
			info = initSours(netname);
			if(info != 0){
				return info;
			}
		}
		clearResult(result);
		return info;
	}
	
	/**
	 * 将失效阀门type置为无效
	 * @param netname
	 * @param invalidValList 失效阀门集合
	 */
	private void setInvalidValves(String netname,List<Integer> invalidValList){
		if(invalidValList == null){
			return;
		}
		for(Integer failVal : invalidValList){
			ENode node = NetTopoCache.getPointByNetAndID(netname, failVal);
			// Only nodes whose type is the valve type are changed; missing ids and non-valves are
			// ignored.
			if(node!= null && node.getType() == FacilityType.NODTYPE_PROP_SWITCH){
				node.setType((byte) 0);
			}
		}
	}
	/**
	 * 回置失效阀门
	 * @param invalidValList
	 */
	private void backSetInvalidValves(String netname,List<Integer> invalidValList){
		if(invalidValList==null){
			return;
		}
		for(Integer failVal : invalidValList){
			ENode node = NetTopoCache.getPointByNetAndID(netname, failVal);
			if(node==null){
				continue;
			}
			// Each listed node that exists gets type 1 back, whatever its type was before
			// setInvalidValves ran.
			node.setType((byte) 1);
		}
	}
	private int get() {
		if (stackspace == null) {
			stackspace = new ArrayList<Integer>();
		}

		// Peeks at the top without removing it; an empty stack reads as 0, the same value the
		// searches use to stop.
		return stackspace.size() == 0 ? 0 : stackspace.get(stackspace.size() - 1);
	}

	private int pop() {
		if (stackspace == null) {
			stackspace = new ArrayList<Integer>();
		}
		int element = stackspace.size() == 0 ? 0 : stackspace.get(stackspace.size() - 1);
		// A 0 on top is left in place and reported as empty, so pushing 0 would end the current
		// search.
		if (element == 0) {
			return element;
		}
		stackspace.remove(stackspace.size() - 1);
		return element;
	}

	private ECityIU createIU() {
		ECityIU newiu = new ECityIU();
		// Ids and start offsets are 1-based and taken before anything is added, so a new region
		// owns the members appended after this call. For example, with 7 valves already listed,
		// the region's valves start at offset 8.
		newiu.setId(ius.size() + 1);
		newiu.setIuNodeStart(iu_nds.size() + 1);
		newiu.setIuArcStart(iu_pps.size() + 1);
		newiu.setIuValStart(iu_vals.size() + 1);

		ius.add(newiu);
		return newiu;
	}

	/**
	 * Appends without a duplicate check; callers keep their own visited maps to avoid repeats.
	 */
	private void addToSet(List<Integer> set, int id) {
		if (set == null) {
			set = new ArrayList<Integer>();
		}
		set.add(id);
	}

	/**
	 * Records one element in region iuid: type 8 is a pipe, type 1 a valve, and any other type a
	 * node.
	 */
	private void correlation(String netname, int iuid, int sid, short type) {
		switch (type) {
		case 8:// 管段或伪管
			// Ids above the largest pipe id belong to the pseudo pipes created in initSours.
			if (sid > NetTopoCache.getLineMaxIDByNet(netname)) {
				soursArcMap.get(sid).setIu(iuid);
			} else {
				NetTopoCache.getLineByNetAndID(netname, sid).setIu(iuid);
			}

			iu_pps.add(sid);
			break;
		case 1:// 阀门
			// A valve keeps in iu the first region that reached it, while each region that reaches
			// it overwrites anotheriu. A valve between regions 3 and 7, with 3 built first, ends
			// with iu 3 and anotheriu 7. A valve reached from one region only has both set to that
			// region.
			if (NetTopoCache.getPointByNetAndID(netname, sid).getIu() == 0) {
				NetTopoCache.getPointByNetAndID(netname, sid).setIu(iuid);
			}
			NetTopoCache.getPointByNetAndID(netname, sid).setAnotheriu(iuid);
			// The same valve can be appended more than once for a region when several of the
			// region's pipes end at it.
			iu_vals.add(sid);
			break;
		default:// 节点
			NetTopoCache.getPointByNetAndID(netname, sid).setIu(iuid);
			iu_nds.add(sid);
			break;
		}

	}

	/**
	 * Splits the network into regions bounded by valves through a flood fill over pipes. It
	 * records each element's region on the cached objects and in the iu lists, then sets souriu.
	 */
	private short constructUVG(String netname) {
		short info = 0;
		try {
			
			System.out.println("start construct UVG... "+df.format(new Date()));
			// 清除上一次构建留下的联通区和阀门方向
			ius.clear();
			iu_nds.clear();
			iu_pps.clear();
			iu_vals.clear();
			for (EArc arc : soursArcMap.values()) {
				arc.setIu(0);
			}
			for (int k = 1; k <= NetTopoCache.getLineMaxIDByNet(netname); k++) {
				if (NetTopoCache.getLineByNetAndID(netname, k) != null) {
					NetTopoCache.getLineByNetAndID(netname, k).setIu(0);
				}
			}
			for (int k = 1; k <= NetTopoCache.getPointMaxIDByNet(netname); k++) {
				ENode node = NetTopoCache.getPointByNetAndID(netname, k);
				if (node != null) {
					node.setIu(0);
					node.setAnotheriu(0);
					node.setDir(0);
				}
			}
			// UV无向图构建
			int p = 0;
			ENode dnode = null;
			ECityIU newiu = null;
			// Each pipe not yet in a region seeds a new region, which the fill then grows; pipes,
			// not nodes, are what go on the stack.
			for (int k = 1; k <= NetTopoCache.getLineMaxIDByNet(netname); k++) {
				EArc arc = NetTopoCache.getLineByNetAndID(netname, k);
				if (arc == null || arc.getIu() != 0) {
					continue;
				}

				// 重新创建一个新的联通区域
				newiu = createIU();
				int iuid = newiu.getId();

				// The seed and every pushed pipe are labelled before they are pushed, and that
				// label is what stops a pipe from being pushed twice.
				correlation(netname, iuid, k, (short) 8);
				stackspace.add(k);

				int pseed = 0;
				while ((pseed = pop()) != 0) {
					// 压栈管段的两个端点
					for (int i = 0; i < 2; i++) {
						int ntmp = 0;
						if (pseed > NetTopoCache.getLineMaxIDByNet(netname)) {
							ntmp = i == 0 ? soursArcMap.get(pseed).getStnod() : soursArcMap.get(pseed).getEndnod();
						} else {
							ntmp = i == 0 ? NetTopoCache.getLineByNetAndID(netname, pseed).getStnod()
									: NetTopoCache.getLineByNetAndID(netname, pseed).getEndnod();
						}
						dnode = NetTopoCache.getPointByNetAndID(netname, ntmp);
						if (dnode == null) {
							continue;
						}
						// 如果压入的是一个阀门，则确定了阀门在联通区中的连接位置，即联通区中阀门的编号
						if (dnode.getType() == FacilityType.NODTYPE_PROP_SWITCH) {
							// The valve itself is not expanded, so regions stop at valves and the
							// valve links the regions on its two sides.
							correlation(netname, iuid, ntmp, (short) 1);
						} else if (dnode.getIu() == 0) // 如果压入的是一个节点，而且该节点未填入联通区，则压入里面存储的所有的管段
						{
							correlation(netname, iuid, ntmp, (short) 0);

							for (int j = 0; j < NetTopoCache.getPointByNetAndID(netname, ntmp).getRelArcList().size(); j++) {
								p = NetTopoCache.getPointByNetAndID(netname, ntmp).getRelArcList().get(j);
								if (NetTopoCache.getLineByNetAndID(netname, p).getIu() == 0) {
									correlation(netname, iuid, p, (short) 8);
									stackspace.add(p);
								}
							}

							// source相关的伪管压栈
							if (addNodeMap.containsKey(ntmp)) {
								// Pseudo pipes join the source nodes, so every source the fill
								// reaches lands in the same region as the others.
								for (int j = 0; j < addNodeMap.get(ntmp).size(); j++) {
									p = addNodeMap.get(ntmp).get(j);
									if (soursArcMap.get(p).getIu() == 0) {
										correlation(netname, iuid, p, (short) 8);
										stackspace.add(p);
									}
								}
							}
						}
					}
				}
			}
			System.out.println("finish construct UVG... "+df.format(new Date()));
		} catch (Exception e) {
			// Any exception during the walk aborts the build with code 1 and leaves the flag
			// false, so the next analysis rebuilds.
			e.printStackTrace();
			stackspace.clear();
			isUVGraphConstructed = false; // 未构建完成, 下次分析重新构建
			return 1;
		}
		// 取第一个资源点所在的联通区作为水源联通区
		if (sours.size() > 0)
			souriu = NetTopoCache.getPointByNetAndID(netname, sours.get(0)).getIu();

		// 创建一个辅助联通区节点
		createIU();

		// The extra region appended just before gives the last real region an end offset. Readers
		// use ius.get(u) as the end of region u, so without it the last region could not be read.
		isUVGraphConstructed = true;
		return info;
	}

	/**
	 * Maps burst pipes and burst nodes to the regions they lie in, so the later region searches
	 * start from those regions.
	 */
	private short getLeakIUUVG(String netname, List<Integer> ppGIDList, List<Integer> ppDnoList,
			List<Integer> ndGIDList, List<Integer> ndDnoList, List<Integer> leakIUS) {
		short info = 0;
		Map<Integer, Boolean> iuVisited = new HashMap<>();
		// Burst pipe ids above the largest pipe id are read from the pseudo pipes.
		for (int i = 0; i < ppGIDList.size(); i++) {
			int p = ppGIDList.get(i);
			int iutmp = 0;
			if (p > NetTopoCache.getLineMaxIDByNet(netname)) {
				iutmp = soursArcMap.get(p).getIu();
			} else {
				iutmp = NetTopoCache.getLineByNetAndID(netname, p).getIu();
			}
			if (iuVisited.get(iutmp) == null) {
				iuVisited.put(iutmp, true);
				addToSet(leakIUS, iutmp);
			}
		}
		for (int i = 0; i < ndGIDList.size(); i++) {
			int u = ndGIDList.get(i);
			// A burst at an ordinary node touches one region, and a burst at a valve touches the
			// regions on both of its sides; iuVisited keeps each region once.
			if (NetTopoCache.getPointByNetAndID(netname, u).getType() != FacilityType.NODTYPE_PROP_SWITCH) {
				int iutmp = NetTopoCache.getPointByNetAndID(netname, u).getIu();
				if (iuVisited.get(iutmp) == null) {
					iuVisited.put(iutmp, true);
					addToSet(leakIUS, iutmp);
				}
			} else {
				// 有可能该阀门堵住了该区域
				for (int j = 0; j < 2; j++) {
					int iutmp = j == 0 ? NetTopoCache.getPointByNetAndID(netname, u).getIu()
							: NetTopoCache.getPointByNetAndID(netname, u).getAnotheriu();
					if (iuVisited.get(iutmp) == null) {
						iuVisited.put(iutmp, true);
						addToSet(leakIUS, iutmp);
					}
				}
			}
		}
		iuVisited.clear();
		// NOLEAKIUS can only occur when both burst lists are empty.
		if (leakIUS.size() <= 0) {
			return OperResultType.NOLEAKIUS;
		}
		return info;
	}

	/**
	 * Walks the region graph from the source region across valves without entering burst regions.
	 * The valves it meets on the burst regions' borders are the ones to close.
	 */
	private short getClsValUVG(String netname, List<Integer> leakIUS, List<Integer> clsVals) {
		short info = 0;
		ECityIU iu_t = null, iu_q = null;
		Map<Integer, Boolean> iuVisited = new HashMap<>();
		Map<Integer, Boolean> vvVisited = new HashMap<>();

		// 读取所有爆管联通区
		for (int i = 0; i < leakIUS.size(); i++) {
			// Burst regions are marked visited up front, so the walk never enters them, though
			// their border valves are still recorded from outside.
			iuVisited.put(leakIUS.get(i), true);
		}

		// 将水源联通区压栈
		stackspace.add(souriu);
		iuVisited.put(souriu, true);
		int u = 0;
		while ((u = pop()) != 0) {
			iu_t = ius.get(u - 1);
			iu_q = ius.get(u);

			// Region u's valves lie between its start offset and the next region's start offset.
			// If region 2 starts at 5 and region 3 at 8, region 2 owns iu_vals positions 5 to 7,
			// which are list indexes 4 to 6.
			for (int i = iu_t.getIuValStart(); i != iu_q.getIuValStart(); i++) {
				int valID = iu_vals.get(i - 1);
				if (vvVisited.get(valID) == null) {
					vvVisited.put(valID, true);
					// The region across a valve is whichever of its two labels is not u.
					int n = u == NetTopoCache.getPointByNetAndID(netname, valID).getIu()
							? NetTopoCache.getPointByNetAndID(netname, valID).getAnotheriu()
							: NetTopoCache.getPointByNetAndID(netname, valID).getIu();
					if (iuVisited.get(n) == null) {
						iuVisited.put(n, true);
						stackspace.add(n);
					}
				}
			}
		}
		// A burst region's valve is a closing valve when the walk from the source region reached
		// it, meaning supply arrives through it from outside.
		for (int i = 0; i < leakIUS.size(); i++) {
			u = leakIUS.get(i);
			iu_t = ius.get(u - 1);
			iu_q = ius.get(u);

			for (int j = iu_t.getIuValStart(); j != iu_q.getIuValStart(); j++) {
				if (vvVisited.get(iu_vals.get(j - 1)) != null && vvVisited.get(iu_vals.get(j - 1))) {
					addToSet(clsVals, iu_vals.get(j - 1));
				}
			}
		}

		vvVisited.clear();
		iuVisited.clear();
		return info;
	}

	/**
	 * Reports every pipe and user node of the burst regions, then adds small dead-end areas found
	 * behind each closing valve.
	 */
	private short getValveClosingIndistinctUVGResult(String netname, List<Integer> leakIUS, AnalResult result) {
		short info = 0;
		ECityIU iu_t = null, iu_q = null;

		// iu_arcs
		Map<Integer, Boolean> pVisited = new HashMap<>();
		// Every pipe of a burst region is affected; pVisited also keeps the later outward searches
		// from returning into these regions.
		for (int i = 0; i < leakIUS.size(); i++) {
			iu_t = ius.get(leakIUS.get(i) - 1);
			iu_q = ius.get(leakIUS.get(i));

			for (int j = iu_t.getIuArcStart(); j != iu_q.getIuArcStart(); j++) {
				pVisited.put(iu_pps.get(j - 1), true);
				result.getEptpps().add(iu_pps.get(j - 1));
			}

			// Only nodes whose type is the user-effect type are reported as affected nodes.
			for (int j = iu_t.getIuNodeStart(); j != iu_q.getIuNodeStart(); j++) {
				if (NetTopoCache.getPointByNetAndID(netname, iu_nds.get(j - 1)).getType() == FacilityType.NODTYPE_PROP_SWIEFFECT) {
					result.getEptnds().add(iu_nds.get(j - 1));
				}
			}
		}

		// Closing valves are marked up front, so one valve's search never steps past another
		// closing valve.
		Map<Integer, Boolean> nVisited = new HashMap<>();
		for (int i = 0; i < result.getClsvals().size(); i++) {

			nVisited.put(result.getClsvals().get(i), true);
		}
		int ndID = 0;
		// From each closing valve, a bounded search runs into the non-burst side and stops at
		// valves; its findings count only if it ends within the limit.
		for (int i = 0; i < result.getClsvals().size(); i++) {
			stackspace.add(result.getClsvals().get(i));

			int count = 0;
			List<Integer> influPpList = new ArrayList<Integer>();
			List<Integer> influNdList = new ArrayList<Integer>();
			List<Long> lineId = null;
			List<Integer> lineDno = null;
			Boolean isNVisited = null;
			try {

				// The limit counts expanded nodes. Because pop runs before the count test, a
				// search is kept only when its stack empties after at most 29 expansions. A dead
				// end of 10 nodes is added; an area of 30 or more nodes is dropped.
				while ((ndID = pop()) != 0 && count < 30) {
					count++;
					lineId = new ArrayList<Long>();
					lineDno = new ArrayList<Integer>();
					NetTopoCache.getLineIdByPoint(netname, 0, ndID, lineId, lineDno);
					// 得到节点连接的管线列表

					for (int j = 0; j < lineId.size(); j++) {
						int ppID = lineId.get(j).intValue();
						if (!pVisited.containsKey(ppID)) {
							pVisited.put(ppID, true);
							addToSet(influPpList, ppID);

							// 根据管线得到节点列表
							List<Long> pointId = new ArrayList<Long>();
							List<Integer> pointDno = new ArrayList<Integer>();
							NetTopoCache.getPointIdByLine(netname, 0, ppID, pointId, pointDno);

							if (pointId.size() <= 0) {
								continue;
							}
							// Picks the pipe's other end; the Long ids are unboxed and compared
							// with the int node id by value.
							int n = ndID == pointId.get(0) ? pointId.get(1).intValue() : pointId.get(0).intValue();
							isNVisited = nVisited.get(n);
							if (isNVisited == null) {
								nVisited.put(n, true);
								// Valves are marked but not pushed, so they bound the search; only
								// non-valve nodes are expanded.
								if (NetTopoCache.getPointByNetAndID(netname, n).getType() != FacilityType.NODTYPE_PROP_SWITCH) {
									stackspace.add(n);
									if (NetTopoCache.getPointByNetAndID(netname, n).getType() == FacilityType.NODTYPE_PROP_SWIEFFECT) {
										influNdList.add(n);
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				info = 1;
			}
			// Clears whatever is left, including nodes pending when the limit was hit, so the next
			// valve's search starts empty.
			stackspace.clear();
			if (count < 30) {
				for (Integer k : influPpList) {

					result.getEptpps().add(k);
				}
				for (Integer k : influNdList) {
					result.getEptnds().add(k);
				}
			}
		}
		nVisited.clear();
		return info;
	}

	/**
	 * Finds the cut regions of the region graph with a depth-first search from the source region,
	 * using discovery numbers and low values; each cut region is listed once.
	 */
	private short GetCutVexUVG(String netname, List<Integer> cuts) {
		short info = 0;
		int u = 0;
		ECityIU iu_t = null, iu_q = null;
		ENode node = null;
		int n = 0;
		Map<Integer, Boolean> iuVisited = new HashMap<>();
		// 求割点，采用的辅助数组
		Map<Integer, Integer> num = new HashMap<>();
		Map<Integer, Integer> low = new HashMap<>();
		Map<Integer, Integer> parent = new HashMap<>();

		// counter是深度优先搜索遍历过程中的pre序号，赋值后，需要引用后再自增
		int counter = 1;// 从主水源节点开始，每个节点对应联通区
		boolean complete = false;
		num.put(souriu, 1);
		low.put(souriu, 1);
		parent.put(souriu, souriu);
		// 从主水源泵站节点压入第一个元素
		stackspace.add(souriu);
		// The search is iterative. get peeks at the current region, and its valves are rescanned
		// from the start each time it is on top. It is popped only when a full scan finds no new
		// region.
		while ((u = get()) != 0) {
			complete = true;
			iu_t = ius.get(u - 1);
			iu_q = ius.get(u);

			for (int i = iu_t.getIuValStart(); i != iu_q.getIuValStart(); i++) {
				node = NetTopoCache.getPointByNetAndID(netname, iu_vals.get(i - 1));
				n = u == node.getIu() ? node.getAnotheriu() : node.getIu();
				// 判断联通区是否已经被执行过深度优先遍历，如果被执行，根据pre序号在辅助数组low中取到并不断的更新最小值
				if (parent.containsKey(n)) {
					// 如果n的parent是u，且n的low不小于u的num，则u是一个割点
					// 否则用n的low更新u的low
					if (parent.get(n) == u) {
						// When a finished child n has low[n] >= num[u], n's subtree reaches no
						// region discovered before u, so removing u cuts it off. For example,
						// num[u]=3 and low[n]=4 marks u, while low[n]=2 instead lowers low[u] to
						// 2.
						if (low.get(n) >= num.get(u)) {
							if (!iuVisited.containsKey(u)) {
								addToSet(cuts, u);
								iuVisited.put(u, true);
							}

						} else {
							low.put(u, Math.min(low.get(u), low.get(n)));

						}

					}
					// 如果n不是u的parent，则用n的num更新u的low
					else if (parent.get(u) != n) {
						// A link to an already discovered region other than u's parent is a back
						// link, and it can lower low[u] to that region's discovery number.
						low.put(u, Math.min(low.get(u), num.get(n)));

					}
					continue;
				} else {
					// A new region gets the next discovery number and is pushed, and the scan of u
					// stops so the child is explored first.
					counter = counter + 1;
					low.put(n, counter);
					num.put(n, counter);
					parent.put(n, u);
					stackspace.add(n);
					complete = false;
					break;
				}

			}

			if (complete == true) {
				pop();
			}
		}

		iuVisited.clear();
		num.clear();
		low.clear();
		parent.clear();
		// NOCUTS makes getValDirUVG, and so the precise UVG entry, fail when no cut region exists.
		if (cuts.size() <= 0) {
			return OperResultType.NOCUTS;
		}

		return info;

	}

	/**
	 * Gives a direction to valves on cut regions whose far side can reach the source only through
	 * that cut region; getValveClosingPreciseUVGResult reads these directions.
	 */
	private short getValDirUVG(String netname) {
		short info = 0;
		ENode node = null;
		ECityIU iu_t = null, iu_q = null;
		Map<Integer, Boolean> iuVisited = new HashMap<>();
		// 割点列表
		List<Integer> cuts = new ArrayList<Integer>();

		int cutVex = 0;
		int u = 0;
		boolean found = false;
		info = GetCutVexUVG(netname, cuts);
		if (info != 0) {
			return info;
		}
		// For each valve of a cut region, tests whether the region across it can reach the source
		// region without going through the cut region.
		for (int i = 0; i < cuts.size(); i++) {
			cutVex = cuts.get(i);
			iu_t = ius.get(cutVex - 1);
			iu_q = ius.get(cutVex);
			for (int j = iu_t.getIuValStart(); j != iu_q.getIuValStart(); j++) {
				node = NetTopoCache.getPointByNetAndID(netname, iu_vals.get(j - 1));
				// Valves that already have a direction are skipped, so a valve bordering two cut
				// regions is decided only once per build.
				if (node.getDir() != 0) {
					continue;
				}

				iuVisited.clear();
				// The cut region is pre-marked so the search from the far side cannot pass through
				// it.
				iuVisited.put(cutVex, true);
				found = true;
				// 取割点在该阀门对面一侧的联通区编号
				int n = cutVex == node.getIu() ? node.getAnotheriu() : node.getIu();
				// dirTmp keeps the first far-side region, because n is reused inside the search.
				int dirTmp = n;
				// 压入第一个联通区
				if (!iuVisited.containsKey(n)) {
					iuVisited.put(n, true);
					stackspace.add(n);

					while ((u = pop()) != 0) {
						// Reaching the source region proves another path exists, so the valve gets
						// no direction and the leftover stack is cleared.
						if (u == souriu) {
							stackspace.clear();
							found = false;
							break;
						} else {
							iu_t = ius.get(u - 1);
							iu_q = ius.get(u);
							for (int k = iu_t.getIuValStart(); k != iu_q.getIuValStart(); k++) {
								ENode node2 = NetTopoCache.getPointByNetAndID(netname, iu_vals.get(k - 1));
								n = u == node2.getIu() ? node2.getAnotheriu() : node2.getIu();
								if (!iuVisited.containsKey(n)) {
									iuVisited.put(n, true);
									stackspace.add(n);

								}
							}
						}
					}
					// The valve's direction becomes the far-side region only when that side
					// depends on the cut region for supply.
					if (found) {
						node.setDir(dirTmp);
					}
				}
			}
		}

		iuVisited.clear();
		cuts.clear();
		return info;

	}

	/**
	 * Chooses the closing valves around the burst regions using valve directions, then walks from
	 * the burst regions through the valves that stay open to collect affected pipes and user
	 * nodes.
	 */
	private short getValveClosingPreciseUVGResult(String netname, List<Integer> leakIUS, AnalResult result) {
		short info = 0;
		ENode node = null;
		ECityIU iu_t = null, iu_q = null;
		Map<Integer, Boolean> iuVisited = new HashMap<>();
		Map<Integer, Boolean> vvVisited = new HashMap<>();

		// Burst regions are both the start of the final walk and pre-marked, so the walk does not
		// push them again.
		for (int i = 0; i < leakIUS.size(); i++) {
			stackspace.add(leakIUS.get(i));
			iuVisited.put(leakIUS.get(i), true);
		}
		for (int u : leakIUS) {
			iu_t = ius.get(u - 1);
			iu_q = ius.get(u);
			for (int i = iu_t.getIuValStart(); i != iu_q.getIuValStart(); i++) {
				// 两侧属于同一联通区的阀门不需关闭
				if (NetTopoCache.getPointByNetAndID(netname, iu_vals.get(i - 1)).getIu() == NetTopoCache.getPointByNetAndID(netname, iu_vals.get(i - 1)).getAnotheriu()) {
					continue;
				}
				// 已定向且不指向该爆管联通区的阀门不需关闭
				if (NetTopoCache.getPointByNetAndID(netname, iu_vals.get(i - 1)).getDir() != 0 && NetTopoCache.getPointByNetAndID(netname, iu_vals.get(i - 1)).getDir() != u) {
					continue;
				}

				// Marking a closing valve here also keeps the later walk from crossing it.
				vvVisited.put(iu_vals.get(i - 1), true);
				// 其余阀门需要关闭
				addToSet(result.getClsvals(), iu_vals.get(i - 1));
			}
		}

		if (result.getClsvals().size() <= 0) {
			stackspace.clear();// 压入的爆管联通区未出栈，清掉以免影响下次分析
			return OperResultType.NOCLSVAL;
		}

		int u = 0;
		// The walk collects the burst regions and every region reachable from them through valves
		// that stay open, such as dead-end regions behind directed valves, and adds their pipes
		// and user-effect nodes.
		while ((u = pop()) != 0) {
			int n = 0;
			iu_t = ius.get(u - 1);
			iu_q = ius.get(u);
			for (int i = iu_t.getIuArcStart(); i != iu_q.getIuArcStart(); i++) {
				result.getEptpps().add(iu_pps.get(i - 1));
			}

			for (int i = iu_t.getIuNodeStart(); i != iu_q.getIuNodeStart(); i++) {
				if (NetTopoCache.getPointByNetAndID(netname, iu_nds.get(i - 1)).getType() == FacilityType.NODTYPE_PROP_SWIEFFECT) {
					result.getEptnds().add(iu_nds.get(i - 1));
				}
			}

			for (int i = iu_t.getIuValStart(); i != iu_q.getIuValStart(); i++) {
				// A valve is crossed at most once, and the region on its far side is pushed only
				// if it is new.
				if (!vvVisited.containsKey(iu_vals.get(i - 1))) {
					vvVisited.put(iu_vals.get(i - 1), true);

					node = NetTopoCache.getPointByNetAndID(netname, iu_vals.get(i - 1));
					n = u == node.getIu() ? node.getAnotheriu() : node.getIu();
					if (!iuVisited.containsKey(n)) {
						iuVisited.put(n, true);
						stackspace.add(n);
					}
				}
			}
		}
		return info;
	}

	/**
	 * Sorts a node reached by an NLG search: ordinary nodes go on the stack to be expanded, and
	 * valves go to the boundary list without being expanded.
	 */
	private  void judgeNode(String netname,List<Integer> adjvals, int nd) throws EcityException {
		if (NetTopoCache.getPointByNetAndID(netname, nd).getType() != FacilityType.NODTYPE_PROP_SWITCH) {
			stackspace.add(nd);
		} else {
			addToSet(adjvals, nd);
		}
	}

	private void addInfluenceUsers(String netname,int gid, List<Integer> influenceUsers) throws EcityException {
		// A null list makes the call do nothing; otherwise only user-effect nodes are added.
		if (influenceUsers == null) {
			return;
		}
		if (NetTopoCache.getPointByNetAndID(netname, gid).getType() != FacilityType.NODTYPE_PROP_SWIEFFECT) {
			return;
		}

		influenceUsers.add(gid);
	}

	/**
	 * Searches the burst region node by node, stopping at valves. It records the region's pipes
	 * and user nodes, and every valve on its border becomes a closing valve.
	 */
	private short getIndistinctClsValNLG(String netname, List<Integer> ppGIDList, List<Integer> ppDnoList,
			List<Integer> ndGIDList, List<Integer> ndDnoList, AnalResult result, Map<Integer, Boolean> pVisited)
			throws EcityException {
		int n = 0;
		Map<Integer, Boolean> nVisited = new HashMap<>();
		if (pVisited == null) {
			pVisited = new HashMap<>();
		}
		// Both ends of each burst pipe seed the search; an end that is a valve becomes a closing
		// valve at once.
		for (int i = 0; i < ppGIDList.size(); i++) {
			int ppID = ppGIDList.get(i);
			// 根据管线得到节点列表
			List<Long> pointId = new ArrayList<Long>();
			List<Integer> pointDno = new ArrayList<Integer>();
			NetTopoCache.getPointIdByLine(netname, 0, ppID, pointId, pointDno);
			// Pipes for which the cache returns no end points are skipped.
			if (pointId.size() <= 0) {
				continue;
			}
			nVisited.put(pointId.get(0).intValue(), true);
			judgeNode(netname,result.getClsvals(), pointId.get(0).intValue());
			nVisited.put(pointId.get(1).intValue(), true);
			judgeNode(netname,result.getClsvals(), pointId.get(1).intValue());

		}

		// Burst nodes are pushed as they are, without the valve test, so a burst valve is expanded
		// like an ordinary node.
		for (int i = 0; i < ndGIDList.size(); i++) {
			int ndID = ndGIDList.get(i);
			nVisited.put(ndID, true);
			stackspace.add(ndID);
		}
		int ndID = 0;

		// Each popped node lies inside the burst region. Each unvisited pipe at it is affected,
		// and its other end is either expanded or, if it is a valve, recorded as a closing valve.
		while ((ndID = pop()) != 0) {
			// 记录受影响用户
			addInfluenceUsers(netname,ndID, result.getEptnds());

			List<Long> lineId = new ArrayList<Long>();
			List<Integer> lineDno = new ArrayList<Integer>();
			NetTopoCache.getLineIdByPoint(netname, 0, ndID, lineId, lineDno);
			// 得到节点连接的管线列表
			Boolean isPVisited = null;
			Boolean isNVisited = null;
			for (int i = 0; i < lineId.size(); i++) {
				int ppID = lineId.get(i).intValue();
				isPVisited = pVisited.get(ppID);

				if (isPVisited == null) {
					// 若没有被重复访问
					pVisited.put(ppID, true);
					result.getEptpps().add(ppID);

					// 根据管线得到节点列表
					List<Long> pointId = new ArrayList<Long>();
					List<Integer> pointDno = new ArrayList<Integer>();
					NetTopoCache.getPointIdByLine(netname, 0, ppID, pointId, pointDno);
					if (pointId.size() <= 0) {
						continue;
					}
					n = ndID == pointId.get(0) ? pointId.get(1).intValue() : pointId.get(0).intValue();
					isNVisited = nVisited.get(n);
					if (isNVisited == null) {
						nVisited.put(n, true);
						judgeNode(netname,result.getClsvals(), n);
					}
				}
			}
		}
		nVisited.clear();
		// Always returns 0, even when no valve bounds the region.
		return 0;
	}

	/**
	 * Adds the small dead-end areas behind each closing valve to the affected pipes and users,
	 * reusing pVisited from the burst-region search.
	 */
	private short getIndistinctInfluencePipeAndUsers(String netname, AnalResult result,
			Map<Integer, Boolean> pVisited) throws EcityException {
		short info = 0;
		int n = 0;
		Map<Integer, Boolean> nVisited = new HashMap<>();
		for (int i = 0; i < result.getClsvals().size(); i++) {
			nVisited.put(result.getClsvals().get(i), true);
		}
		int ndID = 0;
		// From each closing valve, a search of at most 29 expansions crosses pipes not in
		// pVisited. Burst-region pipes are already there, so the search runs only on the valve's
		// far side.
		for (int i = 0; i < result.getClsvals().size(); i++) {
			stackspace.add(result.getClsvals().get(i));
			int count = 0;
			List<Integer> influPpList = new ArrayList<Integer>();
			List<Integer> influNdList = new ArrayList<Integer>();
			List<Long> lineId = null;
			List<Integer> lineDno = null;
			Boolean isPVisited = null;
			Boolean isNVisited = null;
			// The count limit works as in the UVG version: pop happens before the count test, and
			// the leftover stack is cleared afterwards.
			while ((ndID = pop()) != 0 && count < 30) {
				count++;
				lineId = new ArrayList<Long>();
				lineDno = new ArrayList<Integer>();
				NetTopoCache.getLineIdByPoint(netname, 0, ndID, lineId, lineDno);
				// 得到节点连接的管线列表
				for (int j = 0; j < lineId.size(); j++) {
					int ppID = lineId.get(j).intValue();
					isPVisited = pVisited.get(ppID);
					if (isPVisited == null) {
						// 若没有被重复访问
						pVisited.put(ppID, true);
						addToSet(influPpList, ppID);

						// 根据管线得到节点列表
						List<Long> pointId = new ArrayList<Long>();
						List<Integer> pointDno = new ArrayList<Integer>();
						NetTopoCache.getPointIdByLine(netname, 0, ppID, pointId, pointDno);
						if (pointId.size() <= 0) {
							continue;
						}
						n = ndID == pointId.get(0) ? pointId.get(1).intValue() : pointId.get(0).intValue();
						isNVisited = nVisited.get(n);
						if (isNVisited == null) {
							nVisited.put(n, true);
							// Valves beyond are marked but not entered, so the search stays in the
							// area behind this valve.
							if (NetTopoCache.getPointByNetAndID(netname, n).getType() != FacilityType.NODTYPE_PROP_SWITCH) {
								stackspace.add(n);
								addInfluenceUsers(netname,n, influNdList);
							}
						}
					}
				}
			}

			stackspace.clear();
			// A search's findings are added only when it finished under the limit; a larger area
			// behind the valve is left out of the affected set.
			if (count < 30) {

				for (int k : influPpList) {
					result.getEptpps().add(k);
				}

				for (int k : influNdList) {
					result.getEptnds().add(k);
				}

			}
		}
		nVisited.clear();
		return info;
	}

	/**
	 * Finds the valves bounding the burst region with the same search as the indistinct mode,
	 * without recording pipes or users.
	 */
	private short getPreciseAdjValNLG(String netname, List<Integer> ppGIDList, List<Integer> ppDnoList,
			List<Integer> ndGIDList, List<Integer> ndDnoList, List<Integer> adjVals) throws EcityException {
		int n = 0;
		// These visited maps are local, so this search does not touch the pVisited map that the
		// later precise steps share.
		HashMap<Integer, Boolean> nVisited = new HashMap<>();
		HashMap<Integer, Boolean> pVisited = new HashMap<>();
		for (int i = 0; i < ppGIDList.size(); i++) {
			int ppID = ppGIDList.get(i);
			// 根据管线得到节点列表
			List<Long> pointId = new ArrayList<Long>();
			List<Integer> pointDno = new ArrayList<Integer>();
			NetTopoCache.getPointIdByLine(netname, 0, ppID, pointId, pointDno);
			if (pointId.size() <= 0) {
				continue;
			}
			nVisited.put(pointId.get(0).intValue(), true);
			judgeNode(netname,adjVals, pointId.get(0).intValue());
			nVisited.put(pointId.get(1).intValue(), true);
			judgeNode(netname,adjVals, pointId.get(1).intValue());
		}

		for (int i = 0; i < ndGIDList.size(); i++) {
			int ndID = ndGIDList.get(i);
			nVisited.put(ndID, true);
			stackspace.add(ndID);
		}
		int ndID = 0;

		while ((ndID = pop()) != 0) {
			List<Long> lineId = new ArrayList<Long>();
			List<Integer> lineDno = new ArrayList<Integer>();
			NetTopoCache.getLineIdByPoint(netname, 0, ndID, lineId, lineDno);
			// 得到节点连接的管线列表
			for (int i = 0; i < lineId.size(); i++) {
				int ppID = lineId.get(i).intValue();

				if (!pVisited.containsKey(ppID)) {
					// 若没有被重复访问
					pVisited.put(ppID, true);

					// 根据管线得到节点列表
					List<Long> pointId = new ArrayList<Long>();
					List<Integer> pointDno = new ArrayList<Integer>();
					NetTopoCache.getPointIdByLine(netname, 0, ppID, pointId, pointDno);
					if (pointId.size() <= 0) {
						continue;
					}
					n = ndID == pointId.get(0) ? pointId.get(1).intValue() : pointId.get(0).intValue();
					if (!nVisited.containsKey(n)) {
						nVisited.put(n, true);
						judgeNode(netname,adjVals, n);
					}
				}
			}
		}
		nVisited.clear();
		// NOADJVAL means no valve surrounds the burst region, so nothing can isolate it.
		if (adjVals == null || adjVals.size() == 0) {
			return OperResultType.NOADJVAL;
		}
		return 0;
	}

	/**
	 * Walks from all sources, stopping at the adjacent valves, and keeps the adjacent valves that
	 * supply reaches as the closing valves.
	 */
	private short getPreciseClsValNLG(String netname, List<Integer> adjVals, Map<Integer, Boolean> pVisited,
			List<Integer> clsVals) throws EcityException {
		int n = 0;
		HashMap<Integer, Boolean> nVisited = new HashMap<>();
		if (adjVals == null) {
			return OperResultType.DATAERROR;
		}
		if (pVisited == null) {
			pVisited = new HashMap<>();

		}

		// Adjacent valves are marked visited, so the walk from the sources stops at them.
		for (int i = 0; i < adjVals.size(); i++) {
			nVisited.put(adjVals.get(i), true);
		}

		// The walk starts from all sources at once and, unlike the boundary search, passes through
		// any other valve.
		for (int i = 0; i < sours.size(); i++) {
			stackspace.add(sours.get(i));
			nVisited.put(sours.get(i), true);
		}
		int ndID = 0;
		while ((ndID = pop()) != 0) {

			List<Long> lineId = new ArrayList<Long>();
			List<Integer> lineDno = new ArrayList<Integer>();
			NetTopoCache.getLineIdByPoint(netname, 0, ndID, lineId, lineDno);
			// 得到节点连接的管线列表
			for (int i = 0; i < lineId.size(); i++) {
				int ppID = lineId.get(i).intValue();

				// Each pipe reached from a source stays in pVisited, and the next step reads it as
				// the supplied part of the network.
				if (!pVisited.containsKey(ppID)) {
					// 若没有被重复访问
					pVisited.put(ppID, true);

					// 根据管线得到节点列表
					List<Long> pointId = new ArrayList<Long>();
					List<Integer> pointDno = new ArrayList<Integer>();
					NetTopoCache.getPointIdByLine(netname, 0, ppID, pointId, pointDno);
					if (pointId.size() <= 0) {
						continue;
					}
					n = ndID == pointId.get(0) ? pointId.get(1).intValue() : pointId.get(0).intValue();
					if (!nVisited.containsKey(n)) {
						nVisited.put(n, true);
						stackspace.add(n);
					}
				}
			}
		}

		// An adjacent valve must close when any of its pipes was reached from a source. A valve
		// whose only other pipe leads into a dead end with no source is skipped.
		for (int i = 0; i < adjVals.size(); i++) {
			ndID = adjVals.get(i);
			boolean isClsval = false;

			List<Long> lineId = new ArrayList<Long>();
			List<Integer> lineDno = new ArrayList<Integer>();
			NetTopoCache.getLineIdByPoint(netname, 0, ndID, lineId, lineDno);
			// 得到节点连接的管线列表
			for (int j = 0; j < lineId.size(); j++) {
				int ppID = lineId.get(j).intValue();

				if (pVisited.containsKey(ppID)) {
					isClsval = true;
					break;
				}
			}

			if (isClsval) {
				addToSet(clsVals, ndID);
			}
		}
		nVisited.clear();
		if (clsVals == null || clsVals.size() == 0) {
			return OperResultType.NOCLSVAL;
		}
		return 0;
	}

	/**
	 * Collects as affected everything reachable from the closing valves without using a pipe that
	 * was reached from a source.
	 */
	private short getPreciseInfluencePipeAndUsers(String netname, Map<Integer, Boolean> pVisited, AnalResult result)
			throws EcityException {
		int n = 0;
		short info = 0;

		HashMap<Integer, Boolean> nVisited = new HashMap<>();
		// Starts from each closing valve; pipes already in pVisited are supplied, so the walk
		// covers only what the closing valves cut off.
		for (int i = 0; i < result.getClsvals().size(); i++) {
			nVisited.put(result.getClsvals().get(i), true);
			stackspace.add(result.getClsvals().get(i));
		}
		int ndID = 0;
		// Valves that are not closing are walked through, so dead ends behind them are included.
		while ((ndID = pop()) != 0) {
			addInfluenceUsers(netname,ndID, result.getEptnds());
			List<Long> lineId = new ArrayList<Long>();
			List<Integer> lineDno = new ArrayList<Integer>();
			NetTopoCache.getLineIdByPoint(netname, 0, ndID, lineId, lineDno);
			// 得到节点连接的管线列表
			for (int i = 0; i < lineId.size(); i++) {
				int ppID = lineId.get(i).intValue();

				if (!pVisited.containsKey(ppID)) {
					// 若没有被重复访问
					pVisited.put(ppID, true);
					addToSet(result.getEptpps(), ppID);
					// 根据管线得到节点列表
					List<Long> pointId = new ArrayList<Long>();
					List<Integer> pointDno = new ArrayList<Integer>();
					NetTopoCache.getPointIdByLine(netname, 0, ppID, pointId, pointDno);
					if (pointId.size() <= 0) {
						continue;
					}
					n = ndID == pointId.get(0) ? pointId.get(1).intValue() : pointId.get(0).intValue();
					if (!nVisited.containsKey(n)) {
						nVisited.put(n, true);
						stackspace.add(n);
					}
				}
			}
		}
		nVisited.clear();
		return info;
	}
	
	/**
	 * Sets the result's closing valves and gathers affected pipes and users, either from the
	 * boundary valves with no source behind them or, if every boundary valve reaches a source,
	 * from the sides of closing valves that reach no source.
	 */
	private short getPreciseAnalysisInfluencePipeAndUsers(String netname, List<Integer> allVals, List<Integer> clsVals, AnalResult result)
			throws EcityException {
		short info = 0;

		// Replaces the result's valve list with the clsVals list itself.
		result.setClsvals(clsVals);
		List<Integer> twoWayVals = new ArrayList<>();
		Map<Integer,Boolean> vVisited = new HashMap<>();
		for(int i = 0;i < clsVals.size();i++){
			vVisited.put(clsVals.get(i),true);
		}
		// twoWayVals holds the boundary valves from which no source was reached.
		for(int i = 0;i < allVals.size();i++){
			if(!vVisited.containsKey(allVals.get(i))){
				twoWayVals.add(allVals.get(i));
			}
		}
		Map<Integer,Boolean> nVisited = new HashMap<>();
		Map<Integer,Boolean> pVisited = new HashMap<>();

		// From each such valve, a walk collects pipes on both of its sides and stops at other
		// boundary valves. nVisited and pVisited are shared across valves, so each pipe is
		// reported once.
		for(int i = 0;i < twoWayVals.size();i++){
			int element = twoWayVals.get(i);
			stackspace.add(element);
			int ndID = 0;
			while ((ndID = pop()) != 0) {
				// Other boundary valves are not entered; the starting valve itself is.
				if(ndID != element && vVisited.containsKey(ndID)){
					continue;
				}
				// User-effect nodes are reported and treated as leaves, not expanded.
				if(NetTopoCache.getPointByNetAndID(netname, ndID).getType() == FacilityType.NODTYPE_PROP_SWIEFFECT){
					result.getEptnds().add(ndID);
					continue;
				}
				List<Long> lineId = new ArrayList<Long>();
				List<Integer> lineDno = new ArrayList<Integer>();
				NetTopoCache.getLineIdByPoint(netname, 0, ndID, lineId, lineDno);
				// 得到节点连接的管线列表
				for (int j = 0; j < lineId.size(); j++) {
					int ppID = lineId.get(j).intValue();
					int ppDno = lineDno.get(j);
					if (!pVisited.containsKey(ppID)) {
						result.getEptpps().add(ppID);
						pVisited.put(ppID,true);
						// 根据管线得到节点列表
						List<Long> pointId = new ArrayList<Long>();
						List<Integer> pointDno = new ArrayList<Integer>();
						// The pipe's branch number from getLineIdByPoint is passed on here, where
						// the NLG methods pass 0.
						NetTopoCache.getPointIdByLine(netname, ppDno, ppID, pointId, pointDno);
						if (pointId.size() <= 0) {
							System.out.println("getPreciseAnalysisInfluencePipeAndUsers 访问管段的节点出错");
						}
						int ndID2 = ndID == pointId.get(0) ? pointId.get(1).intValue() : pointId.get(0).intValue();

						if (!nVisited.containsKey(ndID2)) {
							nVisited.put(ndID2, true);
							stackspace.add(ndID2);
						}
					}
				}
			}
			
		}
		// When every boundary valve reaches a source, the first walk found nothing. Instead, each
		// pipe at each closing valve is tested for whether its far side reaches a source, and only
		// the sides that do not are collected.
		if(twoWayVals.size() == 0 && clsVals.size() > 0){
			Map<Integer,Boolean> sVisited = new HashMap<>();
			for(int i = 0;i < sours.size();i++){
				sVisited.put(sours.get(i),true);
			}
			Map<Integer,Boolean> pNotSearch = new HashMap<>();
			for(int i = 0;i < clsVals.size();i++){
				int ndElement = clsVals.get(i);
				List<Long> lineId = new ArrayList<Long>();
				List<Integer> lineDno = new ArrayList<Integer>();
				NetTopoCache.getLineIdByPoint(netname, 0, ndElement, lineId, lineDno);
				for(int j = 0;j < lineId.size();j++){
					int ppElement = lineId.get(j).intValue();
					int ppEleDno = lineDno.get(j);
					// Each pipe's test starts fresh with the valve and the pipe itself marked, so
					// the search can only move away from the valve along that pipe.
					nVisited.clear();
					nVisited.put(ndElement, true);
					pVisited.clear();
					pVisited.put(ppElement,true);
					
					// 根据管线得到节点列表
					List<Long> pointId = new ArrayList<Long>();
					List<Integer> pointDno = new ArrayList<Integer>();
					NetTopoCache.getPointIdByLine(netname,ppEleDno, ppElement, pointId, pointDno);
					if (pointId.size() <= 0) {
						System.out.println("getPreciseAnalysisInfluencePipeAndUsers 访问管段的节点出错");
					}
					int ndID = ndElement == pointId.get(0) ? pointId.get(1).intValue() : pointId.get(0).intValue();
					nVisited.put(ndID,true);
					int ndID2 = 0;
					stackspace.clear();
					stackspace.add(ndID);
					while ((ndID2 = pop()) != 0) {
						if(ndID2 != ndElement&& vVisited.containsKey(ndID2)){
							continue;
						}
						// Reaching a source marks this pipe's side as supplied in pNotSearch; the
						// next test clears the stack before it starts.
						if(sVisited.containsKey(ndID2)){
							pNotSearch.put(ppElement, true);
							break;
						}
						List<Long> lineId2 = new ArrayList<Long>();
						List<Integer> lineDno2 = new ArrayList<Integer>();
						NetTopoCache.getLineIdByPoint(netname, 0, ndID2, lineId2, lineDno2);
						// 得到节点连接的管线列表
						for (int k = 0; k < lineId2.size(); k++) {
							int ppID = lineId2.get(k).intValue();
							int ppDno = lineDno2.get(k);
							if (!pVisited.containsKey(ppID)) {
								pVisited.put(ppID,true);
								// 根据管线得到节点列表
								List<Long> pointId2 = new ArrayList<Long>();
								List<Integer> pointDno2 = new ArrayList<Integer>();
								NetTopoCache.getPointIdByLine(netname, ppDno, ppID, pointId2, pointDno2);
								if (pointId.size() <= 0) {
									System.out.println("getClsValvesByPickUselessValves 访问管段的节点出错");
								}
								int ndID3 = ndID2 == pointId2.get(0) ? pointId2.get(1).intValue() : pointId2.get(0).intValue();

								if (!nVisited.containsKey(ndID3)) {
									nVisited.put(ndID3, true);
									stackspace.add(ndID3);
								}
							}
						}
					}
				}
			}
			// The second pass walks only the sides not marked as supplied, adding the pipe, each
			// pipe beyond it and the user-effect nodes met; unlike the first walk, it expands user
			// nodes.
			for(int i = 0;i < clsVals.size();i++){
				int ndElement = clsVals.get(i);
				List<Long> lineId = new ArrayList<Long>();
				List<Integer> lineDno = new ArrayList<Integer>();
				NetTopoCache.getLineIdByPoint(netname, 0, ndElement, lineId, lineDno);
				for(int j = 0;j < lineId.size();j++){
					int ppElement = lineId.get(j).intValue();
					int ppEleDno = lineDno.get(j);
					// Pipes already reported, for example one reached from another closing valve's
					// side, are not walked again.
					if(!pNotSearch.containsKey(ppElement) && !result.getEptpps().contains(ppElement)){
						result.getEptpps().add(ppElement);
						nVisited.clear();
						nVisited.put(ndElement, true);
						pVisited.clear();
						pVisited.put(ppElement,true);
						
						// 根据管线得到节点列表
						List<Long> pointId = new ArrayList<Long>();
						List<Integer> pointDno = new ArrayList<Integer>();
						NetTopoCache.getPointIdByLine(netname,ppEleDno, ppElement, pointId, pointDno);
						if (pointId.size() <= 0) {
							System.out.println("getPreciseAnalysisInfluencePipeAndUsers 访问管段的节点出错");
						}
						int ndID = ndElement == pointId.get(0) ? pointId.get(1).intValue() : pointId.get(0).intValue();
						nVisited.put(ndID,true);
						int ndID2 = 0;
						stackspace.clear();
						stackspace.add(ndID);
						while ((ndID2 = pop()) != 0) {
							if(ndID2 != ndElement&& vVisited.containsKey(ndID2)){
								continue;
							}
							if(NetTopoCache.getPointByNetAndID(netname, ndID2).getType() == FacilityType.NODTYPE_PROP_SWIEFFECT){
								result.getEptnds().add(ndID2);
							}
							List<Long> lineId2 = new ArrayList<Long>();
							List<Integer> lineDno2 = new ArrayList<Integer>();
							NetTopoCache.getLineIdByPoint(netname, 0, ndID2, lineId2, lineDno2);
							// 得到节点连接的管线列表
							for (int k = 0; k < lineId2.size(); k++) {
								int ppID = lineId2.get(k).intValue();
								int ppDno = lineDno2.get(k);
								if (!pVisited.containsKey(ppID)) {
									pVisited.put(ppID,true);
									result.getEptpps().add(ppID);
									// 根据管线得到节点列表
									List<Long> pointId2 = new ArrayList<Long>();
									List<Integer> pointDno2 = new ArrayList<Integer>();
									NetTopoCache.getPointIdByLine(netname, ppDno, ppID, pointId2, pointDno2);
									if (pointId.size() <= 0) {
										System.out.println("getClsValvesByPickUselessValves 访问管段的节点出错");
									}
									int ndID3 = ndID2 == pointId2.get(0) ? pointId2.get(1).intValue() : pointId2.get(0).intValue();

									if (!nVisited.containsKey(ndID3)) {
										nVisited.put(ndID3, true);
										stackspace.add(ndID3);
									}
								}
							}
						}
					}
				}
			}
		}
	
		return info;
	}
	
	/**
	 * Keeps, among the boundary valves, those from which some source can be reached without
	 * crossing another boundary valve.
	 */
	private short getClsValvesByPickUselessValves(String netname, List<Integer> allVals, List<Integer> clsVals) throws EcityException {
		short info = 0;
		Map<Integer,Boolean> vVisited = new HashMap<>();
		Map<Integer,Boolean> sVisited = new HashMap<>();
		Map<Integer,Boolean> nVisited = new HashMap<>();
		Map<Integer,Boolean> pVisited = new HashMap<>();
		// All boundary valves act as barriers, except the one being tested.
		for(int i = 0;i < allVals.size();i++){
			vVisited.put(allVals.get(i),true);
		}
		for(int i = 0;i < sours.size();i++){
			sVisited.put(sours.get(i),true);
		}
		// Each valve gets its own walk with fresh visited maps and goes out along all its pipes;
		// it becomes a closing valve as soon as any source is reached.
		for(int i = 0;i < allVals.size();i++){
			int element = allVals.get(i);
			stackspace.clear();
			nVisited.clear();
			pVisited.clear();
			stackspace.add(element);
			int ndID = 0;
			while ((ndID = pop()) != 0) {
				if(ndID != element && vVisited.containsKey(ndID)){
					continue;
				}
				if(sVisited.containsKey(ndID)){
					//这个阀门就是影响阀门
					clsVals.add(element);
					stackspace.clear();// 未出栈的节点清掉，以免影响后面的遍历
					break;
				}
				List<Long> lineId = new ArrayList<Long>();
				List<Integer> lineDno = new ArrayList<Integer>();
				NetTopoCache.getLineIdByPoint(netname, 0, ndID, lineId, lineDno);
				// 得到节点连接的管线列表
				for (int j = 0; j < lineId.size(); j++) {
					int ppID = lineId.get(j).intValue();
					int ppDno = lineDno.get(j);
					if (!pVisited.containsKey(ppID)) {
						pVisited.put(ppID,true);
						// 根据管线得到节点列表
						List<Long> pointId = new ArrayList<Long>();
						List<Integer> pointDno = new ArrayList<Integer>();
						NetTopoCache.getPointIdByLine(netname, ppDno, ppID, pointId, pointDno);
						if (pointId.size() <= 0) {
							System.out.println("getClsValvesByPickUselessValves 访问管段的节点出错");
						}
						int ndID2 = ndID == pointId.get(0) ? pointId.get(1).intValue() : pointId.get(0).intValue();

						if (!nVisited.containsKey(ndID2)) {
							nVisited.put(ndID2, true);
							stackspace.add(ndID2);
						}
					}
				}
			}
		}
		
		return info;
	}
	
	/**
	 * Collects the valves around the burst region by a breadth-first walk from the burst pipes'
	 * ends and the burst nodes, stopping at valves.
	 */
	private short getAllValvesByBFS(String netname, List<Integer> ppGIDList, List<Integer> ppDnoList,
			List<Integer> ndGIDList, List<Integer> ndDnoList, List<Integer> allVals) throws EcityException {
		short info = 0;
	
		Map<Integer,Boolean> nVisited = new HashMap<>();
		Map<Integer,Boolean> pVisited = new HashMap<>();
		// Both ends of each distinct burst pipe, and each burst node, seed the queue.
		for(int i = 0;i < ppGIDList.size();i++){
			int ppID = ppGIDList.get(i);
			if (!pVisited.containsKey(ppID)) {
				pVisited.put(ppID, true);

				// 根据管线得到节点列表
				List<Long> pointId = new ArrayList<Long>();
				List<Integer> pointDno = new ArrayList<Integer>();
				NetTopoCache.getPointIdByLine(netname, 0, ppID, pointId, pointDno);
				if (pointId.size() <= 0) {
					System.out.println("getAllValvesByBFS 访问管段的节点出错");
				}
				if (!nVisited.containsKey(pointId.get(0).intValue())) {
					nVisited.put(pointId.get(0).intValue(), true);
					stackspace.add(pointId.get(0).intValue());
				}
				if (!nVisited.containsKey(pointId.get(1).intValue())) {
					nVisited.put(pointId.get(1).intValue(), true);
					stackspace.add(pointId.get(1).intValue());
				}
			}
		}
		for(int i = 0;i < ndGIDList.size();i++){
			int ndID = ndGIDList.get(i);
			if(!nVisited.containsKey(ndID)){
				nVisited.put(ndID, true);
				stackspace.add(ndID);
			}
		}
		
		// stackspace serves as a queue here: the index moves forward while new nodes are appended,
		// so nodes are handled in discovery order and nothing is removed until the final clear.
		for(int i = 0;i < stackspace.size();i++){
			int ndID = stackspace.get(i);
			nVisited.put(ndID,true);
			// Valves end the walk in their direction and are recorded. Each node is queued once,
			// so each valve appears once in allVals.
			if (NetTopoCache.getPointByNetAndID(netname, ndID).getType() == FacilityType.NODTYPE_PROP_SWITCH) {
				allVals.add(ndID);
			} else {
				List<Long> lineId = new ArrayList<Long>();
				List<Integer> lineDno = new ArrayList<Integer>();
				NetTopoCache.getLineIdByPoint(netname, 0, ndID, lineId, lineDno);
				// 得到节点连接的管线列表
				for (int j = 0; j < lineId.size(); j++) {
					int ppID = lineId.get(j).intValue();
					int ppDno = lineDno.get(j);
					// 根据管线得到节点列表
					List<Long> pointId = new ArrayList<Long>();
					List<Integer> pointDno = new ArrayList<Integer>();
					NetTopoCache.getPointIdByLine(netname, ppDno, ppID, pointId, pointDno);
					if (pointId.size() <= 0) {
						System.out.println("getAllValvesByBFS 访问管段的节点出错");
					}
					int ndID2 = ndID == pointId.get(0) ? pointId.get(1).intValue() : pointId.get(0).intValue();

					if (!nVisited.containsKey(ndID2)) {
						nVisited.put(ndID2, true);
						stackspace.add(ndID2);
					}
				}
			}
		}
		stackspace.clear();// 遍历用过的节点清掉，以免影响后面的遍历
		return info;
	}
}
