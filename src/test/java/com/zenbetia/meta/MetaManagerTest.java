/*
 * Tests the workspace's meta manager on PostGIS. Each change is checked in two places: in the
 * database, through one and columns, and in the manager's cached objects, through assertSame and
 * the lists the getters return. createNet assembles the net tnet from the helpers field, device
 * and netMeta. Other tests change the net water, and init(true) rereads the metas to show what was
 * actually stored.
 */
package com.zenbetia.meta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.zenbetia.TestDb;
import com.zenbetia.datasource.WorkspacePostgres;
import com.zenbetia.define.map.GEOMETRY_COLUMNS;
import com.zenbetia.define.server.option.LocDataQueryOption;
import com.zenbetia.define.server.response.FindResponse;
import com.zenbetia.define.structs.DbMetaField;
import com.zenbetia.define.structs.DbMetaInfo;
import com.zenbetia.define.structs.DbMetaNetFeature;
import com.zenbetia.exception.EcityException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * IMetaManager on PostGIS. Each test starts from the sample (metas read again); fields are added
 * only to the net "tnet" the test itself creates, never to "water".
 */
public class MetaManagerTest {
	private WorkspacePostgres ws;
	private IMetaManager mm;

	@Before
	public void setUp() throws Exception {
		TestDb.loadSample();
		ws = TestDb.workspace();
		mm = ws.getMetaManager();
	}

	/**
	 * Returns the first column of the first row as text; the call fails if the query returns no
	 * row.
	 */
	private String one(String sql) throws EcityException {
		return ws.getDb().executeSql(sql).getRows().get(0).getString(0);
	}

	private String columns(String table) throws EcityException {
		// Returns column names in table order, such as gid,bh,gc; the table name must be given in
		// lower case, as PostgreSQL stores unquoted names.
		return one("select string_agg(column_name, ',' order by ordinal_position) from information_schema.columns where table_name='" + table + "'");
	}

	/**
	 * Alias equals name, and disptype, editable and visible are all 1, so fields differ only in
	 * name, type, size, findex and default.
	 */
	private static DbMetaField field(String dname, String name, String type, int precision, int scale, int findex, String defval) {
		DbMetaField f = new DbMetaField();
		f.setDname(dname);
		f.setName(name);
		f.setAlias(name);
		f.setDataTypeName(type);
		f.setPrecision(precision);
		f.setScale(scale);
		f.setFindex(findex);
		f.setDefval(defval);
		f.setDisptype(1);
		f.setEditable(1);
		f.setVisible(1);
		return f;
	}

	/**
	 * geo_type 1 gives shape_type 1 and any other value gives 3. As the tests show, geo_type 1
	 * devices go into the _nod table with getGeometrytype 1, and geo_type 0 devices go into _lin
	 * with 3.
	 */
	private static DbMetaNetFeature device(String dname, int geoType, DbMetaField... fields) {
		DbMetaNetFeature d = new DbMetaNetFeature();
		d.setDname(dname);
		d.setDalias(dname);
		d.setGeo_type(geoType);
		d.setShape_type(geoType == 1 ? 1 : 3);
		d.setCnn_num(2);
		for (DbMetaField f : fields)
			d.getListField().add(f);
		return d;
	}

	/**
	 * Yields a net of type 4 with code TN; updateANet expects this remark back.
	 */
	private static DbMetaInfo netMeta(String name) {
		DbMetaInfo meta = new DbMetaInfo();
		meta.setCode("TN");
		meta.setLayername(name);
		meta.setDescripe("测试管网");
		meta.setType(4);
		meta.setRemark("测试");
		meta.setDb_mode(1);
		meta.setGlnet("");
		return meta;
	}

	/** net tnet: dno 1 阀门 (point; bh varchar(20), gc numeric(10,3)), dno 2 管线 (line; gj varchar(20) default '100') */
	private DbMetaInfo createNet() throws EcityException {
		DbMetaInfo meta = netMeta("tnet");
		meta.getNet().add(device("阀门", 1, field("阀门", "bh", "varchar", 20, 0, 1, ""), field("阀门", "gc", "numeric", 10, 3, 2, "")));
		meta.getNet().add(device("管线", 0, field("管线", "gj", "varchar", 20, 0, 1, "100")));
		GEOMETRY_COLUMNS geo = new GEOMETRY_COLUMNS();
		geo.f_table_schema = "public";
		geo.f_geometry_column = "geom";
		geo.coord_dimension = 2;
		geo.srid = 3857;
		mm.createANet(meta, geo);
		return meta;
	}

	private static List<String> names(List<DbMetaField> fields) {
		List<String> list = new ArrayList<String>();
		// Produces the name followed by findex, such as bh1, so one string checks both the order
		// and the numbering.
		for (DbMetaField f : fields)
			list.add(f.getName() + f.getFindex());
		return list;
	}

	@Test
	public void createANetMakesTablesMetaRowsAndMetas() throws Exception {
		DbMetaInfo meta = createNet();
		// The device's own fields follow gid, then the system columns; the line table adds stnod,
		// ednod and gchang before geom.
		assertEquals("gid,bh,gc,dno,guid,crttime,modtime,crtuser,moduser,angle,geom", columns("tnet_nod"));
		assertEquals("gid,gj,dno,guid,crttime,modtime,crtuser,moduser,angle,stnod,ednod,gchang,geom", columns("tnet_lin"));
		assertEquals("LINESTRING 3857,POINT 3857", one("select string_agg(type || ' ' || srid, ',' order by type) from geometry_columns where f_table_name like 'tnet%'"));
		assertEquals("'100'::character varying", one("select column_default from information_schema.columns where table_name='tnet_lin' and column_name='gj'"));
		// Devices are numbered 1 and 2 in the order they were added.
		assertEquals("1 阀门 1,2 管线 0", one("select string_agg(dno || ' ' || dname || ' ' || geo_type, ',' order by dno) from tnet_M_MT"));
		assertEquals("1bh1,1gc2,2gj1", one("select string_agg(dno || name || findex, ',' order by dno, findex) from tnet_M_MT_FLD"));
		assertEquals("TN 4", one("select code || ' ' || type from m_dbmeta where layername='tnet'"));

		// The manager caches the very object that was passed in, not a copy.
		assertSame(meta, mm.getDbMeta("tnet"));
		DbMetaNetFeature valve = mm.getNetFeatureMeta("tnet", 1), pipe = mm.getNetFeatureMeta("tnet", 2);
		DbMetaField gc = valve.getListField().get(1);
		assertEquals("tnet_nod 1 3857 [bh1, gc2] numeric(10,3)", valve.getLayername() + " " + valve.getGeometrytype() + " " + valve.getSrid() + " "
				+ names(valve.getListField()) + " " + gc.getDataTypeName() + "(" + gc.getPrecision() + "," + gc.getScale() + ")");
		assertEquals("tnet_lin 3 [gj1]", pipe.getLayername() + " " + pipe.getGeometrytype() + " " + names(pipe.getListField()));

		// read back from the database: the system fields follow the device's own
		mm.init(true);
		// When reread from the database, every system field has findex 10000 and follows the
		// device's own fields, in an order that differs from the table's columns.
		assertEquals("[gj1, gid10000, stnod10000, ednod10000, dno10000, gchang10000, guid10000, crttime10000, modtime10000, crtuser10000, moduser10000, angle10000]",
				names(mm.getNetFeatureMeta("tnet", 2).getListField()).toString());
	}

	@Test
	public void createANetWithAnExistingName() throws Exception {
		try {
			// An empty GEOMETRY_COLUMNS is enough here because the existing name water is refused
			// with this message.
			mm.createANet(netMeta("water"), new GEOMETRY_COLUMNS());
			fail();
		} catch (EcityException e) {
			assertEquals("已经存在", e.getMessage());
		}
	}

	// apostrophes in the description and in a device's name and alias
	@Test
	public void createANetWithApostrophes() throws Exception {
		DbMetaInfo meta = netMeta("tnet");
		meta.setDescripe("Tom's net");
		meta.getNet().add(device("Tom's valve", 1, field("Tom's valve", "bh", "varchar", 20, 0, 1, "")));
		GEOMETRY_COLUMNS geo = new GEOMETRY_COLUMNS();
		geo.f_table_schema = "public";
		geo.f_geometry_column = "geom";
		geo.srid = 3857;
		mm.createANet(meta, geo);
		assertEquals("Tom's net", one("select describe from m_dbmeta where layername='tnet'"));
		// The valve's dname and dalias and the field's dname all keep the apostrophe.
		assertEquals("1 Tom's valve Tom's valve Tom's valve bh", one("select m.dno || ' ' || m.dname || ' ' || dalias || ' ' || f.dname || ' ' || name"
				+ " from tnet_M_MT m join tnet_M_MT_FLD f on f.dno=m.dno"));
	}

	// the field xh is new: its probe fails inside the transaction, which must go on
	@Test
	public void appendAFeatureClassWithANewField() throws Exception {
		createNet();
		DbMetaNetFeature hydrant = device("消火栓", 1, field("消火栓", "bh", "varchar", 20, 0, 1, ""), field("消火栓", "xh", "varchar", 30, 0, 2, ""));
		mm.appendAFeatureClass("tnet", hydrant);
		// The next number after 1 and 2 is written back into the passed object.
		assertEquals(3, hydrant.getDno());
		assertEquals("3 消火栓 1", one("select dno || ' ' || dname || ' ' || geo_type from tnet_M_MT where dno=3"));
		assertEquals("3bh1,3xh2", one("select string_agg(dno || name || findex, ',' order by findex) from tnet_M_MT_FLD where dno=3"));
		// xh becomes a varchar column of length 30 in tnet_nod, the table the valve already filled
		// with bh.
		assertEquals("30", one("select character_maximum_length from information_schema.columns where table_name='tnet_nod' and column_name='xh'"));
		// The passed object becomes the cached meta, with its layer name and geometry type filled
		// in.
		assertSame(hydrant, mm.getNetFeatureMeta("tnet", 3));
		assertEquals("tnet_nod 1 [bh1, xh2]", hydrant.getLayername() + " " + hydrant.getGeometrytype() + " " + names(hydrant.getListField()));
	}

	// no precision given: varchar takes its default length 50
	@Test
	public void appendAFldMakesTheColumn() throws Exception {
		createNet();
		DbMetaField cz = field("管线", "cz", "varchar", 0, 0, 2, "");
		mm.appendAFld("tnet", 2, cz);
		assertEquals("50", one("select character_maximum_length from information_schema.columns where table_name='tnet_lin' and column_name='cz'"));
		assertEquals("2gj1,2cz2", one("select string_agg(dno || name || findex, ',' order by findex) from tnet_M_MT_FLD"
				+ " where dno=2"));
		assertEquals("[gj1, cz2]", names(mm.getNetFeatureMeta("tnet", 2).getListField()).toString());
		// The default length of 50 is also written back into the passed field's precision.
		assertEquals("varchar 50", cz.getDataTypeName() + " " + cz.getPrecision());
	}

	@Test
	public void updateANet() throws Exception {
		DbMetaInfo old = mm.getDbMeta("water");
		DbMetaInfo meta = netMeta("water");
		meta.setCode("JS");
		meta.setDescripe("给水管网二期");
		// old is the cached meta; it takes the new describe and remark in place, while the row
		// also gets code JS.
		mm.updateANet(old, meta);
		assertEquals("JS 给水管网二期 测试", one("select code || ' ' || describe || ' ' || remark from m_dbmeta where layername='water'"));
		assertEquals("给水管网二期 测试", old.getDescripe() + " " + old.getRemark());
	}

	@Test
	public void updateAFeatureClass() throws Exception {
		DbMetaNetFeature old = mm.getNetFeatureMeta("water", 1);
		DbMetaNetFeature meta = device("阀门", 1);
		meta.setDno(1);
		meta.setNetName("water");
		meta.setDalias("闸阀");
		meta.setBs_prop(1);
		mm.updateAFeatureClass(old, meta);
		// The row keeps dname and takes the new dalias, bs_prop 1 and cnn_num 2, and the cached
		// old object takes them too.
		assertEquals("阀门 闸阀 1 2", one("select dname || ' ' || dalias || ' ' || bs_prop || ' ' || cnn_num from water_M_MT where dno=1"));
		assertEquals("闸阀 2", old.getDalias() + " " + old.getCnn_num());
	}

	// a new number moves the device's fields with it
	@Test
	public void updateAFeatureClassRenumbersIt() throws Exception {
		DbMetaNetFeature old = mm.getNetFeatureMeta("water", 1);
		DbMetaNetFeature meta = device("阀门", 1);
		meta.setDno(9);
		meta.setNetName("water");
		mm.updateAFeatureClass(old, meta);
		// The query over dno 1 and 9 returns only 9bh, 9gc and 9ms, so no field row is left under
		// dno 1.
		assertEquals("9 阀门,9bh,9gc,9ms", one("select (select dno || ' ' || dname from water_M_MT where dno=9) || ',' ||"
				+ " string_agg(dno || name, ',' order by findex) from water_M_MT_FLD where dno in (1, 9)"));
		// The same cached object is now found under 9, so later calls that use 9 act on it.
		assertSame(old, mm.getNetFeatureMeta("water", 9));
		mm.deleteAFld("water", 9, "ms");
		assertEquals("[bh1, gc2, gid10000]", names(old.getListField()).subList(0, 3).toString());
	}

	// PostgreSQL returns an updated row after the others: the layer ids must not follow it
	@Test
	public void layerIdsStayAfterUpdates() throws Exception {
		DbMetaNetFeature meta = device("阀门", 1);
		meta.setDno(1);
		meta.setNetName("water");
		mm.updateAFeatureClass(mm.getNetFeatureMeta("water", 1), meta);
		mm.updateANet(mm.getDbMeta("water"), netMeta("water"));
		mm.init(true);
		// After both rows have been updated and reread, the valve stays at layer 0 and roadline
		// stays at layer 5.
		assertEquals(0, mm.getNetFeatureMeta("water", 1).getLayerid());
		assertEquals(5, mm.getDbMeta("roadline").getLayerid());
	}

	// longer column and a new default: PostgreSQL's alter column
	@Test
	public void updateAFldAltersTheColumn() throws Exception {
		createNet();
		DbMetaField old = mm.getNetFeatureMeta("tnet", 1).getListField().get(0);
		DbMetaField meta = field("阀门", "bh", "varchar", 40, 0, 1, "V0");
		meta.setAlias("编码");
		// old is the cached bh field, and it takes the new alias, the length 40 and the default
		// V0.
		mm.updateAFld("tnet", 1, old, meta);
		assertEquals("40 'V0'::character varying", one("select character_maximum_length || ' ' || column_default from information_schema.columns"
				+ " where table_name='tnet_nod' and column_name='bh'"));
		assertEquals("编码 V0", one("select alias || ' ' || defval from tnet_M_MT_FLD where dno=1 and name='bh'"));
		assertEquals("编码 40 V0", old.getAlias() + " " + old.getPrecision() + " " + old.getDefval());
	}

	@Test
	public void moveFieldToAfterAndToPre() throws Exception {
		// The fields start as bh,gc,ms. Moving bh one place later gives gc,bh,ms, and then moving
		// ms one place earlier gives gc,ms,bh.
		mm.moveFieldToAfter("water", 1, "bh");
		mm.moveFieldToPre("water", 1, "ms");
		assertEquals("gc,ms,bh", one("select string_agg(name, ',' order by findex) from water_M_MT_FLD where dno=1"));
		// In the cache, findex is renumbered 1 to 3.
		assertEquals("[gc1, ms2, bh3]", names(mm.getNetFeatureMeta("water", 1).getListField()).subList(0, 3).toString());
	}

	@Test
	public void moveTheFirstFieldUp() throws Exception {
		try {
			mm.moveFieldToPre("water", 1, "bh");
			fail();
		} catch (EcityException e) {
			// bh already has findex 1, so moving it earlier is refused.
			assertEquals("字段已经在最前", e.getMessage());
		}
	}

	@Test
	public void deleteAFld() throws Exception {
		mm.deleteAFld("water", 1, "ms");
		assertEquals("bh,gc", one("select string_agg(name, ',' order by findex) from water_M_MT_FLD where dno=1"));
		// After ms is removed, bh and gc keep findex 1 and 2, followed by the system fields at
		// 10000.
		assertEquals("[bh1, gc2, gid10000]", names(mm.getNetFeatureMeta("water", 1).getListField()).subList(0, 3).toString());
	}

	// the valve has three fields
	@Test
	public void deleteAFeatureClass() throws Exception {
		mm.deleteAFeatureClass("water", 1);
		// A single query counts the device row and its field rows for dno 1, and both counts are
		// zero.
		assertEquals("0 0", one("select (select count(*) from water_M_MT where dno=1) || ' ' || count(*) from water_M_MT_FLD where dno=1"));
		assertNull(mm.getNetFeatureMeta("water", 1));
		// Four devices remain in the cached water net.
		assertEquals(4, mm.getDbMeta("water").getNet().size());
	}

	@Test
	public void deleteANetDropsItsMetaTables() throws Exception {
		createNet();
		mm.deleteANet("tnet");
		assertEquals("0", one("select count(*) from m_dbmeta where layername='tnet'"));
		// Both the m_dbmeta row and the tables whose names start with tnet_m_mt are gone, and the
		// cache no longer knows tnet.
		assertEquals("0", one("select count(*) from information_schema.tables where table_name like 'tnet_m_mt%'"));
		try {
			mm.getDbMeta("tnet");
			fail();
		} catch (EcityException e) {
			assertEquals("net tnet is not in metas", e.getMessage());
		}
	}

	// the sample has no Marker: init made it, and locDataQuery finds a marker by NAME
	@Test
	public void initMakesTheMarkerLayer() throws Exception {
		// The sample has no marker layer, yet after setUp m_dbmeta holds one of type 1 under code
		// MARKER, backed by a table of gid, name and geom.
		assertEquals("Marker 1", one("select layername || ' ' || type from m_dbmeta where code='MARKER'"));
		assertEquals("gid,name,geom", columns("marker"));
		DbMetaInfo marker = mm.getDbMeta("Marker");
		assertEquals("8 3857", marker.getLayerid() + " " + marker.getSrid());

		ws.getDb().executeSqlNoQuery("insert into marker (name, geom) values ('一号标签', ST_GeomFromText('LINESTRING(0 0,1 1)', 3857))");
		LocDataQueryOption opt = new LocDataQueryOption();
		opt.layerCode = "MARKER";
		opt.text = "一号";
		// A search by layer code with the text 一号 finds the marker named 一号标签.
		FindResponse res = ws.getGisServer().locDataQuery(opt);
		assertEquals(1, res.results.size());

		mm.init(true); // made once only
		assertEquals("1", one("select count(*) from m_dbmeta where code='MARKER'"));
	}
}
