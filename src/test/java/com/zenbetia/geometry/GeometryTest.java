/*
 * Parses polyline and polygon JSON with Geometry.getInstance and dumps every part's points to
 * text. This checks that each path and each ring stays a part of its own.
 */
package com.zenbetia.geometry;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

/**
 * 由json字串得到的几何: 每条折线路径、每个多边形环各自成段
 */
public class GeometryTest {

	// 各段的点: 点以空格分隔, 段以|分隔
	private static String parts(List<? extends Path> parts) {
		StringBuilder sb = new StringBuilder();
		for (Path part : parts) {
			// Puts a bar only before the second and later parts; every point ends with a space, so
			// the text looks like 0.0,0.0 10.0,0.0 |20.0,5.0 30.0,5.0 .
			sb.append(sb.length() == 0 ? "" : "|");
			for (Point p : part.getPointArray()) {
				sb.append(p.getX()).append(',').append(p.getY()).append(' ');
			}
		}
		return sb.toString();
	}

	@Test
	public void polylineKeepsEachOfItsPaths() throws Exception {
		Polyline line = (Polyline) Geometry.getInstance("{\"paths\":[[[0,0],[10,0]],[[20,5],[30,5]]]}", 0);
		assertEquals("0.0,0.0 10.0,0.0 |20.0,5.0 30.0,5.0 ", parts(line.getPaths()));
	}

	@Test
	public void polygonKeepsEachOfItsRings() throws Exception {
		Polygon polygon = (Polygon) Geometry.getInstance("{\"rings\":[[[0,0],[0,9],[9,9],[0,0]],[[2,2],[2,4],[4,4],[2,2]]]}", 0);
		assertEquals("0.0,0.0 0.0,9.0 9.0,9.0 0.0,0.0 |2.0,2.0 2.0,4.0 4.0,4.0 2.0,2.0 ", parts(polygon.getRings()));
	}
}
