/*
 * Lists attachment descriptions in attachmentInfos, which starts empty. Each entry gives the id,
 * content type, byte size, name, type, remark, added-date text, storage mode and access URL.
 */
package com.zenbetia.define.server.response;

import java.util.ArrayList;
import java.util.List;

/**
 * 附件信息列表
 */
public class AttachmentsInfoResponse
{
    public List<ResultInfo> attachmentInfos = new ArrayList<ResultInfo>();

    public static class ResultInfo
    {
        /** 附件ID */
        public int id;
        public String contentType;
        /** 附件大小（字节） */
        public int size;
        public String name;
        public String type;
        public String remark;
        /**
         * Kept as text, so its format is whatever the code filling it writes.
         */
        public String adddate;
        /** 存储方式：1 数据库，2 文件 */
        public int enumAttachmentDbType;
        /** 附件的访问地址 */
        public String virurl;
    }
}
