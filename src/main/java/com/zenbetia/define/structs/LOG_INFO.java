package com.zenbetia.define.structs;

import java.util.Date;

/**
 * 操作日志信息结构体
 * 
 */
public class LOG_INFO
{
    /**
     * GID[唯一的序列,整型]<BR>
     */
    public long gid;
    /**
     * 操作类型<BR>
     *1：“插入操作” <BR>
     *2：“更新操作”<BR>
     *3：“删除操作”
     */
    public int opertype;
    /**
     * 操作如果是更新属性，将更新字段经过MD5加密后存入；操作如果是插入或删除，将更新的经过MD5加密的整条记录存入<BR>
     */
    public String operdesc;
    /**
     * 操作用户<BR>
     */
    public String operuser;
    /**
     * 操作时间<BR>
     */
    public Date opertime;
    /**
     * 编辑达到数据库服务器的时间<BR>
     */
    public String querytime;
    /**
     * 图层号<BR>
     */
    public int dno;
    /**
     * 要素GID<BR>
     */
    public long dgid;
}
