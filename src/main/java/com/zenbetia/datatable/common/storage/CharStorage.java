/*
 * Holds a private char array, values, that no shown code reads or writes.
 */
package com.zenbetia.datatable.common.storage;

public class CharStorage {
	private char[] values;
}
