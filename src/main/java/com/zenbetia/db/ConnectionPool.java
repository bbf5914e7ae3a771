/*
 * Lends JDBC connections from a list guarded by this object's monitor. createPool must run first;
 * it loads the driver and opens initialConnections connections. getConnection then marks an idle
 * connection busy, growing the list by incrementalConnections up to maxConnections.
 * returnConnection clears the flag and wakes waiting callers. Each getConnection pass first closes
 * connections idle longer than maxFreetime seconds, as long as more than initialConnections
 * remain.
 */
package com.zenbetia.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/// <summary>
/// 数据库连接池
/// </summary>
public class ConnectionPool {

	private static final long WAIT_TIME = 10000; // 连接用尽时最长等待时间(毫秒)

	private String jdbcDriver; // 数据库驱动
	private String dbUrl; // 数据库连接url
	private String dbUser; // 用户名
	private String dbPsw; // 密码

	public int initialConnections = 1; // 初始连接数(最少驻留连接数)
	public int incrementalConnections = 5; // 连接不够时每次增加的连接数
	/**
	 * Zero or less removes the cap in both createConnections and getConnection.
	 */
	public int maxConnections = 10; // 最大连接数
	public int maxFreetime = 300; // 空闲连接最长保留时间(秒),超过则关闭

	/**
	 * Null until createPool runs; while it is null, getConnection throws and returnConnection
	 * returns early.
	 */
	private List<PooledConnection> connections = null; // 池中的连接

	public ConnectionPool(String jdbcDriver, String dbUrl, String user, String psw) {
		this.jdbcDriver = jdbcDriver;
		this.dbUrl = dbUrl;
		this.dbUser = user;
		this.dbPsw = psw;
	}

	/// <summary>
	/// 创建连接池:加载驱动并打开初始连接
	/// </summary>
	public synchronized void createPool() throws ClassNotFoundException, SQLException {
		if (connections != null) {
			return;
		}
		Class.forName(jdbcDriver);
		connections = new ArrayList<PooledConnection>();
		createConnections(initialConnections);
	}

	private void createConnections(int num) throws SQLException {
		for (int i = 0; i < num; i++) {
			// Checked before each open, so asking for 5 when 8 of 10 are already open adds only 2.
			if (maxConnections > 0 && connections.size() >= maxConnections) {
				break;
			}
			connections.add(new PooledConnection(DriverManager.getConnection(dbUrl, dbUser, dbPsw)));
		}
	}

	/// <summary>
	/// 得到一个空闲连接,没有则增加连接,已达最大连接数时等待其他连接归还
	/// </summary>
	public synchronized Connection getConnection() {
		if (connections == null) {
			throw new RuntimeException("连接池未创建");
		}
		// Fixed once per call, so repeated wake-ups that find nothing free do not extend the total
		// wait.
		long deadline = System.currentTimeMillis() + WAIT_TIME;
		try {
			while (true) {
				closeFreeConnections();
				Connection conn = findFreeConnection();
				if (conn != null) {
					return conn;
				}
				if (maxConnections <= 0 || connections.size() < maxConnections) {
					// Grows by at least one even if incrementalConnections is zero or negative,
					// then loops to claim one of the new idle connections.
					createConnections(Math.max(1, incrementalConnections));
					continue;
				}
				long time = deadline - System.currentTimeMillis();
				if (time <= 0) {
					throw new RuntimeException("数据库连接已用尽(最大连接数" + maxConnections + ")");
				}
				// wait releases the monitor so returnConnection can run; its notifyAll or the
				// timeout restarts the loop.
				wait(time);
			}
		} catch (SQLException e) {
			throw new RuntimeException("获取数据库连接失败:" + e.getMessage(), e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new RuntimeException("等待数据库连接被中断", e);
		}
	}

	// 找一个空闲连接并标记为忙,已关闭的连接换成新连接
	private Connection findFreeConnection() throws SQLException {
		for (PooledConnection pConn : connections) {
			if (!pConn.busy) {
				if (pConn.conn.isClosed()) {
					pConn.conn = DriverManager.getConnection(dbUrl, dbUser, dbPsw);
				}
				pConn.busy = true;
				return pConn.conn;
			}
		}
		return null;
	}

	// 关闭空闲超过maxFreetime的连接,保留initialConnections个
	private void closeFreeConnections() {
		long now = System.currentTimeMillis();
		Iterator<PooledConnection> it = connections.iterator();
		// Only idle connections are dropped, and the list never shrinks below initialConnections:
		// with 6 stale idle connections and a minimum of 1, 5 are closed.
		while (it.hasNext() && connections.size() > initialConnections) {
			PooledConnection pConn = it.next();
			if (!pConn.busy && now - pConn.lastTime > maxFreetime * 1000L) {
				closeConnection(pConn.conn);
				it.remove();
			}
		}
	}

	/// <summary>
	/// 归还连接,恢复自动提交
	/// </summary>
	public synchronized void returnConnection(Connection conn) {
		if (conn == null || connections == null) {
			return;
		}
		for (PooledConnection pConn : connections) {
			// Matched by identity; a connection that is not in the list is ignored.
			if (pConn.conn == conn) {
				if (!pConn.busy) {
					return; // 已归还过
				}
				try {
					// Rolling back and restoring auto-commit keeps the next borrower from
					// inheriting an open transaction.
					if (!conn.isClosed() && !conn.getAutoCommit()) {
						conn.rollback(); // 未提交的事务不保留
						conn.setAutoCommit(true);
					}
				} catch (SQLException e) {
					closeConnection(conn); // 下次取用时会换成新连接
				}
				pConn.busy = false;
				pConn.lastTime = System.currentTimeMillis();
				notifyAll();
				return;
			}
		}
	}

	private void closeConnection(Connection conn) {
		try {
			conn.close();
		} catch (SQLException e) {
		}
	}

	// 池中的连接
	private static class PooledConnection {
		Connection conn;
		boolean busy = false;
		long lastTime = System.currentTimeMillis(); // 最后一次归还的时间

		PooledConnection(Connection conn) {
			this.conn = conn;
		}
	}
}
