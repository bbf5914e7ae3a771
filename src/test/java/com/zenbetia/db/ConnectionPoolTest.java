/*
 * Exercises ConnectionPool against the test PostgreSQL database: with at most two connections, a
 * third request made in another thread blocks until one is returned, and since the returned
 * connection was closed, the waiting caller receives a different, open connection.
 */
package com.zenbetia.db;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import com.zenbetia.TestDb;

import java.sql.Connection;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ConnectionPoolTest {

	/** The pool grows only up to maxConnections, then waits for a returned one; a closed one is replaced. */
	@Test
	public void growsToMaxAndReplacesClosed() throws Exception {
		String[] parts = TestDb.url().split(":");
		ConnectionPool pool = new ConnectionPool("org.postgresql.Driver",
				"jdbc:postgresql://" + parts[0] + ":" + parts[1] + "/" + parts[2], TestDb.user(), TestDb.password());
		pool.initialConnections = 1;
		pool.maxConnections = 2;
		pool.createPool();
		Connection a = pool.getConnection();
		Connection b = pool.getConnection();
		assertNotSame(a, b);
		FutureTask<Connection> third = new FutureTask<Connection>(pool::getConnection);
		new Thread(third).start();
		// Still not done after 300 ms shows the third request waits instead of opening a third
		// connection.
		Thread.sleep(300);
		assertFalse(third.isDone());
		a.close();
		pool.returnConnection(a);
		Connection c = third.get(5, TimeUnit.SECONDS);
		assertNotSame(a, c);
		assertNotSame(b, c);
		assertFalse(c.isClosed());
		for (Connection conn : new Connection[] { b, c }) {
			conn.close();
		}
	}
}
