package com.zenbetia.log;

import java.util.Date;

public class LogQueryFilter {
	
	String loginname = "";
	Date starttime;
	Date endtime;
	int opertype;
	long dgid;
	int dno;
	int pageno = 0;
	int pagesize = 0;
}
