/*
 * Loads the sample and plants faulty water features with SQL in setUp, then checks that each check
 * method returns just the gids planted for it. Results are sorted before comparison because no row
 * order is assumed.
 */
package com.zenbetia.network;

import static org.junit.Assert.assertEquals;

import com.zenbetia.TestDb;
import com.zenbetia.datasource.WorkspacePostgres;
import com.zenbetia.feature.QueryFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * 管网数据检查: 每项只找出为它埋下的错误要素
 */
public class NetManagerCheckTest {
	private INetManager net;

	@Before
	public void setUp() throws Exception {
		TestDb.loadSample();
		WorkspacePostgres ws = TestDb.workspace();
		// 埋错: 两端点都不存在的线(13); U3、U4同编号, 阀门V1也用此编号(另一类型); U1-U2间多一条线(14),
		// 用户只应接一条线; 孤立用户点(15); 管径250不在取值表中(L6)
		ws.getDb().executeSqlNoQuery("insert into water_lin (dno,stnod,ednod,bh,gj,geom) values"
				+ " (5,98,99,'L13','100','SRID=3857;LINESTRING(0 -50,50 -50)'),"
				+ " (5,8,9,'L14','100','SRID=3857;LINESTRING(100 50,200 50)');"
				+ "update water_nod set bh='U3' where gid in (2,12);"
				+ "insert into water_nod (dno,bh,geom) values (2,'U6','SRID=3857;POINT(400 400)');"
				+ "update water_lin set gj='250' where gid=6");
		net = ws.getNetManager("water");
	}

	private static List<Long> sorted(List<Long> ids) {
		List<Long> list = new ArrayList<Long>(ids);
		Collections.sort(list);
		return list;
	}

	private static QueryFilter where(String where) {
		QueryFilter filter = new QueryFilter();
		filter.setWhere(where);
		return filter;
	}

	@Test
	public void errorTopoLinesAreTheLinesWithoutEndPoints() throws Exception {
		// 另埋: 终点不存在的线(15)
		TestDb.db().executeSqlNoQuery("insert into water_lin (dno,stnod,ednod,bh,gj,geom) values (5,6,97,'L15','100','SRID=3857;LINESTRING(250 0,250 -50)')");
		assertEquals(Arrays.asList(13L, 15L), sorted(net.getErrorTopoLineByFilter(5, null)));
	}

	@Test
	public void repeatFieldFeaturesShareAValueWithinTheirType() throws Exception {
		// gid 2 also has bh U3, but it is of dno 1, so only the two dno 2 points 11 and 12 appear.
		assertEquals(Arrays.asList(11L, 12L), sorted(net.getRepeatFieldFeature(2, "bh", null)));
	}

	@Test
	public void cnnNumFeaturesHaveMoreOrFewerLinesThanGiven() throws Exception {
		assertEquals(Arrays.asList(8L, 9L), sorted(net.getCnnNumFeature(2, null, 1, 1)));
		assertEquals(Arrays.asList(8L), net.getCnnNumFeature(2, where("gid<9"), 1, 1));
		// 节点: J1接3条, J2接4条, J3接2条, J4接1条
		assertEquals(Arrays.asList(7L, 13L), sorted(net.getCnnNumFeature(4, null, 3, -1)));
	}

	@Test
	public void singleFeaturesHaveNoLine() throws Exception {
		// Only the added dno 2 point 15 has no line, and no dno 4 point lacks one.
		assertEquals(Arrays.asList(15L), net.getSingleFeature(2, null));
		assertEquals(Arrays.asList(), net.getSingleFeature(4, null));
	}

	@Test
	public void searchWithoutTypesOrFilterGivesEveryPoint() throws Exception {
		// With no types and no filter, all 15 water_nod points come back, U6 included.
		assertEquals(15, net.search(null, null, false).size());
	}

	@Test
	public void errorDiameterFeaturesHaveADiameterOutsideTheList() throws Exception {
		assertEquals(Arrays.asList(6L), net.getErrorDiameterFeature(5, null));
	}
}
