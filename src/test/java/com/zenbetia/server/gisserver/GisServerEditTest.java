/*
 * Tests the GIS server's edit services on the sample database: applyEdits on plain and net layers,
 * chained adds, splitting a line at a point, attribute and type changes, moves, deletes, merges,
 * topology lookups, edit logs and the history tables. Each test calls one service and then reads
 * the affected rows back with SQL through a helper that joins them into one string, so gids, end
 * nodes, stored lengths and WKT geometry are compared exactly. The sample's 14 points and 12 lines
 * give the baseline counts checked after refused or rolled-back edits, and new points and lines
 * are expected to get gids 15 and 13 onward.
 */
package com.zenbetia.server.gisserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zenbetia.TestDb;
import com.zenbetia.datasource.WorkspacePostgres;
import com.zenbetia.datatable.DataRow;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.define.server.option.NetTopoQueryOption;
import com.zenbetia.define.server.option.QueryOption;
import com.zenbetia.define.server.option.applyEditsOption;
import com.zenbetia.define.server.response.AttributeValue;
import com.zenbetia.define.server.response.IdentifyResponse;
import com.zenbetia.define.server.response.QueryResponse;
import com.zenbetia.define.server.response.applyEditsResponse;
import com.zenbetia.exception.EcityException;
import com.zenbetia.geometry.Point;
import com.zenbetia.log.LogQueryFilter;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * 编辑类服务在样例库上的测试(图层号: 0阀门 1用户 2水源 3节点 4管线 5道路 6地名)
 */
public class GisServerEditTest {
	private WorkspacePostgres ws;
	private IEcityGisServer gis;

	/**
	 * Reloads the sample before each test, so the gids and counts each test expects do not depend
	 * on the tests run before it.
	 */
	@Before
	public void setUp() throws Exception {
		TestDb.loadSample();
		ws = TestDb.workspace();
		gis = ws.getGisServer();
	}

	// 查询结果: 列以,分隔, 行以;分隔
	private String rows(String sql) throws Exception {
		DataTable dt = ws.getDb().executeSql(sql);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < dt.getRows().size(); i++) {
			DataRow row = dt.getRows().get(i);
			for (int j = 0; j < dt.getColumns().size(); j++) {
				// The first column of the first row gets no separator, the first column of any
				// later row gets ";", and every other column gets ","; two rows (a,b) and (c,d)
				// give "a,b;c,d", no rows give "", and a NULL shows as null.
				sb.append(j == 0 ? (i == 0 ? "" : ";") : ",").append(row.getString(j));
			}
		}
		return sb.toString();
	}

	private String lin(String gids) throws Exception {
		// The gid list is spliced straight into the SQL; each row shows gid, start node, end node,
		// stored length and WKT, so one string checks both topology and geometry.
		return rows("select gid,stnod,ednod,gchang,ST_AsText(geom) from water_lin where gid in (" + gids + ") order by gid");
	}

	private String nod(String gids) throws Exception {
		return rows("select gid,dno,ST_AsText(geom) from water_nod where gid in (" + gids + ") order by gid");
	}

	private applyEditsResponse edit(int layerId, String adds, String updates, String deletes) throws Exception {
		applyEditsOption opt = new applyEditsOption();
		opt.layerId = layerId;
		opt.adds = adds;
		opt.updates = updates;
		opt.deletes = deletes;
		return gis.applyEditsOfLayer(opt);
	}

	private String error(applyEditsResponse.ResultInfo r) {
		// Gives "success:description", with null as the description when there is no error.
		return r.success + ":" + (r.error == null ? null : r.error.description);
	}

	@Test
	public void applyEditsAddsUpdatesAndDeletesOnAPlainLayer() throws Exception {
		// The place-name layer holds gids 1 and 2, so the add gets gid 3, the update moves and
		// renames gid 1, and the delete removes gid 2.
		applyEditsResponse r = edit(6, "[{\"geometry\":{\"x\":10,\"y\":20},\"attributes\":{\"loc_name\":\"公园\"}}]",
				"[{\"geometry\":{\"x\":130,\"y\":40},\"attributes\":{\"gid\":1,\"loc_name\":\"新广场\"}}]", "2");
		assertEquals(3, r.addResults.get(0).objectId);
		assertTrue(r.addResults.get(0).success && r.updateResults.get(0).success && r.deleteResults.get(0).success);
		assertEquals("1,新广场,POINT(130 40);3,公园,POINT(10 20)", rows("select gid,loc_name,ST_AsText(geom) from loclib order by gid"));
	}

	@Test
	public void applyEditsAddsANetPointAndALineJoinedToItsEnds() throws Exception {
		applyEditsResponse r = edit(3, "[{\"geometry\":{\"x\":400,\"y\":0},\"attributes\":{\"bh\":\"J9\",\"gc\":\"16\"}}]", null, null);
		assertEquals(15, r.addResults.get(0).objectId);
		// The point added on the node layer is stored with dno 4 and its elevation text "16" as
		// 16.000.
		assertEquals("15,4,J9,16.000,POINT(400 0)", rows("select gid,dno,bh,gc,ST_AsText(geom) from water_nod where gid=15"));
		// 阀门V3(250,0,高程14, 图层0)到用户U4(300,50,高程15): 长sqrt(50²+50²+1²), 两端点的角度随线
		r = edit(4, "[{\"geometry\":{\"paths\":[[[250,0],[300,50]]]},\"attributes\":{\"bh\":\"L13\",\"gj\":\"100\"},"
				+ "\"stlayerId\":0,\"edlayerId\":1,\"stnod\":6,\"ednod\":12}]", null, null);
		assertEquals(13, r.addResults.get(0).objectId);
		assertEquals("13,6,12,70.718,LINESTRING(250 0,300 50)", lin("13"));
		// The end node takes the line's direction from the x axis, 45 degrees, and the start node
		// the reverse, 225.
		assertEquals("6,225.000;12,45.000", rows("select gid,angle from water_nod where gid in (6,12) order by gid"));
	}

	@Test
	public void applyEditsAddWithoutGeometryIsRefusedInItsResult() throws Exception {
		// An empty geometry is refused inside the per-feature result rather than thrown, and
		// nothing is written.
		applyEditsResponse r = edit(6, "[{\"geometry\":\"\",\"attributes\":{\"loc_name\":\"公园\"}}]", null, null);
		assertEquals("false:图形信息为空", error(r.addResults.get(0)));
		assertEquals("2", rows("select count(*) from loclib"));
	}

	@Test
	public void applyEditsLineWithoutItsEndPointsIsRefusedInItsResult() throws Exception {
		applyEditsResponse r = edit(4, "[{\"geometry\":{\"paths\":[[[200,0],[300,50]]]},\"attributes\":{\"bh\":\"L13\"}}]", null, null);
		// A net line needs both end layers and end node ids; without them the add is refused and
		// the table still holds 12 lines.
		assertEquals("false:paramter:stlayerId,edlayerId,stnod,ednod is 0", error(r.addResults.get(0)));
		assertEquals("12", rows("select count(*) from water_lin"));
	}

	@Test
	public void addNetsAddsAChainOfPointsAndLines() throws Exception {
		// Line i runs from point i to point i+1, so three points join two lines; with all
		// elevations 20 the lengths are hypot(30,40) = 50 and 60.
		applyEditsResponse r = gis.addNets("[{\"layerId\":3,\"geometry\":{\"x\":0,\"y\":300},\"attributes\":{\"gc\":\"20\"}},"
				+ "{\"layerId\":3,\"geometry\":{\"x\":30,\"y\":340},\"attributes\":{\"gc\":\"20\"}},"
				+ "{\"layerId\":1,\"geometry\":{\"x\":30,\"y\":400},\"attributes\":{\"gc\":\"20\"}}]",
				"[{\"layerId\":4,\"geometry\":{\"paths\":[[[0,300],[30,340]]]},\"attributes\":{\"bh\":\"N1\"}},"
				+ "{\"layerId\":4,\"geometry\":{\"paths\":[[[30,340],[30,400]]]},\"attributes\":{\"bh\":\"N2\"}}]");
		assertEquals(5, r.addResults.size());
		assertEquals("15,4,POINT(0 300);16,4,POINT(30 340);17,2,POINT(30 400)", nod("15,16,17"));
		assertEquals("13,15,16,50.000,LINESTRING(0 300,30 340);14,16,17,60.000,LINESTRING(30 340,30 400)", lin("13,14"));
	}

	@Test
	public void addNetsWithPointsNotOneMoreThanLinesWritesNothing() throws Exception {
		// The count rule is checked before anything is written, so both tables keep their sample
		// counts.
		try {
			gis.addNets("[{\"layerId\":3,\"geometry\":{\"x\":0,\"y\":300},\"attributes\":{}}]",
					"[{\"layerId\":4,\"geometry\":{\"paths\":[[[0,300],[30,340]]]},\"attributes\":{}}]");
			fail();
		} catch (EcityException e) {
			assertEquals("点个数必须是线个数加1", e.getMessage());
		}
		assertEquals("14,12", rows("select (select count(*) from water_nod),(select count(*) from water_lin)"));
	}

	// 第二条线的编号超长, 插入失败时事务已中止: 回滚后先加的点、线都不在
	@Test
	public void addNetsFailingMidTransactionRollsBackEverything() throws Exception {
		try {
			gis.addNets("[{\"layerId\":3,\"geometry\":{\"x\":0,\"y\":300},\"attributes\":{\"bh\":\"J5\"}},"
					+ "{\"layerId\":3,\"geometry\":{\"x\":30,\"y\":340},\"attributes\":{\"bh\":\"J6\"}},"
					+ "{\"layerId\":1,\"geometry\":{\"x\":30,\"y\":400},\"attributes\":{\"bh\":\"U6\"}}]",
					"[{\"layerId\":4,\"geometry\":{\"paths\":[[[0,300],[30,340]]]},\"attributes\":{\"bh\":\"N1\"}},"
					+ "{\"layerId\":4,\"geometry\":{\"paths\":[[[30,340],[30,400]]]},\"attributes\":{\"bh\":\"123456789012345678901\"}}]");
			fail();
		} catch (EcityException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("character varying(20)"));
		}
		assertEquals("14,12", rows("select (select count(*) from water_nod),(select count(*) from water_lin)"));
		// A later edit still succeeds, showing the failed transaction does not leave the
		// connection unusable.
		gis.updateAtt("{\"bh\":\"V1a\"}", 0, 2);
		assertEquals("V1a", rows("select bh from water_nod where gid=2"));
	}

	@Test
	public void addPointOnLineSplitsTheLineAtThePoint() throws Exception {
		// Adds a valve (layer 0) on line gid 3; the new point gets gid 15 and dno 1.
		applyEditsResponse r = gis.addPointOnLine(0, "{\"geometry\":{\"x\":120,\"y\":0},\"attributes\":{\"bh\":\"V9\",\"gc\":\"11\"}}", 4, 3);
		assertEquals(15, r.addResults.get(0).objectId);
		assertEquals("15,1,POINT(120 0)", nod("15"));
		// L3(J1->V2)分为 J1->V9 (新线) 和 V9->V2 (原线)
		assertEquals("3,15,4,30.017,LINESTRING(120 0,150 0);13,3,15,20.000,LINESTRING(100 0,120 0)", lin("3,13"));
		// The new piece copies the split line's attributes; its length is 20 since J1 and V9 both
		// lie at elevation 11, while V9 to V2 is sqrt(30²+1²) ≈ 30.017.
		assertEquals("L3,200,PE", rows("select bh,gj,cz from water_lin where gid=13"));
	}

	// L12存为U5->J4(起点gid大): 拆分后原线为V9->J4, 终点角度在J4, U5不变
	@Test
	public void addPointOnALineStoredEndFirstPutsTheEndAngleOnItsEnd() throws Exception {
		ws.getDb().executeSqlNoQuery("update water_lin set stnod=14,ednod=13,geom='SRID=3857;LINESTRING(50 200,0 200)' where gid=12");
		gis.addPointOnLine(0, "{\"geometry\":{\"x\":20,\"y\":200},\"attributes\":{\"gc\":\"20\"}}", 4, 12);
		// J4 (13) as the end of the kept piece gets 180, the new point (15) as its start gets 0,
		// and U5 (14), no longer on that piece, keeps a null angle.
		assertEquals("13,180.000;14,null;15,0.000", rows("select gid,angle from water_nod where gid in (13,14,15) order by gid"));
	}

	@Test
	public void updateAttChangesOnlyTheGivenAttributes() throws Exception {
		// Every other point row is snapshotted as text, so a change to any row besides gid 2 would
		// show.
		String others = "select string_agg(t::text,';' order by gid) from water_nod t where gid<>2";
		String before = rows(others);
		gis.updateAtt("{\"bh\":\"V1a\",\"gc\":\"10.5\"}", 0, 2);
		// Only bh and gc change; ms keeps 1.200 and the geometry is untouched.
		assertEquals("2,1,V1a,10.500,1.200,POINT(50 0)", rows("select gid,dno,bh,gc,ms,ST_AsText(geom) from water_nod where gid=2"));
		assertEquals(before, rows(others));
	}

	// 网的编辑逐个要素记日志(类型1插入 2更新 3删除), 更新记所改字段的MD5; 回滚的编辑不留日志
	@Test
	public void netEditsAreLoggedButNotWhenRolledBack() throws Exception {
		gis.updateAtt("{\"bh\":\"V1a\"}", 0, 2);
		edit(4, null, null, "12");
		try {
			gis.addNets("[{\"layerId\":3,\"geometry\":{\"x\":0,\"y\":300},\"attributes\":{}},{\"layerId\":3,\"geometry\":{\"x\":30,\"y\":340},\"attributes\":{}}]",
					"[{\"layerId\":4,\"geometry\":{\"paths\":[[[0,300],[30,340]]]},\"attributes\":{\"bh\":\"123456789012345678901\"}}]");
			fail();
		} catch (EcityException e) {
		}
		assertEquals("2,1,2,true;3,5,12,false", rows("select opertype,dno,dgid,operdesc=md5('(V1a)') from water_log order by gid"));
	}

	// 调用方按设备类型、操作类型查日志: 删V2并接L3、L4时删去的线是L3
	@Test
	public void logIsQueriedByItsCallerWithAFilter() throws Exception {
		gis.delete(0, "4", 0);
		LogQueryFilter filter = new LogQueryFilter();
		filter.dno = 5;
		filter.opertype = 3;
		DataTable dt = ws.getLogManager("water").getLog("dgid", filter);
		// One row, and its dgid 3 shows that L3 is the line removed when V2's two lines are
		// joined.
		assertEquals("1:3", dt.getRows().size() + ":" + dt.getRows().get(0).getLong(0));
	}

	@Test
	public void movePointAloneOrWithTheEndsOfItsLines() throws Exception {
		// The last argument 0 moves the point alone: V2's lines keep their old ends and lengths,
		// while 1 moves the ends of every line at the point.
		gis.move("{\"x\":150,\"y\":10}", 0, 4, 0);
		assertEquals("4,1,POINT(150 10)", nod("4"));
		assertEquals("3,3,4,50.000,LINESTRING(100 0,150 0);4,4,5,50.000,LINESTRING(150 0,200 0)", lin("3,4"));
		// J2(200,0)移到(200,10), 其四条线的端点随之移动, 长度重算
		gis.move("{\"x\":200,\"y\":10}", 3, 5, 1);
		assertEquals("5,4,POINT(200 10)", nod("5"));
		assertEquals("4,4,5,51.000,LINESTRING(150 0,200 10);5,5,6,51.000,LINESTRING(200 10,250 0);"
				+ "8,5,9,40.000,LINESTRING(200 10,200 50);9,5,10,60.000,LINESTRING(200 10,200 -50)", lin("4,5,8,9"));
	}

	@Test
	public void moveLineKeepsItsEndsOrIsRefused() throws Exception {
		// Changing only an inner vertex is accepted and the length is recomputed; changing an end
		// point throws and leaves the stored line as it was.
		gis.move("{\"paths\":[[[100,0],[125,20],[150,0]]]}", 4, 3, 0);
		assertEquals("3,3,4,64.039,LINESTRING(100 0,125 20,150 0)", lin("3"));
		try {
			gis.move("{\"paths\":[[[100,0],[150,20]]]}", 4, 3, 0);
			fail();
		} catch (EcityException e) {
			assertEquals("移动线时不能修改端点的坐标", e.getMessage());
		}
		assertEquals("3,3,4,64.039,LINESTRING(100 0,125 20,150 0)", lin("3"));
	}

	@Test
	public void deletePointJoinsItsTwoLinesAndDeleteLineKeepsOrDropsLonePoints() throws Exception {
		// Deleting V2 joins L3 and L4 into one line that keeps gid 4 and runs from J1 (3) to J2
		// (5).
		applyEditsResponse r = gis.delete(0, "4", 0);
		assertTrue(r.deleteResults.get(0).success);
		assertEquals("", nod("4"));
		assertEquals("4,3,5,100.020,LINESTRING(100 0,200 0)", lin("3,4"));
		// 模式0只删线, 模式1连同不再连线的端点(U4)
		gis.delete(4, "12", 0);
		gis.delete(4, "11", 1);
		assertEquals("", lin("11,12"));
		assertEquals("7,4,POINT(300 0);13,4,POINT(0 200);14,2,POINT(50 200)", nod("7,12,13,14"));
	}

	@Test
	public void deleteBySelectRowsDeletesWhatTheBoxHolds() throws Exception {
		// The box around (200,-100) catches L10 on layer 4 and U3 on layer 1, reported in the
		// order the layers are listed.
		applyEditsResponse r = gis.deleteBySelectRows("4,1", "{\"xmin\":190,\"ymin\":-110,\"xmax\":210,\"ymax\":-60}", null);
		assertEquals(2, r.deleteResults.size());
		assertEquals("4:10:true;1:11:true", r.deleteResults.get(0).layerId + ":" + r.deleteResults.get(0).objectId + ":"
				+ r.deleteResults.get(0).success + ";" + r.deleteResults.get(1).layerId + ":" + r.deleteResults.get(1).objectId + ":"
				+ r.deleteResults.get(1).success);
		assertEquals("13,11", rows("select (select count(*) from water_nod),(select count(*) from water_lin)"));
		assertEquals("", lin("10") + nod("11"));
	}

	@Test
	public void mergePointOntoPointRejoinsItsLines() throws Exception {
		// V4(200,-50) 并入 U3(200,-100): L9改接U3, 两点间的L10删除; L9的长度按U3的高程(高出J2 30)算
		ws.getDb().executeSqlNoQuery("update water_nod set gc=43 where gid=11");
		gis.mergePoint(0, 10, 1, 11);
		assertEquals("", nod("10") + lin("10"));
		// With U3 at elevation 43, 30 above J2, the rejoined L9 is sqrt(100²+30²) ≈ 104.403 long.
		assertEquals("9,5,11,104.403,LINESTRING(200 0,200 -100)", lin("9"));
	}

	@Test
	public void mergePointOntoLineSplitsTheLineWhereThePointsLineMeetsIt() throws Exception {
		// Sets up a vertical line L13 from (100,250) to (100,150) between two new nodes, 15 and
		// 16.
		ws.getDb().executeSqlNoQuery("insert into water_nod (dno,gc,geom) values (4,20,'SRID=3857;POINT(100 250)'),(4,20,'SRID=3857;POINT(100 150)');"
				+ "insert into water_lin (dno,stnod,ednod,bh,gj,gchang,geom) values (5,15,16,'L13','150',100,'SRID=3857;LINESTRING(100 250,100 150)')");
		// U5(50,200)沿L12延长与L13交于(100,200)
		gis.mergePoint(1, 14, 4, 13);
		assertEquals("14,2,POINT(100 200)", nod("14"));
		assertEquals("12,13,14,100.000,LINESTRING(0 200,100 200);13,14,16,50.000,LINESTRING(100 200,100 150);"
				+ "14,15,14,50.000,LINESTRING(100 250,100 200)", lin("12,13,14"));
		assertEquals("L13,150", rows("select bh,gj from water_lin where gid=14"));
	}

	@Test
	public void updatePointTypeMakesThePointsAnotherDevice() throws Exception {
		// Points 2 and 4 become dno 4; point 6 is read as a control that stays dno 1.
		gis.updatePointType(0, "2,4", null, null, 4);
		assertEquals("2,4;4,4;6,1", rows("select gid,dno from water_nod where gid in (2,4,6) order by gid"));
	}

	@Test
	public void replaceAttSetsOneFieldOnSeveralFeatures() throws Exception {
		gis.replaceAtt(4, "1,2,3", null, null, "cz", "PVC");
		assertEquals("1,PVC;2,PVC;3,PVC;4,PE", rows("select gid,cz from water_lin where gid<5 order by gid"));
	}

	// 用户图层按范围改类型, 范围内的水源、阀门不变
	@Test
	public void updatePointTypeByABoxChangesOnlyTheLayersOwnDevices() throws Exception {
		gis.updatePointType(1, null, null, "{\"xmin\":-10,\"ymin\":-10,\"xmax\":110,\"ymax\":60}", 4);
		// Inside the box only point 8 from the user layer's own device type changes; the source
		// (1) and the valve (2) keep their dno.
		assertEquals("1,3;2,1;8,4", rows("select gid,dno from water_nod where gid in (1,2,8) order by gid"));
	}

	@Test
	public void getTopoGivesTheLinesOfAPointAndThePointsOfALine() throws Exception {
		NetTopoQueryOption opt = new NetTopoQueryOption();
		opt.layerId = 3;
		opt.gid = 5;
		opt.onlyReturnId = true;
		// For a point the topology lists its lines; for a line it lists its start and end points
		// with their own layers, here node J1 and valve V2.
		assertEquals("[4:4, 4:5, 4:8, 4:9]", topo(gis.getTopo(opt)));
		opt.layerId = 4;
		opt.gid = 3;
		assertEquals("[3:3, 0:4]", topo(gis.getTopo(opt)));
		opt.onlyReturnId = false;
		opt.returnGeometry = true;
		// With geometry returned, points carry one coordinate and lines two.
		assertEquals("[3:3:1, 0:4:1]", topo(gis.getTopo(opt)));
		opt.layerId = 3;
		opt.gid = 5;
		assertEquals("[4:4:2, 4:5:2, 4:8:2, 4:9:2]", topo(gis.getTopo(opt)));
	}

	private String topo(IdentifyResponse r) {
		// Each result becomes "layerId:gid", followed by ":pointCount" when geometry was returned.
		String[] s = new String[r.results.size()];
		for (int i = 0; i < s.length; i++) {
			IdentifyResponse.ResultInfo res = r.results.get(i);
			s[i] = res.layerId + ":";
			for (AttributeValue a : res.attributes) {
				s[i] += a.key.equals("gid") ? a.value : "";
			}
			s[i] += res.geometry == null ? "" : ":" + res.geometry.getPoints().size();
		}
		return Arrays.toString(s);
	}

	// 线移入历史表(原表删去), 点只复制到历史表
	@Test
	public void oldFeaturesAreMadeQueriedAndDeleted() throws Exception {
		assertTrue(gis.makeFeature2Old(4, "11,12"));
		assertTrue(gis.makeFeature2Old(1, "14"));
		assertEquals("", lin("11,12"));
		assertEquals("11,7,12,L11,LINESTRING(300 0,300 50);12,13,14,L12,LINESTRING(0 200,50 200)",
				rows("select gid,stnod,ednod,bh,ST_AsText(geom) from water_lin_old order by gid"));
		assertEquals("14,U5,POINT(50 200)", rows("select gid,bh,ST_AsText(geom) from water_nod_old"));
		QueryOption opt = new QueryOption();
		opt.layerId = 4;
		opt.geometry = "{\"xmin\":-10,\"ymin\":190,\"xmax\":10,\"ymax\":210}";
		opt.geometryType = "esriGeometryEnvelope";
		// The envelope around (0,200) meets only L12 among the history lines.
		assertEquals(Arrays.asList(12), gis.queryOldIds(opt));
		opt.geometry = null;
		opt.where = "bh='L11'";
		opt.returnGeometry = true;
		QueryResponse q = gis.queryOldFeature(opt);
		assertEquals(1, q.features.size());
		List<Point> points = q.features.get(0).geometry.getPoints();
		assertEquals("300.0,50.0", points.size() == 2 ? points.get(1).getX() + "," + points.get(1).getY() : "");
		assertTrue(gis.deleteOldFeature(4, "11"));
		assertTrue(gis.deleteOldFeature(1, "14"));
		// Deleting from history leaves only L12 there and no points.
		assertEquals("12,0", rows("select (select string_agg(gid::text,',') from water_lin_old),(select count(*) from water_nod_old)"));
	}

	// 用户图层的历史查询不含移入历史表的阀门
	@Test
	public void oldQueriesOfALayerGiveOnlyItsDeviceType() throws Exception {
		gis.makeFeature2Old(1, "14");
		gis.makeFeature2Old(0, "2");
		QueryOption opt = new QueryOption();
		opt.layerId = 1;
		// Only U5 comes back; the valve moved to history is left out of the user layer's queries.
		assertEquals(Arrays.asList(14), gis.queryOldIds(opt));
		assertEquals(1, gis.queryOldFeature(opt).features.size());
	}
}
