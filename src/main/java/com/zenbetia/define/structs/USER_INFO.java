package com.zenbetia.define.structs;

/**
 * 用户基本信息结构体
 * 
 */
public class USER_INFO
{
    /**
     * 登录帐号<BR>
     */
    public String loginname;
    /**
     * 用户名称<BR>
     */
    public String username;
    /**
     * 用户年龄<BR>
     */
    public int age;
    /**
     * 用户性别<BR>
     */
    public String sex;
    /**
     * 用户联系方式<BR>
     */
    public String telphone;
}
