package com.zenbetia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenbetia.define.map.LayerExpression;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ServerUtilTest {

	/** Layer definitions in JSON and in the plain syntax keep expressions with commas and colons whole. */
	@Test
	public void parseLayerDefsKeepsExpressions() throws Exception {
		// Both calls append here, so entries accumulate in call order.
		List<LayerExpression> expressions = new ArrayList<LayerExpression>();
		// The comma inside the value must not split it.
		ServerUtil.parseLayerDefs("{\"4\":\"gid in (1,2)\"}", expressions);
		// The time holds colons; only the first colon separates the layer id.
		ServerUtil.parseLayerDefs("5:crttime > '2020-01-01 08:30:00'", expressions);
		assertEquals(2, expressions.size());
		assertEquals(4, expressions.get(0).layerid);
		assertEquals("gid in (1,2)", expressions.get(0).expression);
		assertEquals(5, expressions.get(1).layerid);
		assertEquals("crttime > '2020-01-01 08:30:00'", expressions.get(1).expression);
	}

	/** An empty attribute object gives no attribute values. */
	@Test
	public void parseEmptyAttributeValue() throws Exception {
		assertTrue(ServerUtil.parseAttributeValue("{}").isEmpty());
	}
}
