/*
 * Holds a private boolean array, values, that no shown code reads or writes.
 */
package com.zenbetia.datatable.common.storage;

public class BooleanStorage {
	private boolean[] values;
}
