/*
 * Holds a private double array, values, that no shown code reads or writes.
 */
package com.zenbetia.datatable.common.storage;

public class DoubleStorage {
	private double[] values;
}
