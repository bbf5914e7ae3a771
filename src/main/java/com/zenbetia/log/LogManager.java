/*
 * Writes and reads operation log rows in a per-network table, using the workspace's database
 * object to run SQL. append stamps the current user and time on the entry, checks its ids and
 * inserts one row. getLog checks the requested field list, builds a where clause from the filter's
 * non-empty conditions, and runs the query either paged or in full.
 */
package com.zenbetia.log;

import com.zenbetia.datasource.IWorkspace;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.db.IECityDb;
import com.zenbetia.define.structs.LOG_INFO;
import com.zenbetia.exception.EcityException;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogManager implements ILogManager {

	protected IECityDb objDb = null;
	protected IWorkspace workspace = null;
	protected String tablename = "";
	
	public LogManager(IWorkspace workspace, String netName)
	{
		this.workspace = workspace;
		this.objDb = workspace.getDb();
		// For netName "water" the table used is "water_log".
		this.tablename = netName+"_log";
	}
	
	// 转义SQL字符串中的单引号
	private static String escape(String s)
	{
		// Doubles each single quote, so it's becomes it''s inside a quoted SQL literal; null is
		// returned as is and then concatenates as the text null.
		return s == null ? null : s.replace("'", "''");
	}
	
	// 校验输出字段列表，只允许以逗号分隔的字段名或*
	private static boolean isFieldList(String fields)
	{
		for (String f : fields.split(",", -1))
		{
			// Each comma-separated piece, trimmed, must be a lone * or a run of letters, digits,
			// underscores and dots; the -1 split limit keeps empty pieces, so "a,,b" or a trailing
			// comma fails.
			if (!f.trim().matches("\\*|[\\p{L}\\p{N}_.]+"))
				return false;
		}
		return true;
	}
	
	@Override
	public void append(LOG_INFO log) throws EcityException {
        
		// The workspace's login name overrides log.operuser; with no user or no login name the
		// caller's value stays.
		if (this.workspace.getUser() != null && this.workspace.getUser().loginname != null)
		{
			log.operuser = this.workspace.getUser().loginname;
		}
		log.querytime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		
		// Both ids must be positive; this check runs after operuser and querytime are set, so a
		// rejected entry has still been modified.
		if ((log.dgid <= 0 || log.dno <= 0))
			throw new EcityException("please input dno and gid for log");
		
		// opertype, dno and dgid go in as bare numbers, while the three text values sit in single
		// quotes.
		String values = log.opertype + ",'" + escape(log.operdesc) + "','" + escape(log.operuser) + "'," + log.dno + "," + log.dgid + ",'" + log.querytime + "'" ;
		String strSql = "insert into " + this.tablename + "(opertype,operdesc,operuser,dno,dgid,querytime)"
				+ " values (" + values + ")";
		this.objDb.executeSqlNoQuery(strSql);
	}
	@Override
	public DataTable getLog(String outFields, LogQueryFilter filter) throws EcityException {
		
		DataTable dt = null;
		if (outFields == null || outFields.isEmpty())
			outFields = "*";
		if (!isFieldList(outFields))
			throw new EcityException("invalid outFields: " + outFields);
		
	    String where = "1=1";
	    // A zero or negative dno, dgid or opertype, or an empty loginname, adds no condition;
	    // "1=1" lets each added condition begin with "and".
	    if (filter.dno > 0)
	    	where += " and dno=" + filter.dno;
	    if (filter.dgid > 0)
	    	where += " and dgid=" + filter.dgid;
	    if (filter.loginname != null && !filter.loginname.isEmpty())
	    	where += " and operuser='" + escape(filter.loginname) + "'";
	    if (filter.opertype > 0)
	    	where += " and opertype=" + filter.opertype;
	    // Both time bounds are exclusive and use the same yyyyMMddHHmmss form that append writes
	    // into querytime.
	    if (filter.starttime != null )
	    	where += " and querytime>" + new SimpleDateFormat("yyyyMMddHHmmss").format(filter.starttime);
	    if (filter.endtime != null )
	    	where += " and querytime<" + new SimpleDateFormat("yyyyMMddHHmmss").format(filter.endtime);
	    
	    String strSql = "select "+outFields+" from " + this.tablename + " where "+where;
		// A pageno above zero runs the paged query with pagesize; the default 0 returns every
		// matching row.
		if (filter.pageno > 0)
			dt = objDb.executeSqlForPage(strSql, filter.pageno, filter.pagesize);
		else
			dt = objDb.executeSql(strSql);
		
		return dt;
	}


}
