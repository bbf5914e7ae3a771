/*
 * Declares the table-level server operations: querying rows or only their ids through a
 * QueryOption, applying a batch of layer edits, replacing attribute values on rows chosen by
 * object ids or a where clause, and deleting rows that match a filter string, each reporting
 * failure as an EcityException.
 */
package com.zenbetia.server.tableserver;

import com.zenbetia.define.server.option.QueryOption;
import com.zenbetia.define.server.option.applyEditsOption;
import com.zenbetia.define.server.response.QueryResponse;
import com.zenbetia.define.server.response.applyEditsResponse;
import com.zenbetia.exception.EcityException;

import java.util.List;

public interface IEcityTableServer {
    public QueryResponse query(QueryOption ops)throws EcityException;

    public List<Integer> queryIds(QueryOption ops)throws EcityException;

    applyEditsResponse applyEditsOfLayer(applyEditsOption ops)throws EcityException;

    public void replaceAtt(String tablename,String objectIds,String where,String fields, String values)throws EcityException;

    public void deleteBySelectRows(String strTableName,String strFilter)throws EcityException;
}
