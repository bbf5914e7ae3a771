/*
 * Holds a private java.util.Date array, values, that no shown code touches.
 */
package com.zenbetia.datatable.common.storage;

import java.util.Date;

public class DateTimeStorage {
	private Date[] values;
}
