/*
 * Reloads the sample before each test and checks what FeatureClass writes by reading the rows back
 * with plain SQL. The tests cover text holding an apostrophe, a value that changes only in letter
 * case, a value that does not change, and polygons with holes and multi-part lines, both read and
 * written.
 */
package com.zenbetia.feature;

import static org.junit.Assert.assertEquals;

import com.zenbetia.TestDb;
import com.zenbetia.datasource.WorkspacePostgres;
import com.zenbetia.geometry.Geometry;
import com.zenbetia.geometry.Polygon;
import com.zenbetia.geometry.Polyline;

import org.junit.Before;
import org.junit.Test;

/** FeatureClass on the sample's road layer (gid 1 = 人民路) and on layers a test makes. */
public class FeatureClassTest {
	private WorkspacePostgres ws;

	@Before
	public void setUp() throws Exception {
		TestDb.loadSample();
		ws = TestDb.workspace();
	}

	/**
	 * Reads road 1's road_name with SQL, so the check does not pass through FeatureClass.
	 */
	private String roadName() throws Exception {
		return ws.getDb().executeSql("select road_name from roadline where gid=1").getRows().get(0).getString(0);
	}

	// an apostrophe in a text value
	@Test
	public void updateATextWithAnApostrophe() throws Exception {
		IFeatureClass roads = ws.getFeatureClass("roadline");
		Feature f = roads.getFeature(1, false);
		f.setValue("road_name", "People's Road");
		roads.update(1, f);
		assertEquals("People's Road", roadName());
	}

	// a value that differs only in letter case is a change
	@Test
	public void updateALetterCaseChange() throws Exception {
		// Plain SQL sets the starting value, so the feature read next holds Main St.
		ws.getDb().executeSqlNoQuery("update roadline set road_name='Main St' where gid=1");
		IFeatureClass roads = ws.getFeatureClass("roadline");
		Feature f = roads.getFeature(1, false);
		f.setValue("road_name", "MAIN ST");
		// The stored MAIN ST shows that the change check compares case-sensitively.
		roads.updateAtt(1, f);
		assertEquals("MAIN ST", roadName());
	}

	// the same value again: nothing to write
	@Test
	public void updateWithNothingChanged() throws Exception {
		IFeatureClass roads = ws.getFeatureClass("roadline");
		Feature f = roads.getFeature(1, false);
		f.setValue("road_name", "人民路");
		// Writing the value the row already holds, first with update and then with updateAtt, must
		// raise no error and leave the value as it was.
		roads.update(1, f);
		roads.updateAtt(1, f);
		assertEquals("人民路", roadName());
	}

	// each ring of a polygon and each part of a line stays apart, read and written
	@Test
	public void readAndWriteAPolygonWithAHoleAndATwoPartLine() throws Exception {
		ws.getDb().executeSqlNoQuery("create table fc_area (gid serial primary key, geom geometry(Polygon, 3857));"
				+ "insert into fc_area (geom) values ('SRID=3857;POLYGON((0 0,10 0,10 10,0 10,0 0),(2 2,4 2,4 4,2 2))');"
				+ "create table fc_line (gid serial primary key, geom geometry(MultiLineString, 3857));"
				+ "insert into fc_line (geom) values ('SRID=3857;MULTILINESTRING((0 0,1 1),(5 5,6 6,7 7))')");
		Polygon pg = (Polygon) ws.getFeatureClass("fc_area").getFeature(1, true).getGeometry();
		// Two rings with 5 and 4 points; the line gives two paths with 2 and 3 points and keeps
		// wkid 3857.
		assertEquals("2 5 4", pg.getRings().size() + " " + pg.getRings().get(0).getPointArray().size() + " " + pg.getRings().get(1).getPointArray().size());
		Polyline pl = (Polyline) ws.getFeatureClass("fc_line").getFeature(1, true).getGeometry();
		assertEquals("2 2 3 3857", pl.getPaths().size() + " " + pl.getPaths().get(0).getPointArray().size() + " "
				+ pl.getPaths().get(1).getPointArray().size() + " " + pl.getSpatialReference().wkid);

		Feature f = ws.getFeatureClass("fc_area").createFeature();
		f.setGeometry(Geometry.getInstance("{\"rings\":[[[0,0],[0,9],[9,9],[0,0]],[[2,2],[2,4],[4,4],[2,2]]]}", 0));
		// append returns the new gid, which the final query uses to find the polygon.
		long gid = ws.getFeatureClass("fc_area").append(f);
		f = ws.getFeatureClass("fc_line").createFeature();
		f.setGeometry(Geometry.getInstance("{\"paths\":[[[0,0],[10,0]],[[20,5],[30,5]]]}", 0));
		ws.getFeatureClass("fc_line").update(1, f);
		// PostGIS text shows each ring and each part in the order the JSON gave them.
		assertEquals("POLYGON((0 0,0 9,9 9,0 0),(2 2,2 4,4 4,2 2)) MULTILINESTRING((0 0,10 0),(20 5,30 5))", ws.getDb().executeSql(
				"select ST_AsText(a.geom) || ' ' || ST_AsText(l.geom) from fc_area a, fc_line l where a.gid=" + gid + " and l.gid=1").getRows().get(0).getString(0));
	}
}
