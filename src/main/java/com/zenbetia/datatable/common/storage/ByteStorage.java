/*
 * Holds a private byte array, values, that no shown code reads or writes.
 */
package com.zenbetia.datatable.common.storage;

public class ByteStorage {
	private byte[] values;
}
