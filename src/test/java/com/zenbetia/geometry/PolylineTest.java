/*
 * Builds a line from two separate paths and checks that its envelope with buffer 2 covers both.
 * The points span x 0 to 30 and y -5 to 5, which gives -2, -7, 32, 7.
 */
package com.zenbetia.geometry;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PolylineTest {

	@Test
	public void envelopeHoldsEveryPathAndTheBuffer() {
		List<Path> paths = new ArrayList<Path>();
		for (Point[] points : new Point[][] { { new Point(0, 0), new Point(10, 5) }, { new Point(20, -5), new Point(30, 0) } }) {
			Path path = new Path();
			path.setPointArray(Arrays.asList(points));
			paths.add(path);
		}
		Polyline line = new Polyline();
		line.setPaths(paths);
		Envelope env = line.getEnvelope(2);
		assertEquals("-2.0,-7.0,32.0,7.0", env.xmin + "," + env.ymin + "," + env.xmax + "," + env.ymax);
	}
}
