package com.zenbetia.server.analyse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenbetia.TestDb;
import com.zenbetia.datasource.WorkspacePostgres;
import com.zenbetia.define.server.option.AccidentOption;
import com.zenbetia.define.server.response.AccidentResponse;
import com.zenbetia.define.server.response.AttributeValue;
import com.zenbetia.define.server.response.IdentifyResponse;
import com.zenbetia.geometry.Point;
import com.zenbetia.geometry.Polygon;
import com.zenbetia.network.NetTopoCache;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 爆管分析 (accident) on the sample net "water": the source S1 feeds everything through V1, so a burst
 * pipe is isolated by the valves between it and the source only; what lies behind the other valves
 * (V3, V4) loses its water too.
 */
public class AccidentAnalyTest {
	/**
	 * Static because the sample and the topology cache are loaded once for the whole class. A test
	 * that changes the table must undo the change.
	 */
	static WorkspacePostgres ws;

	@BeforeClass
	public static void setUp() throws Exception {
		TestDb.loadSample();
		ws = TestDb.workspace();
		startCache(ws);
	}

	/** Starts the topology cache the way a caller does at start-up and waits until it holds "water". */
	static void startCache(WorkspacePostgres ws) throws Exception {
		NetTopoCache.startCache(ws, Arrays.asList("water"));
		// Polls because "water" may not be cached yet when startCache returns. Waits at most 200 ×
		// 50 ms = 10 s before failing.
		for (int i = 0; i < 200 && !NetTopoCache.isCache("water"); i++)
			Thread.sleep(50);
		assertTrue("net topology cache not loaded", NetTopoCache.isCache("water"));
	}

	static AccidentResponse accident(int pipeGid) throws Exception {
		AccidentOption opt = new AccidentOption();
		opt.layerId = "4"; // water_lin
		opt.objectId = String.valueOf(pipeGid);
		return ws.getGisServer().accident(opt);
	}

	/**
	 * Matches the key ignoring case. Returns null when the attribute is absent.
	 */
	static String attr(IdentifyResponse.ResultInfo info, String key) {
		for (AttributeValue a : info.attributes)
			if (a.key.equalsIgnoreCase(key))
				return a.value;
		return null;
	}

	/** The gids of the results, sorted, each checked to come from layerId. */
	static Set<Integer> gids(IdentifyResponse res, int layerId) {
		// A TreeSet, so comparisons ignore result order and duplicates.
		Set<Integer> set = new TreeSet<Integer>();
		for (IdentifyResponse.ResultInfo info : res.results) {
			assertEquals(layerId, info.layerId);
			// A result without a gid fails here, because Integer.valueOf(null) throws
			// NumberFormatException.
			set.add(Integer.valueOf(attr(info, "gid")));
		}
		return set;
	}

	static Set<Integer> set(Integer... ids) {
		return new TreeSet<Integer>(Arrays.asList(ids));
	}

	static void assertPoint(double x, double y, Point p) {
		assertEquals(x, p.getX(), 0.01);
		assertEquals(y, p.getY(), 0.01);
	}

	@Test
	public void burstPipeClosesUpstreamValveAndCutsOffEverythingBehindIt() throws Exception {
		AccidentResponse res = accident(4); // L4 (150,0)-(200,0)
		assertNull(res.errmsg);

		// the burst pipe itself
		assertEquals(1, res.currEle.results.size());
		IdentifyResponse.ResultInfo cur = res.currEle.results.get(0);
		assertEquals(4, cur.layerId);
		assertEquals("L4", attr(cur, "bh"));
		assertEquals("200", attr(cur, "gj"));
		List<Point> line = cur.geometry.getPoints();
		assertPoint(150, 0, line.get(0));
		assertPoint(200, 0, line.get(1));

		// only V2 (gid 4, layer 0) stands between L4 and the source; V3 and V4 have no source behind them
		assertEquals(1, res.valves.results.size());
		IdentifyResponse.ResultInfo valve = res.valves.results.get(0);
		assertEquals(0, valve.layerId);
		assertEquals("4", attr(valve, "gid"));
		assertEquals("V2", attr(valve, "bh"));
		assertPoint(150, 0, (Point) valve.geometry);

		// users U2 (9), U3 (11), U4 (12); pipes L4, L5, L8, L9 and, behind V4 and V3, L10, L6, L11
		assertEquals(set(9, 11, 12), gids(res.users, 1));
		assertEquals(set(4, 5, 6, 8, 9, 10, 11), gids(res.closeLines, 4));

		// closed area: the convex hull of those pipes' end points, each edge moved 2 m outwards
		double[][] hull = { { 200, -100 }, { 150, 0 }, { 200, 50 }, { 300, 50 }, { 300, 0 }, { 200, -100 } };
		List<Point> ring = ((Polygon) res.closearea).getRings().get(0).getPointArray();
		// 5 hull edges with 2 moved end points each, plus the first point repeated to close the
		// ring: 11.
		assertEquals(11, ring.size());
		for (int i = 0; i < 5; i++) {
			double dx = hull[i + 1][0] - hull[i][0], dy = hull[i + 1][1] - hull[i][1];
			// The left normal (-dy, dx), scaled to 2. The hull runs clockwise, so this points
			// outwards. First edge: (-1.79, -0.89).
			double nx = -dy * 2 / Math.hypot(dx, dy), ny = dx * 2 / Math.hypot(dx, dy);
			assertPoint(hull[i][0] + nx, hull[i][1] + ny, ring.get(2 * i));
			assertPoint(hull[i + 1][0] + nx, hull[i + 1][1] + ny, ring.get(2 * i + 1));
		}
		assertPoint(ring.get(0).getX(), ring.get(0).getY(), ring.get(10));
	}

	@Test
	public void burstGivenAsPointGivesTheResultOfNamingItsPipe() throws Exception {
		AccidentOption opt = new AccidentOption();
		opt.geometry = "175,0"; // on L4; no layerId/objectId
		// The named run comes after the point run, so both see the same cache and table.
		AccidentResponse res = ws.getGisServer().accident(opt), named = accident(4);
		assertNull(res.errmsg);
		assertEquals("L4", attr(res.currEle.results.get(0), "bh"));
		assertEquals(gids(named.valves, 0), gids(res.valves, 0));
		assertEquals(gids(named.users, 1), gids(res.users, 1));
		assertEquals(gids(named.closeLines, 4), gids(res.closeLines, 4));
	}

	// a pipe the cached topology still holds but the table no longer has: the error reaches the caller
	@Test
	public void failureDuringAnalysisGivesErrmsg() throws Exception {
		// Only the table changes; the cache still has gid 4. The finally block restores the row
		// because the other tests in this class share it.
		ws.getDb().executeSqlNoQuery("update water_lin set gid = 104 where gid = 4");
		try {
			AccidentResponse res = accident(4);
			assertNotNull(res.errmsg);
		} finally {
			ws.getDb().executeSqlNoQuery("update water_lin set gid = 4 where gid = 104");
		}
	}

	@Test
	public void pipeNoValveCanIsolateGivesErrmsgAndLeavesNextAnalysisRight() throws Exception {
		AccidentResponse res = accident(12); // L12: J4-U5, no valve anywhere around
		assertEquals("爆管分析存在异常", res.errmsg);
		// No valves are returned when the analysis fails.
		assertNull(res.valves);

		// the failed analysis must not leak into the next one (it left L12's area on NetAnalysis' stack)
		NetAnalysisTest.check(0, Arrays.asList(4, 6, 10), Arrays.asList(2, 3, 4, 5, 6, 7, 8, 9, 10, 11), Arrays.asList(8, 9, 11, 12));
	}
}
