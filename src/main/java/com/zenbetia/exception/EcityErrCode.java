package com.zenbetia.exception;

/**
 * 异常编码类
 */
public class EcityErrCode
{
    // 未知错误
    public final static int SYS_UNKNOW = 10001;

    //页面未登录
    public final static int SYS_NOLOGIN = 10002;

    //用户找不到
    public final static int SYS_NOUSER = 10003;

    //密码错误
    public final static int SYS_ERRPWD = 10004;

    // 权限管理中所定义的权限不够
    public final static int SYS_NOPURVIEW = 10005;

    // 过期了，或者重新登录
    public final static int SYS_OVERTIME = 10007;

    //没有对应的查询结果
    public final static int SYS_NONRESULT = 10006;
}
