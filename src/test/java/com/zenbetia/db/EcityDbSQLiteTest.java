/*
 * Runs the same database-layer checks on a SQLite file under target/, then checks that database
 * objects created at once for one file all end up sharing a single connection pool. The SQLite
 * table has no timestamp column, so the date checks of the PostgreSQL test are absent here.
 */
package com.zenbetia.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zenbetia.datatable.DataColumnCollection;
import com.zenbetia.datatable.DataRow;
import com.zenbetia.datatable.DataTable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

public class EcityDbSQLiteTest {

	/** The database layer on a SQLite file under target/, through the factory (it builds "jdbc:sqlite:/" + url). */
	@Test
	public void databaseAccess() throws Exception {
		File file = new File("target/hdb-sqlite.db").getAbsoluteFile();
		// User and password are null for SQLite; the isFile check after the create statement
		// confirms the file exists by then.
		IECityDb db = EcityDbFactory.createDb("sqlite", file.getPath(), null, null, 1, 5);
		assertTrue(db instanceof EcityDbSQLite);
		db.executeSqlNoQuery("drop table if exists hdb_pipe");
		// In SQLite an integer primary key is the rowid, so the two inserted rows get gid 1 and 2
		// without a value.
		db.executeSqlNoQuery("create table hdb_pipe(gid integer primary key, name varchar(20), diam int,"
				+ " len double, cost numeric(10,2), pic blob)");
		assertTrue(file.isFile());
		assertEquals(2, db.executeSqlNoQuery("insert into hdb_pipe(name, diam, len, cost, pic) values"
				+ " ('p1', 100, 12.5, 3.25, x'0102'), ('p2', 200, 7, null, null)"));

		DataTable dt = db.executeSql("select * from hdb_pipe order by gid");
		assertEquals(2, dt.getRows().size());
		DataRow r = dt.getRows().get(0);
		assertEquals(1, r.getInt("GID"));
		assertEquals("p1", r.getString("Name"));
		assertEquals(Integer.valueOf(100), r.getObject("diam"));
		assertEquals(12.5, r.getDouble("len"), 0);
		// cost is read with getDouble, not as a BigDecimal, since SQLite keeps 3.25 in a numeric
		// column as a floating value.
		assertEquals(3.25, r.getDouble("cost"), 0);
		assertArrayEquals(new byte[] { 1, 2 }, r.getBytes("pic"));
		r = dt.getRows().get(1);
		assertNull(r.getObject("cost"));
		assertNull(r.getBytes("pic"));
		assertEquals(4, dt.getColumns().get("diam").getDataType());
		assertEquals(12, dt.getColumns().get("pic").getDataType());

		// With page 2 of size 1 the ordered query yields only p2.
		dt = db.executeSqlForPage("select name from hdb_pipe order by gid", 2, 1);
		assertEquals(1, dt.getRows().size());
		assertEquals("p2", dt.getRows().get(0).getString(0));
		assertEquals(Long.valueOf(1), db.executeSqlForTotal("hdb_pipe", "diam > 150"));

		dt = db.executePreparedSql("select gid from hdb_pipe where diam = ? and name = ?",
				new String[] { "int", "string" }, new Object[] { 200, "p2" });
		assertEquals(1, dt.getRows().size());
		assertEquals(2, dt.getRows().get(0).getInt(0));
		assertEquals(1, db.executePreparedSqlNoQuery("update hdb_pipe set len = ? where gid = ?",
				new String[] { "double", "int" }, new Object[] { 9.5, 2 }));
		assertEquals(9.5, db.executeSql("select len from hdb_pipe where gid = 2").getRows().get(0).getDouble(0), 0);

		// The uncommitted p3 is counted inside the transaction and is gone after rollback.
		db.beginTransaction();
		db.executeSqlNoQuery("insert into hdb_pipe(name) values ('p3')");
		assertEquals(Long.valueOf(1), db.executeSqlForTotal("hdb_pipe", "name = 'p3'"));
		db.rollbackTransaction();
		assertEquals(Long.valueOf(0), db.executeSqlForTotal("hdb_pipe", "name = 'p3'"));
		db.beginTransaction();
		db.executeSqlNoQuery("insert into hdb_pipe(name) values ('p4')");
		db.commitTransaction();
		// As the pool-sharing test below shows, an object for the same path shares db's pool; it
		// still must see the committed p4.
		IECityDb other = EcityDbFactory.createDb("sqlite", file.getPath(), null, null, 1, 5);
		assertEquals(Long.valueOf(1), other.executeSqlForTotal("hdb_pipe", "name = 'p4'"));

		assertTrue(db.getTables().contains("hdb_pipe"));
		DataColumnCollection cols = db.getColumns("hdb_pipe");
		// Six columns, one fewer than the PostgreSQL table, since there is no laydate.
		assertEquals(6, cols.size());
		assertEquals("gid", cols.get(0).getColumnName());
		assertEquals(4, cols.get("diam").getDataType());
		assertEquals(12, cols.get("pic").getDataType());
		assertEquals("gid", db.getKeyColumn("hdb_pipe"));
	}

	/** Threads creating a database object for the same connection at once share one pool. */
	@Test
	public void concurrentCreateSharesPool() throws Exception {
		String path = new File("target/hdb-pool.db").getAbsolutePath();
		int n = 8;
		// The barrier releases all eight threads together so their createDb calls overlap as much
		// as possible.
		CyclicBarrier start = new CyclicBarrier(n);
		ExecutorService threads = Executors.newFixedThreadPool(n);
		List<Future<IECityDb>> dbs = new ArrayList<Future<IECityDb>>();
		for (int i = 0; i < n; i++) {
			dbs.add(threads.submit((Callable<IECityDb>) () -> {
				start.await();
				return EcityDbFactory.createDb("sqlite", path, null, null, 1, 5);
			}));
		}
		// m_pool is read directly from EcityDbBase, which works from this package; every result
		// must hold the very same pool object as the first.
		ConnectionPool pool = ((EcityDbBase) dbs.get(0).get()).m_pool;
		for (Future<IECityDb> db : dbs) {
			assertSame(pool, ((EcityDbBase) db.get()).m_pool);
		}
		// Each get above has already waited for its task, so shutting down here cuts no work
		// short.
		threads.shutdown();
	}
}
