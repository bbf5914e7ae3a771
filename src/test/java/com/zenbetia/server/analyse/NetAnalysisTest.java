package com.zenbetia.server.analyse;

import static org.junit.Assert.assertEquals;

import com.zenbetia.TestDb;
import com.zenbetia.network.NetTopoCache;
import com.zenbetia.network.NetTopoCache.EArc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * NetAnalysis entry points on the burst pipe L4 (gid 4, dno 5) of the sample net "water".
 * The indistinct ones stop at the valves next to the burst area and count the small areas behind
 * them as cut off too; the precise ones close only the valves on the source side and count
 * everything behind the others as cut off.
 */
public class NetAnalysisTest {

	@BeforeClass
	public static void setUp() throws Exception {
		TestDb.loadSample();
		AccidentAnalyTest.startCache(TestDb.workspace());
	}

	/** Runs one entry point (0..4) on L4 with the failed valves given; checks its valves, pipes and users. */
	static void check(int entry, List<Integer> valves, List<Integer> pipes, List<Integer> users, Integer... failed) throws Exception {
		NetAnalysis na = NetAnalysis.getInstance();
		List<Integer> pp = Arrays.asList(4), ppDno = Arrays.asList(5);
		// No burst nodes are given. The failed valves go into a fresh ArrayList.
		List<Integer> nd = new ArrayList<Integer>(), ndDno = new ArrayList<Integer>(), invalid = new ArrayList<Integer>(Arrays.asList(failed));
		AnalResult res = new AnalResult();
		short info = entry == 0 ? na.indistinctAnalysisBasedOnNLG("water", pp, ppDno, nd, ndDno, invalid, res)
				: entry == 1 ? na.preciseAnalysisBasedOnNLG("water", pp, ppDno, nd, ndDno, invalid, res)
				: entry == 2 ? na.preciseAnalysisBasedOnNLG2("water", pp, ppDno, nd, ndDno, invalid, res)
				: entry == 3 ? na.indistinctAnalysisBasedOnUVG("water", pp, ppDno, nd, ndDno, invalid, res)
				: na.preciseAnalysisBasedOnUVG("water", pp, ppDno, nd, ndDno, invalid, res);
		// 0 is the only return value these checks accept.
		assertEquals(0, info);
		assertEquals("valves " + entry, new TreeSet<Integer>(valves), new TreeSet<Integer>(res.getClsvals()));
		assertEquals("pipes " + entry, new TreeSet<Integer>(pipes), new TreeSet<Integer>(res.getEptpps()));
		assertEquals("users " + entry, new TreeSet<Integer>(users), new TreeSet<Integer>(res.getEptnds()));
		// The sets hide duplicates, so the list size is compared as well to catch a pipe reported
		// twice.
		assertEquals("each pipe once " + entry, pipes.size(), res.getEptpps().size());
	}

	@Test
	public void entryPointsOnBurstPipe() throws Exception {
		// NLG, indistinct: all valves around L4's area (V2, V3, V4); L4, L5, L8, L9; U2; and the small
		// areas behind them: L2, L3, L7 with U1 (up to V1), L6, L11 with U4, L10 with U3
		check(0, Arrays.asList(4, 6, 10), Arrays.asList(2, 3, 4, 5, 6, 7, 8, 9, 10, 11), Arrays.asList(8, 9, 11, 12));
		// precise: V2 only; also L6, L11 behind V3 and L10 behind V4, with U4 and U3
		check(1, Arrays.asList(4), Arrays.asList(4, 5, 6, 8, 9, 10, 11), Arrays.asList(9, 11, 12));
		// NLG2 must give the same result as NLG on this net.
		check(2, Arrays.asList(4), Arrays.asList(4, 5, 6, 8, 9, 10, 11), Arrays.asList(9, 11, 12));
		// UVG, indistinct: the valves reached from the source (V2); the burst area and the small area
		// behind V2 (L2, L3, L7 with U1, up to V1)
		check(3, Arrays.asList(4), Arrays.asList(2, 3, 4, 5, 7, 8, 9), Arrays.asList(8, 9));
	}

	// a burst on a pipe no valve can reach leaves nothing behind for the next analysis
	@Test
	public void preciseNLG2WithoutValvesLeavesNextAnalysisRight() throws Exception {
		List<Integer> none = new ArrayList<Integer>();
		AnalResult res = new AnalResult();
		// The same empty list serves as burst nodes, their dnos and failed valves.
		assertEquals(0, NetAnalysis.getInstance().preciseAnalysisBasedOnNLG2("water", Arrays.asList(12), Arrays.asList(5), none, none, none, res));
		assertEquals(0, res.getEptpps().size());
		// Run straight after the NLG2 call, so anything it left behind would change this result.
		check(0, Arrays.asList(4, 6, 10), Arrays.asList(2, 3, 4, 5, 6, 7, 8, 9, 10, 11), Arrays.asList(8, 9, 11, 12));
	}

	@Test
	public void uvgPassesOverAFailedValveAndForgetsItAfter() throws Exception {
		// UVG, precise, V2 (gid 4) failed: L4's area runs on to V1 (gid 2), which closes instead;
		// L2, L3, L7 and U1 lose water too
		check(4, Arrays.asList(2), Arrays.asList(2, 3, 4, 5, 6, 7, 8, 9, 10, 11), Arrays.asList(8, 9, 11, 12), 4);
		// without it, the plain result again
		check(4, Arrays.asList(4), Arrays.asList(4, 5, 6, 8, 9, 10, 11), Arrays.asList(9, 11, 12));
	}

	@Test
	public void preciseNLG2StopsAtTheOtherClosedValve() throws Exception {
		// a loop, in the cached topology only: L12 (J4-U5, on its own) joins J3 to J1 instead, so that with
		// V4 (gid 10) failed L4's area lies between V2 and V3, each with the source behind it
		EArc l12 = NetTopoCache.getLineByNetAndID("water", 12);
		// The cached objects are changed in place. The cache is shared by every later test, so the
		// finally block must undo each change.
		List<Integer> j3 = NetTopoCache.getPointByNetAndID("water", 7).getRelArcList(), j1 = NetTopoCache.getPointByNetAndID("water", 3).getRelArcList();
		// L12 now runs J3 (gid 7) to J1 (gid 3), and both points list it among their arcs.
		l12.setStnod(7); l12.setEndnod(3); j3.add(12); j1.add(12);
		try {
			// V2 and V3 close; L4, L5, L8, L9, L10 with U2, U3 lose water, nothing beyond V2 or V3
			check(1, Arrays.asList(4, 6), Arrays.asList(4, 5, 8, 9, 10), Arrays.asList(9, 11), 10);
			check(2, Arrays.asList(4, 6), Arrays.asList(4, 5, 8, 9, 10), Arrays.asList(9, 11), 10);
			// a burst on L9 (J2-V4): V2 and V3, the last valve examined, each reach the source
			List<Integer> none = new ArrayList<Integer>();
			AnalResult res = new AnalResult();
			assertEquals(0, NetAnalysis.getInstance().preciseAnalysisBasedOnNLG2("water", Arrays.asList(9), Arrays.asList(5), none, none, none, res));
			assertEquals(new TreeSet<Integer>(Arrays.asList(4, 6)), new TreeSet<Integer>(res.getClsvals()));
			assertEquals(new TreeSet<Integer>(Arrays.asList(4, 5, 8, 9, 10)), new TreeSet<Integer>(res.getEptpps()));
			// U4 behind V3 keeps its water through the loop
			assertEquals(new TreeSet<Integer>(Arrays.asList(9, 11)), new TreeSet<Integer>(res.getEptnds()));
		} finally {
			// Puts back L12 between J4 (13) and U5 (14) and drops it from the two arc lists.
			l12.setStnod(13); l12.setEndnod(14); j3.remove(Integer.valueOf(12)); j1.remove(Integer.valueOf(12));
		}
	}
}
