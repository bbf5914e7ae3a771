/*
 * Checks the read calls of the GIS server against the sample database: metadata, the map service
 * and layer descriptions, attribute, spatial, id and paged queries, statistics, identify, find,
 * list queries, location text search and network statistics. The static setup runs once per class,
 * so every test shares one loaded sample, one workspace and one server. The helpers turn responses
 * into sorted "layer:name" strings or per-feature column lists. Assertions then compare plain
 * lists and do not depend on the order the server returns results in, except where a test sets
 * orderByFields.
 */
package com.zenbetia.server.gisserver;

import static org.junit.Assert.*;

import com.zenbetia.TestDb;
import com.zenbetia.datasource.WorkspacePostgres;
import com.zenbetia.define.server.option.FindOption;
import com.zenbetia.define.server.option.IdentifyOption;
import com.zenbetia.define.server.option.ListQueryOption;
import com.zenbetia.define.server.option.LocDataQueryOption;
import com.zenbetia.define.server.option.QueryOption;
import com.zenbetia.define.server.response.AttributeValue;
import com.zenbetia.define.server.response.FeatureInfo;
import com.zenbetia.define.server.response.FindResponse;
import com.zenbetia.define.server.response.IdentifyResponse;
import com.zenbetia.define.server.response.LayerResponse;
import com.zenbetia.define.server.response.MapServerResponse;
import com.zenbetia.define.server.response.QueryResponse;
import com.zenbetia.define.server.response.StatisticNetResponse;
import com.zenbetia.define.structs.DbMetaField;
import com.zenbetia.define.structs.DbMetaInfo;
import com.zenbetia.define.structs.DbMetaNetFeature;
import com.zenbetia.exception.EcityException;
import com.zenbetia.geometry.Point;
import com.zenbetia.geometry.Polyline;
import com.esri.schemas.arcgis._10.EsriFieldType;
import com.esri.schemas.arcgis._10.EsriGeometryType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The read calls of EcityGisServer on the sample (sample.sql), through WorkspacePostgres.
 * Layer ids: 0..3 water dno 1..4 (water_nod), 4 water dno 5 (water_lin), 5 roadline, 6 loclib, 7 customer, 8 Marker.
 */
public class GisServerReadTest {
	private static WorkspacePostgres ws;
	private static IEcityGisServer server;

	@BeforeClass
	public static void load() throws Exception {
		// The sample is loaded before the workspace is taken, so the workspace and its server work
		// over the loaded rows.
		TestDb.loadSample();
		ws = TestDb.workspace();
		// The Marker row inserted next is the only row locDataQueryByText can find on layer 8, and
		// its LINESTRING is why that test expects a Polyline back.
		server = ws.getGisServer();
		// a label for locDataQuery; the Marker layer is made like the first plain layer (roadline, a line)
		ws.getDb().executeSqlNoQuery("insert into Marker (name, geom) values ('人民医院', ST_GeomFromText('LINESTRING(0 20,10 20)', 3857))");
	}

	/**
	 * Matches the key case-insensitively and returns the first match. It gives null when no
	 * attribute has the key, so a missing field fails an assertEquals instead of throwing.
	 */
	private static String attr(List<AttributeValue> atts, String key) {
		for (AttributeValue a : atts) {
			if (a.key.equalsIgnoreCase(key))
				return a.value;
		}
		return null;
	}

	/**
	 * Gives one entry per feature in response order, with null for features lacking the key; tests
	 * that compare the result set orderByFields so the order is fixed.
	 */
	private static List<String> column(List<FeatureInfo> features, String key) {
		List<String> values = new ArrayList<String>();
		for (FeatureInfo f : features)
			values.add(attr(f.attributes, key));
		return values;
	}

	// "layer:name" of each result, sorted; the name is the first attribute other than gid
	private static List<String> found(List<Integer> layerIds, List<List<AttributeValue>> atts) {
		List<String> found = new ArrayList<String>();
		for (int i = 0; i < layerIds.size(); i++) {
			// Skips a leading gid so the name is the real first attribute; e.g. [gid=1, bh=V1] on
			// layer 0 gives "0:V1". Each result needs at least one attribute, or two when gid
			// comes first, or get throws.
			int k = atts.get(i).get(0).key.equals("gid") ? 1 : 0;
			found.add(layerIds.get(i) + ":" + atts.get(i).get(k).value);
		}
		// String sort, so "4:L10" precedes "4:L2", which is why findInSearchFields expects L1,
		// L10, L11, L12 in that order.
		Collections.sort(found);
		return found;
	}

	/**
	 * Splits identify results into the parallel id and attribute lists that found takes, kept
	 * aligned by index.
	 */
	private static List<String> found(IdentifyResponse res) {
		List<Integer> ids = new ArrayList<Integer>();
		List<List<AttributeValue>> atts = new ArrayList<List<AttributeValue>>();
		for (IdentifyResponse.ResultInfo r : res.results) {
			ids.add(r.layerId);
			atts.add(r.attributes);
		}
		return found(ids, atts);
	}

	/**
	 * Same adaptation as for identify, for find and list-query responses.
	 */
	private static List<String> found(FindResponse res) {
		List<Integer> ids = new ArrayList<Integer>();
		List<List<AttributeValue>> atts = new ArrayList<List<AttributeValue>>();
		for (FindResponse.ResultInfo r : res.results) {
			ids.add(r.layerId);
			atts.add(r.attributes);
		}
		return found(ids, atts);
	}

	/**
	 * A single-layer query returning all fields and geometry; tests change where, paging or
	 * geometry on the returned object.
	 */
	private static QueryOption option(int layerId) {
		QueryOption opt = new QueryOption();
		opt.layerId = layerId;
		opt.outFields = "*";
		opt.returnGeometry = true;
		return opt;
	}

	@Test
	public void dbMetadataHasTheNetAndThePlainLayers() throws Exception {
		List<DbMetaInfo> metas = server.getDbMetadata().getListDbMetaInfo();
		// One net entry (water) plus the four plain layers.
		assertEquals(5, metas.size());
		DbMetaInfo water = metas.get(0);
		assertEquals("water", water.getLayername());
		assertEquals(4, water.getType());
		List<DbMetaNetFeature> net = water.getNet();
		assertEquals(5, net.size());
		// Expected bs_prop per device type, indexed by dno - 1.
		int[] bsProp = { 1, 2, 4, 0, 0 };
		for (int i = 0; i < 5; i++) {
			assertEquals(i + 1, net.get(i).getDno());
			// Each device type's layer id is its dno minus one, matching the map service's ids
			// 0..4.
			assertEquals(i, net.get(i).getLayerid());
			assertEquals(bsProp[i], net.get(i).getBs_prop());
			assertEquals(3857, net.get(i).getSrid());
		}
		assertEquals("water_nod", net.get(0).getLayername());
		assertEquals(1, net.get(0).getGeometrytype());
		DbMetaNetFeature pipe = net.get(4);
		assertEquals("water_lin", pipe.getLayername());
		assertEquals(0, pipe.getGeo_type());
		assertEquals(3, pipe.getGeometrytype());
		// the meta's fields by findex, then the system fields
		List<String> names = new ArrayList<String>();
		for (DbMetaField f : pipe.getListField())
			names.add(f.getName());
		assertEquals(Arrays.asList("bh", "gj", "cz", "gid", "stnod", "ednod", "dno", "gchang", "guid"), names);
		DbMetaField gj = pipe.getListField().get(1);
		assertEquals("管径", gj.getProp());
		assertEquals(Arrays.asList("100", "150", "200", "300"), gj.getListFldval());
		assertEquals("高程", net.get(0).getListField().get(1).getProp());
		assertEquals("埋深", net.get(0).getListField().get(2).getProp());

		String[] layers = { "roadline", "loclib", "customer", "Marker" };
		int[] types = { 3, 1, 0, 3 };
		for (int i = 0; i < 4; i++) {
			DbMetaInfo m = metas.get(i + 1);
			assertEquals(layers[i], m.getLayername());
			// Plain layers take ids 5..8, right after the five device layers.
			assertEquals(5 + i, m.getLayerid());
			assertEquals(types[i], m.getGeometrytype());
			// customer (i == 2) has geometry type 0 and srid 0; the other plain layers are in
			// 3857.
			assertEquals(i == 2 ? 0 : 3857, m.getSrid());
		}
		assertEquals("ROADLINE", metas.get(1).getCode());
		// metas.get(3) is customer, expected with type 7.
		assertEquals(7, metas.get(3).getType());
	}

	@Test
	public void mapServiceListsEveryDeviceTypeAndLayer() throws Exception {
		MapServerResponse res = server.mapService();
		// dno 1..4 each get their own layer, so water_nod appears four times with ids 0..3.
		String[] names = { "water_nod", "water_nod", "water_nod", "water_nod", "water_lin", "roadline", "loclib", "customer", "Marker" };
		assertEquals(names.length, res.layers.size());
		for (int i = 0; i < names.length; i++) {
			assertEquals(i, res.layers.get(i).id);
			assertEquals(names[i], res.layers.get(i).name);
		}
		assertEquals(3857, res.spatialReference.wkid);
	}

	@Test
	public void layerOfADeviceTypeAndOfAPlainLayer() throws Exception {
		LayerResponse pipe = server.getLayer(4);
		assertEquals("water_lin", pipe.name);
		assertEquals(EsriGeometryType.ESRI_GEOMETRY_POLYLINE, pipe.geometryType);
		// The same nine fields as the meta's field list, with gid at index 3 typed as OID.
		assertEquals(9, pipe.fields.size());
		assertEquals("gj", pipe.fields.get(1).name);
		assertEquals("管径", pipe.fields.get(1).alias);
		assertEquals(EsriFieldType.ESRI_FIELD_TYPE_OID, pipe.fields.get(3).type);

		LayerResponse road = server.getLayer(5);
		assertEquals("roadline", road.name);
		assertEquals(EsriGeometryType.ESRI_GEOMETRY_POLYLINE, road.geometryType);
		// roadline is expected with only gid and road_name as fields.
		assertEquals(2, road.fields.size());
		assertEquals("gid", road.fields.get(0).name);
		assertEquals(EsriFieldType.ESRI_FIELD_TYPE_OID, road.fields.get(0).type);
		assertEquals("road_name", road.fields.get(1).name);
		assertEquals(EsriFieldType.ESRI_FIELD_TYPE_STRING, road.fields.get(1).type);
	}

	// numeric(12,3): type code 6, typed like 7
	@Test
	public void numericFieldIsDouble() throws Exception {
		LayerResponse pipe = server.getLayer(4);
		// Index 7 is gchang, as in the meta field list checked in the metadata test.
		assertEquals("gchang", pipe.fields.get(7).name);
		assertEquals(EsriFieldType.ESRI_FIELD_TYPE_DOUBLE, pipe.fields.get(7).type);
	}

	@Test
	public void lineCarriesItsSpatialReference() throws Exception {
		// The cast fails with ClassCastException if layer 5 returns anything but a Polyline.
		Polyline road = (Polyline) server.query(option(5)).features.get(0).geometry;
		assertEquals(3857, road.getSpatialReference().wkid);
	}

	@Test
	public void queryByWhereGeometryObjectIdsAndPage() throws Exception {
		// users (dno 2) with gc >= 13; the valve V4 and junctions J2..J4 also have gc >= 13
		QueryOption opt = option(1);
		opt.where = "gc >= 13";
		opt.orderByFields = "bh";
		QueryResponse res = server.query(opt);
		assertEquals(Arrays.asList("U2", "U3", "U4", "U5"), column(res.features, "bh"));
		// gc comes back as text with five decimals, so the comparison is on the string.
		assertEquals("13.00000", attr(res.features.get(0).attributes, "gc"));
		Point u2 = (Point) res.features.get(0).geometry;
		// A delta of 0 demands exact coordinates.
		assertEquals(200, u2.getX(), 0);
		assertEquals(50, u2.getY(), 0);

		// pipes meeting a polygon around the lower half of L10
		opt = option(4);
		// Polygon JSON whose ring is closed by repeating its first vertex; it spans x 190..210 and
		// y -90..-60.
		opt.geometry = "{\"rings\":[[[190,-90],[210,-90],[210,-60],[190,-60],[190,-90]]]}";
		opt.geometryType = "esriGeometryPolygon";
		res = server.query(opt);
		assertEquals(Arrays.asList("L10"), column(res.features, "bh"));
		Polyline l10 = (Polyline) res.features.get(0).geometry;
		// The full line is returned, not clipped: its second vertex at y = -100 lies outside the
		// polygon.
		assertEquals(-100, l10.getPoints().get(1).getY(), 0);

		// valves by id: gid 5 is the junction J2, not a valve
		opt = option(0);
		// Ids are filtered within the layer's device type, so gid 5 drops out and so do any ids
		// that are not valves.
		opt.objectIds = "2,4,5";
		opt.orderByFields = "gid";
		res = server.query(opt);
		assertEquals(Arrays.asList("V1", "V2"), column(res.features, "bh"));

		// the second page of five pipes
		opt = option(4);
		opt.orderByFields = "gid";
		opt.returnGeometry = false;
		// With gids in order and pages of five, page 2 holds the sixth to tenth pipes (L6..L10),
		// so pageno counts from 1.
		opt.pageno = 2;
		opt.pagesize = 5;
		res = server.query(opt);
		assertEquals(Arrays.asList("L6", "L7", "L8", "L9", "L10"), column(res.features, "bh"));
		// returnGeometry false leaves geometry null even though option set it true.
		assertNull(res.features.get(0).geometry);
	}

	@Test
	public void queryCountOnlyAndIds() throws Exception {
		QueryOption opt = option(0);
		opt.returnCountOnly = true;
		// Four valves; with gc > 12 only those with gc 14 and 13 remain, giving 2.
		assertEquals(4, server.query(opt).count);
		opt.where = "gc > 12";
		assertEquals(2, server.query(opt).count);

		opt = option(1);
		opt.where = "gc = 13";
		opt.orderByFields = "gid";
		// queryIds returns gids in orderByFields order: the users with gc = 13 are gids 9 and 11.
		assertEquals(Arrays.asList(9, 11), server.queryIds(opt));
	}

	@Test
	public void queryOutStatistics() throws Exception {
		QueryOption opt = option(4);
		// Each statistic's outStatisticFieldName becomes an attribute key of the single returned
		// feature.
		opt.outStatistics = "[{\"statisticType\":\"sum\",\"onStatisticField\":\"gchang\",\"outStatisticFieldName\":\"total\"},"
				+ "{\"statisticType\":\"count\",\"onStatisticField\":\"gid\",\"outStatisticFieldName\":\"num\"}]";
		QueryResponse res = server.query(opt);
		assertEquals(1, res.features.size());
		// 12 pipes of length 50 each give a sum of 600; the count comes back as the string "12".
		assertEquals(600, Double.parseDouble(attr(res.features.get(0).attributes, "total")), 0);
		assertEquals("12", attr(res.features.get(0).attributes, "num"));

		opt.groupByFieldsForStatistics = "gj";
		res = server.query(opt);
		assertEquals(Arrays.asList("100", "150", "200", "300"), column(res.features, "gj"));
		// One feature per gj value; the counts 5 + 2 + 3 + 2 add up to the 12 pipes.
		assertEquals(Arrays.asList("5", "2", "3", "2"), column(res.features, "num"));

		// "field,v1:v2": counts by ranges, widened to the layer's min (valves' gc: 10, 12, 14, 13)
		opt = option(0);
		opt.outStatistics = "[{\"statisticType\":\"count\",\"onStatisticField\":\"gid\",\"outStatisticFieldName\":\"num\"}]";
		opt.groupByFieldsForStatistics = "gc,12:14";
		res = server.query(opt);
		// Range bounds are printed as doubles, so 12 appears as "12.0"; the four valves split 2
		// and 2.
		assertEquals(Arrays.asList("10.0-12.0", "12.0-14.0"), column(res.features, "gc"));
		assertEquals(Arrays.asList("2", "2"), column(res.features, "num"));
	}

	// IdentifyOption carries no tolerance: a point meets what lies on it
	@Test
	public void identifyAllTopVisible() throws Exception {
		IdentifyOption opt = new IdentifyOption();
		// The point lies on valve V1 and on pipes L1 and L2, and on nothing else asked for.
		opt.geometry = "{\"x\":50,\"y\":0}";
		opt.geometryType = "esriGeometryPoint";
		opt.layers = "all";
		opt.returnGeometry = true;
		IdentifyResponse res = server.identify(opt);
		assertEquals(Arrays.asList("0:V1", "4:L1", "4:L2"), found(res));
		for (IdentifyResponse.ResultInfo r : res.results) {
			assertEquals(r.layerId == 0 ? "water_nod" : "water_lin", r.layerName);
			// Point geometry is expected exactly for layer 0 results; the pipes' geometry must be
			// something else.
			assertTrue(r.geometry instanceof Point == (r.layerId == 0));
		}

		// top: the first layer only (valves), though the envelope also meets pipes, junctions and the road
		opt.geometry = "{\"xmin\":0,\"ymin\":-10,\"xmax\":160,\"ymax\":10}";
		opt.geometryType = "esriGeometryEnvelope";
		opt.layers = "top";
		assertEquals(Arrays.asList("0:V1", "0:V2"), found(server.identify(opt)));

		// visible: the listed layers; the pipe L7 and user U1 in the envelope are not asked for
		opt.geometry = "{\"xmin\":100,\"ymin\":0,\"xmax\":130,\"ymax\":50}";
		opt.layers = "visible:5,6";
		assertEquals(Arrays.asList("5:人民路", "6:人民广场"), found(server.identify(opt)));
	}

	// layers 0 and 1 share water_nod and are told apart by dno; the junction J1 (dno 4) is not asked for
	@Test
	public void findInSearchFields() throws Exception {
		FindOption opt = new FindOption();
		opt.searchFields = "bh";
		// "1" matches bh values containing it, not only equal ones: L10, L11 and L12 are found
		// too.
		opt.searchText = "1";
		opt.layers = "0,1,4";
		opt.returnGeometry = true;
		FindResponse res = server.find(opt);
		assertEquals(Arrays.asList("0:V1", "1:U1", "4:L1", "4:L10", "4:L11", "4:L12"), found(res));
		// foundFieldName names the field the text matched in.
		assertEquals("bh", res.results.get(0).foundFieldName);
		assertNotNull(res.results.get(0).geometry);
	}

	// the source S1, junction J1 and user U1 of water_nod also match, but only valves are asked for
	@Test
	public void findOnOneDeviceType() throws Exception {
		FindOption opt = new FindOption();
		opt.searchFields = "bh";
		opt.searchText = "1";
		opt.layers = "0";
		assertEquals(Arrays.asList("0:V1"), found(server.find(opt)));
	}

	@Test
	public void findWithoutSearchText() throws Exception {
		FindOption opt = new FindOption();
		opt.searchFields = "bh";
		opt.layers = "0";
		// fail() catches the case where find returns instead of throwing; the message is compared
		// exactly.
		try {
			server.find(opt);
			fail();
		} catch (EcityException e) {
			assertEquals("please input searchText", e.getMessage());
		}
	}

	@Test
	public void listQuery() throws Exception {
		ListQueryOption opt = new ListQueryOption();
		// The list* lists are parallel: entry i of each applies to listLayerId i, and a null where
		// or outFields takes no filter or all fields.
		opt.listLayerId = Arrays.asList(0, 6);
		opt.listWhere = Arrays.asList("gc > 12", null);
		opt.listOutFields = Arrays.asList(null, "gid,loc_name");
		opt.listOrderByFields = Arrays.asList("bh", "loc_name");
		opt.returnGeometry = true;
		FindResponse res = server.query(opt);
		// Valves with gc > 12 are V3 and V4; loclib is unfiltered and gives its two rows.
		assertEquals(Arrays.asList("0:V3", "0:V4", "6:人民广场", "6:水厂"), found(res));
		// all visible fields of the valves, the named ones of loclib
		assertEquals(4, res.results.get(0).attributes.size());
		// The fourth raw result, a loclib row, is expected to be gid 2 with a point at y = -20.
		assertEquals("2", attr(res.results.get(3).attributes, "gid"));
		Point p = (Point) res.results.get(3).geometry;
		assertEquals(-20, p.getY(), 0);
	}

	@Test
	public void listQueryKeepsToMax() throws Exception {
		ListQueryOption opt = new ListQueryOption();
		opt.listLayerId = Arrays.asList(4);
		opt.listWhere = Arrays.asList((String) null);
		opt.listOutFields = Arrays.asList("gid,bh");
		opt.listOrderByFields = Arrays.asList("gid");
		// max caps the whole result, keeping the first three pipes by gid.
		opt.max = 3;
		assertEquals(Arrays.asList("4:L1", "4:L2", "4:L3"), found(server.query(opt)));
	}

	@Test
	public void locDataQueryByText() throws Exception {
		LocDataQueryOption opt = new LocDataQueryOption();
		// A comma-separated list of layer codes; "人民" is searched in all three.
		opt.layerCode = "ROADLINE,LOCLIB,MARKER";
		opt.text = "人民";
		FindResponse res = server.locDataQuery(opt);
		assertEquals(Arrays.asList("5:人民路", "6:人民广场", "8:人民医院"), found(res));
		// The third raw result is the Marker row, and its line comes back as a Polyline.
		assertTrue(res.results.get(2).geometry instanceof Polyline);
	}

	// a line layer is not counted: before the mend it showed the junctions' count
	@Test
	public void statisticNetCountsEachDeviceType() throws Exception {
		// One result per device type of the water net, in layer id order.
		StatisticNetResponse res = server.statisticNet("water");
		List<String> counts = new ArrayList<String>();
		for (StatisticNetResponse.ResultInfo r : res.results)
			counts.add(r.layerid + " " + r.dname + " " + r.devcount);
		// Node counts 4 + 5 + 1 + 4 = 14 samples; the line layer (4) reports a device count of 0.
		assertEquals(Arrays.asList("0 阀门 4", "1 用户 5", "2 水源 1", "3 节点 4", "4 管线 0"), counts);
	}

	// the pipes' total gchang: 12 pipes of 50
	@Test
	public void statisticNetSumsThePipeLength() throws Exception {
		// Result 4 is the pipe layer; its linelength sums gchang over all pipes.
		assertEquals(600, server.statisticNet("water").results.get(4).linelength, 0);
	}
}
