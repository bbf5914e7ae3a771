/*
 * Holds a private array of byte arrays, values, that no shown code touches.
 */
package com.zenbetia.datatable.common.storage;

public class BytesStorage {
	private byte[][] values;
}
