/*
 * Holds a private float array, values, that no shown code reads or writes.
 */
package com.zenbetia.datatable.common.storage;

public class FloatStorage {
	private float[] values;
}
