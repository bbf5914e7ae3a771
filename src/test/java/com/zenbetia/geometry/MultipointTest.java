/*
 * Checks that buffer 2 widens the two points' extent on every side: x 0..30 becomes -2..32 and y
 * -5..5 becomes -7..7.
 */
package com.zenbetia.geometry;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class MultipointTest {

	@Test
	public void envelopeHoldsThePointsAndTheBuffer() {
		Multipoint points = new Multipoint();
		points.setPoints(Arrays.asList(new Point(0, 5), new Point(30, -5)));
		Envelope env = points.getEnvelope(2);
		assertEquals("-2.0,-7.0,32.0,7.0", env.xmin + "," + env.ymin + "," + env.xmax + "," + env.ymax);
	}
}
