package com.zenbetia.log;

import java.util.Date;

/**
 * Conditions for LogManager.getLog: zero, null or empty fields add no condition, and pageno 0
 * means unpaged.
 */
public class LogQueryFilter {
	
	public String loginname = "";
	public Date starttime;
	public Date endtime;
	public int opertype;
	public long dgid;
	public int dno;
	public int pageno = 0;
	public int pagesize = 0;
}
