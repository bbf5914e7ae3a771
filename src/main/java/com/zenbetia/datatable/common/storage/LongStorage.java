/*
 * Holds a private long array, values, that no shown code reads or writes.
 */
package com.zenbetia.datatable.common.storage;

public class LongStorage {
	private long[] values;
}
