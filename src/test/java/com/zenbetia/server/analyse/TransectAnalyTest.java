/*
 * Exercises the transect service by casting the vertical line x=125, y=-20..20 over the sample and
 * checking what it reports for each pipe it crosses: the crossing point, the net and its code, the
 * two diameters, and the ground elevation, depth and road name there. One test reads the plain
 * water net as loaded. The other adds a second net through raw SQL, with its metadata row, layer
 * tables and per-pipe elevation and depth columns, and then reads both nets along the same line.
 */
package com.zenbetia.server.analyse;

import static org.junit.Assert.assertEquals;

import com.zenbetia.TestDb;
import com.zenbetia.datasource.WorkspacePostgres;
import com.zenbetia.define.server.option.TransectOption;
import com.zenbetia.define.server.response.TransectResponse;

import org.junit.Before;
import org.junit.Test;

/**
 * 横断面分析 (transect) with the line x=125, y=-20..20 across the sample: it crosses pipe L3
 * (gid 3, (100,0)-(150,0), 管径 200) half way, and the road 人民路 at y=10.
 */
public class TransectAnalyTest {
	WorkspacePostgres ws;

	/**
	 * Runs before every test, so each one starts from a fresh sample load and gets a workspace
	 * built on it.
	 */
	@Before
	public void setUp() throws Exception {
		TestDb.loadSample();
		ws = TestDb.workspace();
	}

	/**
	 * Both tests use this same line; it meets L3 at (125,0) and, once the drain net exists, the
	 * drain pipe at (125,-10).
	 */
	private TransectResponse transect() throws Exception {
		TransectOption opt = new TransectOption();
		opt.x0 = 125; opt.y0 = -20;
		opt.x1 = 125; opt.y1 = 20;
		return ws.getGisServer().transect(opt);
	}

	@Test
	public void crossingTakesElevationAndDepthFromPipeEndPoints() throws Exception {
		TransectResponse res = transect();
		assertEquals(1, res.results.size());
		TransectResponse.ResultInfo r = res.results.get(0);
		assertEquals(4, r.layerId);
		assertEquals("water", r.netName);
		assertEquals("JS", r.code);
		assertEquals(125, r.x, 1e-6);
		assertEquals(0, r.y, 1e-6);
		assertEquals(400, r.diam0, 1e-6); // a plain 管径 is doubled
		// The second diameter stays 0 for a size given as one number; the drain test's "300*200"
		// fills both.
		assertEquals(0, r.diam1, 1e-6);
		// J1 (100,0) 高程 11 埋深 1.4, V2 (150,0) 高程 12 埋深 1.6: half way
		assertEquals(11.5, r.groundEleva, 1e-6);
		// The crossing lies at fraction (125-100)/50 = 0.5 along L3, so the elevation is 11 +
		// 0.5*(12-11) = 11.5 and the depth is 1.4 + 0.5*(1.6-1.4) = 1.5.
		assertEquals(1.5, r.depth, 1e-6);
		assertEquals("人民路", r.roadName);
	}

	@Test
	public void drainageNetTakesElevationAndDepthFromPipeItself() throws Exception {
		// a second net "drain" (code PS): one box pipe 300*200 under the line, its ends 高程 20/30 埋深 2/3
		ws.getDb().executeSqlNoQuery("insert into m_dbmeta (code, layername, describe, type, remark, db_mode, glnet)"
				+ " values ('PS', 'drain', '排水管网', 4, '排水', 1, '');"
				+ " create table drain_M_MT (dno int primary key, dname varchar(50), dalias varchar(50), geo_type int, shape_type int,"
				+ " cnn_num int, flag int, clsid int, clsname varchar(50), bs_prop int, ext_prop int);"
				+ " insert into drain_M_MT values (1, '管线', '管线', 0, 3, 2, 0, 1, 'pipe', 0, 0);"
				+ " create table drain_M_MT_FLD (dno int, dname varchar(50), name varchar(50), alias varchar(50), defval varchar(50),"
				+ " disptype int, editable int, findex int, prop varchar(50), visible int, fldval varchar(255));"
				+ " insert into drain_M_MT_FLD values (1, '管线', 'gj', '管径', '', 1, 1, 1, '管径', 1, ''),"
				+ " (1, '管线', 'qdgc', '起点高程', '', 1, 1, 2, '起点高程', 1, ''), (1, '管线', 'zdgc', '终点高程', '', 1, 1, 3, '终点高程', 1, ''),"
				+ " (1, '管线', 'qdms', '起点埋深', '', 1, 1, 4, '起点埋深', 1, ''), (1, '管线', 'zdms', '终点埋深', '', 1, 1, 5, '终点埋深', 1, '');"
				+ " create table drain_nod (gid serial primary key, dno int, geom geometry(Point, 3857));"
				+ " create table drain_lin (gid serial primary key, dno int, stnod int, ednod int, gj varchar(20),"
				+ " qdgc numeric, zdgc numeric, qdms numeric, zdms numeric, geom geometry(LineString, 3857));"
				+ " insert into drain_lin (dno, gj, qdgc, zdgc, qdms, zdms, geom)"
				+ " values (1, '300*200', 20, 30, 2, 3, 'SRID=3857;LINESTRING(100 -10,150 -10)')");
		// The workspace is created again after the inserts so that it is built with the new drain
		// net already in m_dbmeta.
		ws = TestDb.workspace();

		TransectResponse res = transect();
		assertEquals(2, res.results.size()); // L3 of "water" and the drain pipe
		// The test does not rely on the order of the two results, so the drain entry is picked by
		// its netName.
		TransectResponse.ResultInfo r = res.results.get(0).netName.equals("drain") ? res.results.get(0) : res.results.get(1);
		assertEquals("drain", r.netName);
		assertEquals("PS", r.code);
		assertEquals(125, r.x, 1e-6);
		assertEquals(-10, r.y, 1e-6);
		// A "width*height" size fills both diameters as given, without the doubling applied to a
		// plain size.
		assertEquals(300, r.diam0, 1e-6);
		assertEquals(200, r.diam1, 1e-6);
		// The drain net has no nodes, so these come from the pipe's own columns: (20+30)/2 = 25
		// and (2+3)/2 = 2.5 at the midpoint of (100,-10)-(150,-10).
		assertEquals(25, r.groundEleva, 1e-6);
		assertEquals(2.5, r.depth, 1e-6);
		assertEquals("人民路", r.roadName);
	}
}
