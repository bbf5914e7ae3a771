/*
 * Tests the water net's edit log on a freshly loaded sample. Entries written with append come back
 * through getLog, filtered by dno and login name. Entries with a zero dno or a zero dgid are
 * refused and leave no row behind.
 */
package com.zenbetia.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zenbetia.TestDb;
import com.zenbetia.datasource.WorkspacePostgres;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.define.structs.LOG_INFO;
import com.zenbetia.define.structs.USER_INFO;
import com.zenbetia.exception.EcityException;

import org.junit.Before;
import org.junit.Test;

/**
 * 网的编辑日志(water_log)
 */
public class LogManagerTest {
	private WorkspacePostgres ws;

	@Before
	public void setUp() throws Exception {
		TestDb.loadSample();
		ws = TestDb.workspace();
	}

	/**
	 * Every entry has opertype 2 and a description containing apostrophes, so reading the entry
	 * back also checks that the quotes survive.
	 */
	private static LOG_INFO log(int dno, long dgid) {
		LOG_INFO log = new LOG_INFO();
		log.opertype = 2;
		log.operdesc = "改'编号'";
		log.dno = dno;
		log.dgid = dgid;
		return log;
	}

	@Test
	public void appendedEntryIsReturnedByGetLog() throws Exception {
		USER_INFO user = new USER_INFO();
		user.loginname = "zhang";
		// The workspace user is set before appending, and getLog's operuser column returns that
		// login name.
		ws.setUser(user);
		ILogManager logs = ws.getLogManager("water");
		logs.append(log(1, 2));
		logs.append(log(5, 3));
		LogQueryFilter filter = new LogQueryFilter();
		filter.dno = 5;
		filter.loginname = "zhang";
		// Columns come back in the order listed; the filter on dno 5 leaves only the second entry.
		DataTable dt = logs.getLog("opertype,operdesc,operuser,dno,dgid", filter);
		assertEquals(1, dt.getRows().size());
		assertEquals("2,改'编号',zhang,5,3", dt.getRows().get(0).getString(0) + "," + dt.getRows().get(0).getString(1) + ","
				+ dt.getRows().get(0).getString(2) + "," + dt.getRows().get(0).getInt(3) + "," + dt.getRows().get(0).getLong(4));
	}

	@Test
	public void entryWithoutDnoOrDgidIsRefused() throws Exception {
		ILogManager logs = ws.getLogManager("water");
		for (LOG_INFO log : new LOG_INFO[] { log(0, 2), log(1, 0) }) {
			try {
				logs.append(log);
				fail();
			} catch (EcityException e) {
				assertEquals("please input dno and gid for log", e.getMessage());
			}
		}
		// The count is still zero after the two refused appends, so neither entry reached the
		// table.
		assertEquals(0, ws.getDb().executeSql("select count(*) from water_log").getRows().get(0).getInt(0));
	}
}
