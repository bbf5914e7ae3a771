package com.zenbetia.define.server.option;

/**
 * 附件操作参数
 */
public class AttachmentOption
{
    /** 要素（记录）ID */
    public int objectId;
    /** 附件ID */
    public int attachmentId;
    /** 附件ID，多个以逗号分隔 */
    public String attachmentIds;
    /** 附件内容类型 */
    public String ContentType;
    /** 附件名称 */
    public String name;
    /** 附件分类 */
    public String type;
    /** 备注 */
    public String remark;
    /** 本地文件路径 */
    public String filename;
    /** 附件内容 */
    public byte[] data;
    /** 附件大小（字节） */
    public int size;
    /** 入库的最大附件大小（KB），超过时存为文件 */
    public double maxsize;
    /** 存储方式：1 数据库，2 文件 */
    public int enumAttachmentDbType;
    /** 图层ID */
    public int layerId;
    /** 工作目录（output、attachments所在） */
    public String workDir;
    /** 工作目录对应的虚拟目录 */
    public String virtualDirectory;
}
