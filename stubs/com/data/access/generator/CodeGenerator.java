// Stand-in for the author's unpublished data-access library (com.data.access): a small JDBC implementation on MariaDB.
package com.data.access.generator;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import com.data.access.core.ConnectionFactory;
import com.data.access.domain.Table;

/** Runs generators over the tables of the current database (ConnectionFactory must be initialised). */
public class CodeGenerator {
	private static Set<String> ignoreTables = new HashSet<>();

	/** True when the table is listed in the comma-separated property ignoreTables of the current run. */
	public static boolean isIgnore(Table table) {
		return ignoreTables.contains(table.getTableName());
	}

	public static void generate(Properties props, IGenerator... generators) {
		Set<String> ignore = new HashSet<>();
		for (String name : props.getProperty("ignoreTables", "").split(",")) {
			if (!name.trim().isEmpty()) ignore.add(name.trim());
		}
		ignoreTables = ignore;
		List<Table> tables = new ArrayList<>();
		try (Connection c = ConnectionFactory.getConnection();
				ResultSet rs = c.getMetaData().getTables(c.getCatalog(), null, "%", new String[] { "TABLE" })) {
			while (rs.next()) {
				tables.add(new Table(rs.getString("TABLE_NAME")));
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		for (IGenerator g : generators) {
			g.init(props);
			if (!g.validateConifg()) continue;
			try {
				g.execute(tables);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}
}
