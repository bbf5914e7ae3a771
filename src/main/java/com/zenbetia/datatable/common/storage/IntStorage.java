/*
 * Holds a private int array, values, that no shown code reads or writes.
 */
package com.zenbetia.datatable.common.storage;

public class IntStorage {
	private int[] values;
}
