/*
 * Integration tests of the database layer on PostgreSQL, using the database named by the TestDb
 * settings. One test takes a scratch table hdb_pipe through plain, paged, counted and prepared
 * queries, transactions and schema lookups. Others check reading a bytea value into a byte array
 * and refusing an unsupported database type. hdb_pipe is left behind and dropped at the start of
 * the next run.
 */
package com.zenbetia.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenbetia.TestDb;
import com.zenbetia.datatable.DataColumnCollection;
import com.zenbetia.datatable.DataRow;
import com.zenbetia.datatable.DataTable;
import com.zenbetia.exception.EcityException;

import java.math.BigDecimal;
import java.sql.Timestamp;

import org.junit.Test;

public class EcityDbPostgresTest {

	/** The database layer on PostgreSQL, through the factory, on a table of its own. */
	@Test
	public void databaseAccess() throws Exception {
		IECityDb db = EcityDbFactory.createDb("postgresql", TestDb.url(), TestDb.user(), TestDb.password(), 1, 5);
		// Dropping first gives each run an empty table with gid restarting at 1, which the gid
		// asserts below rely on.
		db.executeSqlNoQuery("drop table if exists hdb_pipe");
		db.executeSqlNoQuery("create table hdb_pipe(gid serial primary key, name varchar(20), diam int,"
				+ " len double precision, cost numeric(10,2), laydate timestamp, pic bytea)");
		// The Java string '\\x0102' reaches PostgreSQL as the hex bytea literal for the two bytes
		// 1 and 2.
		assertEquals(2, db.executeSqlNoQuery("insert into hdb_pipe(name, diam, len, cost, laydate, pic) values"
				+ " ('p1', 100, 12.5, 3.25, '2020-05-01 08:30:00', '\\x0102'), ('p2', 200, 7, null, null, null)"));

		// typed values, columns looked up in any case
		DataTable dt = db.executeSql("select * from hdb_pipe order by gid");
		assertEquals(2, dt.getRows().size());
		DataRow r = dt.getRows().get(0);
		assertEquals(1, r.getInt("GID"));
		assertEquals("p1", r.getString("Name"));
		assertEquals(Integer.valueOf(100), r.getObject("diam"));
		assertEquals(12.5, r.getDouble("len"), 0);
		assertEquals(new BigDecimal("3.25"), r.getObject("cost"));
		assertEquals(Timestamp.valueOf("2020-05-01 08:30:00"), r.getDate("laydate"));
		assertArrayEquals(new byte[] { 1, 2 }, r.getBytes("pic"));
		r = dt.getRows().get(1);
		assertNull(r.getObject("cost"));
		// A NULL numeric reads as null through getObject but as 0 through getDouble.
		assertEquals(0, r.getDouble("cost"), 0);
		assertNull(r.getBytes("pic"));
		// The type codes are the ones this layer reports for the int, timestamp and bytea columns.
		assertEquals(4, dt.getColumns().get("diam").getDataType());
		assertEquals(10, dt.getColumns().get("laydate").getDataType());
		assertEquals(12, dt.getColumns().get("pic").getDataType());

		// With page 2 of size 1 the ordered query yields only p2.
		dt = db.executeSqlForPage("select name from hdb_pipe order by gid", 2, 1);
		assertEquals(1, dt.getRows().size());
		assertEquals("p2", dt.getRows().get(0).getString(0));
		// Counts the rows of the table that match the where clause, here only p2 with diam 200.
		assertEquals(Long.valueOf(1), db.executeSqlForTotal("hdb_pipe", "diam > 150"));

		// Parameter types are given by name, one per placeholder in order.
		dt = db.executePreparedSql("select gid from hdb_pipe where diam = ? and name = ?",
				new String[] { "int", "string" }, new Object[] { 200, "p2" });
		assertEquals(1, dt.getRows().size());
		assertEquals(2, dt.getRows().get(0).getInt(0));
		assertEquals(1, db.executePreparedSqlNoQuery("update hdb_pipe set len = ? where gid = ?",
				new String[] { "double", "int" }, new Object[] { 9.5, 2 }));
		assertEquals(9.5, db.executeSql("select len from hdb_pipe where gid = 2").getRows().get(0).getDouble(0), 0);

		// a transaction sees its own row; rolled back the row is gone, committed it stays
		db.beginTransaction();
		db.executeSqlNoQuery("insert into hdb_pipe(name) values ('p3')");
		// The uncommitted p3 is counted, so the count must run on the transaction's own
		// connection.
		assertEquals(Long.valueOf(1), db.executeSqlForTotal("hdb_pipe", "name = 'p3'"));
		db.rollbackTransaction();
		assertEquals(Long.valueOf(0), db.executeSqlForTotal("hdb_pipe", "name = 'p3'"));
		db.beginTransaction();
		db.executeSqlNoQuery("insert into hdb_pipe(name) values ('p4')");
		db.commitTransaction();
		// A separate database object sees p4, showing the commit reached the database.
		IECityDb other = EcityDbFactory.createDb("postgresql", TestDb.url(), TestDb.user(), TestDb.password(), 1, 5);
		assertEquals(Long.valueOf(1), other.executeSqlForTotal("hdb_pipe", "name = 'p4'"));

		assertTrue(db.getTables().contains("hdb_pipe"));
		DataColumnCollection cols = db.getColumns("hdb_pipe");
		// Seven columns as created; cost reports its numeric(10,2) as precision 10 and scale 2,
		// and the serial gid is found as the key column.
		assertEquals(7, cols.size());
		assertEquals("gid", cols.get(0).getColumnName());
		assertEquals(6, cols.get("cost").getDataType());
		assertEquals(10, cols.get("cost").getPrecision());
		assertEquals(2, cols.get("cost").getScale());
		assertEquals("gid", db.getKeyColumn("hdb_pipe"));
	}

	/** A picture is read from its binary column; a NULL column gives no picture. */
	@Test
	public void pictureOfNullColumn() throws Exception {
		IECityDb db = TestDb.db();
		// The named bytea column comes back as a byte array, and a NULL value gives null.
		assertArrayEquals(new byte[] { 1, 2 }, db.executeSqlPic("select '\\x0102'::bytea pic", "pic"));
		assertNull(db.executeSqlPic("select null::bytea pic", "pic"));
	}

	/** An unknown database type is refused. */
	@Test
	public void unknownDbType() throws Exception {
		try {
			EcityDbFactory.createDb("mysql", "nohost:1:none", TestDb.user(), TestDb.password(), 1, 5);
			throw new AssertionError("no exception");
		} catch (EcityException e) {
			// The exact message is asserted, so changing the factory's error text breaks this
			// test.
			assertEquals("数据库类型:(mysql)设置有误!", e.getMessage());
		}
	}
}
