// Stand-in for the author's unpublished data-access library (com.data.access): a small JDBC implementation on MariaDB.
package com.data.access.transaction;

import java.sql.Connection;
import java.sql.SQLException;

import com.data.access.core.ConnectionFactory;

/** One transaction per thread; DAO calls made between begin and commit/rollback use its connection. */
public class TransactionManager {
	private static final ThreadLocal<Connection> current = new ThreadLocal<>();

	/** The thread's transaction connection, or null outside a transaction. */
	public static Connection currentConnection() {
		return current.get();
	}

	public static void beginTransaction() throws SQLException {
		Connection c = ConnectionFactory.getConnection();
		c.setAutoCommit(false);
		current.set(c);
	}

	public static void commit() throws SQLException {
		try (Connection c = current.get()) {
			current.remove();
			c.commit();
		}
	}

	public static void rollback() throws SQLException {
		try (Connection c = current.get()) {
			current.remove();
			c.rollback();
		}
	}
}
