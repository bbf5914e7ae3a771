/*
 * Holds the result of applying edits, with separate lists for added, updated and deleted records,
 * all empty at first. Each entry gives the object id, layer id, table name, a success flag and an
 * error that carries only a description.
 */
package com.zenbetia.define.server.response;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑结果
 */
public class applyEditsResponse
{
    public List<ResultInfo> addResults = new ArrayList<ResultInfo>();
    public List<ResultInfo> updateResults = new ArrayList<ResultInfo>();
    public List<ResultInfo> deleteResults = new ArrayList<ResultInfo>();

    public static class ResultInfo
    {
        public int objectId;
        public int layerId;
        public String tablename;
        public boolean success;
        public error error;
    }

    public static class error
    {
        public String description;
    }
}
