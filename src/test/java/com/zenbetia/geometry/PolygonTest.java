/*
 * Builds a polygon from two separate triangular rings and checks that its envelope with buffer 2
 * covers both rings. The points span x 0 to 30 and y -5 to 5, which gives -2, -7, 32, 7.
 */
package com.zenbetia.geometry;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PolygonTest {

	// 两个部分的多边形
	@Test
	public void envelopeHoldsEveryRingAndTheBuffer() {
		List<Ring> rings = new ArrayList<Ring>();
		for (Point[] points : new Point[][] { { new Point(0, 0), new Point(0, 5), new Point(5, 5), new Point(0, 0) },
				{ new Point(20, -5), new Point(20, 0), new Point(30, 0), new Point(20, -5) } }) {
			Ring ring = new Ring();
			ring.setPointArray(Arrays.asList(points));
			rings.add(ring);
		}
		Polygon polygon = new Polygon();
		polygon.setRings(rings);
		Envelope env = polygon.getEnvelope(2);
		assertEquals("-2.0,-7.0,32.0,7.0", env.xmin + "," + env.ymin + "," + env.xmax + "," + env.ymax);
	}
}
