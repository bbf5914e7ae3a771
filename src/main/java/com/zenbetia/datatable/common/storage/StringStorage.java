/*
 * Holds a private String array, values, that no shown code reads or writes.
 */
package com.zenbetia.datatable.common.storage;

public class StringStorage {
	private String[] values;
}
