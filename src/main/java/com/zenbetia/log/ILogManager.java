/*
 * Declares appending one LOG_INFO entry and reading log rows into a DataTable, selected by a
 * LogQueryFilter.
 */
package com.zenbetia.log;

import com.zenbetia.datatable.DataTable;
import com.zenbetia.define.structs.LOG_INFO;
import com.zenbetia.exception.EcityException;

public interface ILogManager {

	public void append(LOG_INFO log) throws EcityException;
	public DataTable getLog(String outFields, LogQueryFilter filter) throws EcityException;
}
