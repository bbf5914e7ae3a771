package com.zenbetia.datatable.common.storage;

public class ShortStorage {
	private short[] values;
}
