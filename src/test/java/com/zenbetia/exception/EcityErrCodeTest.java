package com.zenbetia.exception;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class EcityErrCodeTest {

	/** Each error (an expired session, missing rights, ...) has a code of its own. */
	@Test
	public void codesAreDistinct() throws Exception {
		// getFields returns the public fields, and get(null) reads each one as static.
		Field[] fields = EcityErrCode.class.getFields();
		Set<Object> codes = new HashSet<Object>();
		for (Field field : fields) {
			codes.add(field.get(null));
		}
		// A repeated code collapses in the set, which makes the two sizes differ.
		assertEquals(fields.length, codes.size());
	}
}
