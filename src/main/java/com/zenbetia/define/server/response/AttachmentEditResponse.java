/*
 * Reports the outcome of an attachment edit: one record each for an add and an update, plus a list
 * of delete outcomes that starts empty. Each outcome carries ids, a success flag and an optional
 * error with a code and a description.
 */
package com.zenbetia.define.server.response;

import java.util.ArrayList;
import java.util.List;

/**
 * 附件编辑结果
 */
public class AttachmentEditResponse
{
    public ResultInfo addAttachmentResult;
    public ResultInfo updateAttachmentResult;
    public List<ResultInfo> deleteAttachmentResults = new ArrayList<ResultInfo>();

    public static class ResultInfo
    {
        /** 附件ID */
        public int objectId;
        public int globalId;
        public boolean success;
        public error error;
    }

    public static class error
    {
        public String code;
        public String description;
    }
}
