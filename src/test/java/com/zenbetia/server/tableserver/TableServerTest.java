/*
 * Checks the table server on the customer table: filtered queries, counts and statistics, id
 * lists, batch adds, updates and deletes, bulk attribute replacement, deletion by condition, and
 * the table's layer description from the GIS server. setUp reloads the sample before every test,
 * so each test starts from the three rows listed above whatever an earlier test changed. The rows
 * helper reads the table straight through SQL, so edit tests check what actually reached the
 * database rather than what the server reports.
 */
package com.zenbetia.server.tableserver;

import static org.junit.Assert.*;

import com.zenbetia.TestDb;
import com.zenbetia.datasource.WorkspacePostgres;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.define.server.option.QueryOption;
import com.zenbetia.define.server.option.applyEditsOption;
import com.zenbetia.define.server.response.AttributeValue;
import com.zenbetia.define.server.response.FeatureInfo;
import com.zenbetia.define.server.response.FieldInfo;
import com.zenbetia.define.server.response.LayerResponse;
import com.zenbetia.define.server.response.QueryResponse;
import com.zenbetia.define.server.response.applyEditsResponse;
import com.esri.schemas.arcgis._10.EsriFieldType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * IEcityTableServer on the sample table customer (layer 7):
 * 1 张三 人民路1号 12.5; 2 李四 人民路2号 20; 3 王五 解放路3号 7.5
 */
public class TableServerTest {
	private WorkspacePostgres ws;
	private IEcityTableServer server;

	/**
	 * Runs before each test, so edits made by applyEdits, replaceAtt and deleteBySelectRows start
	 * again from the sample rows.
	 */
	@Before
	public void setUp() throws Exception {
		TestDb.loadSample();
		ws = TestDb.workspace();
		server = ws.getTableServer();
	}

	/**
	 * Names the table directly; the table server needs no layer id.
	 */
	private QueryOption option(String where) {
		QueryOption opt = new QueryOption();
		opt.tablename = "customer";
		opt.where = where;
		return opt;
	}

	private String value(FeatureInfo f, String key) {
		for (AttributeValue av : f.attributes) {
			if (av.key.equalsIgnoreCase(key))
				return av.value;
		}
		return null;
	}

	// the table's rows as "gid name address usage", by gid
	private List<String> rows() throws Exception {
		// Read outside the server; getDouble prints 20 as "20.0", which the expected strings
		// follow.
		DataTable dt = ws.getDb().executeSql("select gid, name, address, usage from customer order by gid");
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < dt.getRows().size(); i++) {
			rows.add(dt.getRows().get(i).getInt(0) + " " + dt.getRows().get(i).getString(1) + " "
					+ dt.getRows().get(i).getString(2) + " " + dt.getRows().get(i).getDouble(3));
		}
		return rows;
	}

	@Test
	public void queryRecordsCountAndStatistics() throws Exception {
		// Two addresses start with 人民路; "gid desc" puts gid 2 (李四) first and gid 1 second.
		QueryOption opt = option("address like '人民路%'");
		opt.outFields = "*";
		opt.orderByFields = "gid desc";
		QueryResponse res = server.query(opt);
		assertEquals("customer", res.layername);
		// The four columns gid, name, address and usage.
		assertEquals(4, res.fields.size());
		assertEquals(2, res.features.size());
		assertEquals("2", value(res.features.get(0), "gid"));
		assertEquals("李四", value(res.features.get(0), "name"));
		assertEquals("张三", value(res.features.get(1), "name"));
		assertEquals(12.5, Double.parseDouble(value(res.features.get(1), "usage")), 1e-9);

		opt = option("usage > 10");
		opt.returnCountOnly = true;
		// Usages 12.5 and 20 exceed 10, so the count is 2.
		assertEquals(2, server.query(opt).count);

		opt = option("usage < 15");
		opt.outStatistics = "[{\"statisticType\":\"sum\",\"onStatisticField\":\"usage\",\"outStatisticFieldName\":\"total\"},"
				+ "{\"statisticType\":\"count\",\"onStatisticField\":\"gid\",\"outStatisticFieldName\":\"num\"}]";
		res = server.query(opt);
		assertEquals(1, res.features.size());
		// Rows with usage < 15 are 12.5 and 7.5: the sum is 20 and the count is 2.
		assertEquals(20, Double.parseDouble(value(res.features.get(0), "total")), 1e-9);
		assertEquals("2", value(res.features.get(0), "num"));
	}

	@Test
	public void queryIds() throws Exception {
		QueryOption opt = option("usage < 15");
		opt.orderByFields = "gid";
		// The same filter gives gids 1 and 3 in gid order.
		assertEquals(Arrays.asList(1, 3), server.queryIds(opt));
	}

	@Test
	public void applyEditsAddsUpdatesDeletes() throws Exception {
		applyEditsOption opt = new applyEditsOption();
		opt.tablename = "customer";
		// The added row gives no gid, so it takes the next serial value, 4. The update finds its
		// row by gid, and deletes is a comma-separated id list.
		opt.adds = "[{\"attributes\":{\"name\":\"赵六\",\"address\":\"中山路4号\",\"usage\":5}}]";
		opt.updates = "[{\"attributes\":{\"gid\":2,\"usage\":25}}]";
		opt.deletes = "3";
		applyEditsResponse res = server.applyEditsOfLayer(opt);
		assertTrue(res.addResults.get(0).success);
		assertEquals(4, res.addResults.get(0).objectId);
		assertTrue(res.updateResults.get(0).success);
		assertTrue(res.deleteResults.get(0).success);
		// Row 3 is gone, row 2's usage is 25, and the new row 4 holds the added values.
		assertEquals(Arrays.asList("1 张三 人民路1号 12.5", "2 李四 人民路2号 25.0", "4 赵六 中山路4号 5.0"), rows());
	}

	// a timestamp written through the table server keeps its time
	@Test
	public void timestampKeepsItsTime() throws Exception {
		ws.getDb().executeSqlNoQuery("create table visit (gid serial primary key, visited timestamp)");
		applyEditsOption opt = new applyEditsOption();
		opt.tablename = "visit";
		opt.adds = "[{\"attributes\":{\"visited\":\"2024-07-01 13:14:15\"}}]";
		assertTrue(server.applyEditsOfLayer(opt).addResults.get(0).success);
		// to_char writes the stored value back in the input's format, so equality shows the time
		// of day survived the write.
		assertEquals("2024-07-01 13:14:15", ws.getDb().executeSql("select to_char(visited, 'YYYY-MM-DD HH24:MI:SS') from visit").getRows().get(0).getString(0));
	}

	@Test
	public void replaceAtt() throws Exception {
		// Ids "1,3" pick the rows; the field list and value list pair up by position, setting
		// address to 新街 and usage to 9 on both rows.
		server.replaceAtt("customer", "1,3", null, "address,usage", "新街,9");
		assertEquals(Arrays.asList("1 张三 新街 9.0", "2 李四 人民路2号 20.0", "3 王五 新街 9.0"), rows());
	}

	@Test
	public void deleteBySelectRows() throws Exception {
		// Only gid 3 (usage 7.5) meets the condition.
		server.deleteBySelectRows("customer", "usage < 10");
		assertEquals(Arrays.asList("1 张三 人民路1号 12.5", "2 李四 人民路2号 20.0"), rows());
	}

	@Test
	public void getLayerOfTable() throws Exception {
		// The table is read as layer 7 through the GIS server; aliases are expected to equal the
		// field names, and gid is typed as OID.
		LayerResponse layer = ws.getGisServer().getLayer(7);
		assertEquals("customer", layer.name);
		assertEquals("gid", layer.displayField);
		List<String> names = new ArrayList<String>();
		for (FieldInfo f : layer.fields)
			names.add(f.name + " " + f.alias);
		assertEquals(Arrays.asList("gid gid", "name name", "address address", "usage usage"), names);
		assertEquals(EsriFieldType.ESRI_FIELD_TYPE_OID, layer.fields.get(0).type);
		assertEquals(EsriFieldType.ESRI_FIELD_TYPE_STRING, layer.fields.get(1).type);
	}
}
