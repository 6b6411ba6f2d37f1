/*
 * Runs report SQL over plain JDBC and returns the rows as a DataTable of DataMap. The connection
 * settings are read once from the classpath file into a static Properties object shared by every
 * instance. Each instance picks its keys by a prefix, so subclasses such as
 * DefaultDataSourceLoader2 reach another database. Every call opens and closes its own connection.
 */
package com.web.report;

import com.tsc9526.monalisa.core.query.datatable.DataMap;
import com.tsc9526.monalisa.core.query.datatable.DataTable;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

import org.springframework.stereotype.Service;

/**
 * 默认数据源加载器：在JDBC上执行报表SQL，参数按顺序绑定；
 * 连接配置取自classpath下的report-datasource.properties（default.url/user/password）
 */
@Service("defaultDataSourceLoader")
public class DefaultDataSourceLoader implements IDataSourceLoader {
	/**
	 * Loaded during class initialisation. A read error becomes an UncheckedIOException, so the
	 * class fails to load.
	 */
	private static final Properties settings = loadSettings();

	private final String prefix;

	public DefaultDataSourceLoader() {
		this("default");
	}

	/**
	 * @param prefix 配置键前缀
	 */
	protected DefaultDataSourceLoader(String prefix) {
		// The prefix "logistics" makes the keys logistics.url, logistics.user and
		// logistics.password.
		this.prefix = prefix;
	}

	/**
	 * 执行SQL，每行一个DataMap，键为列标签
	 */
	@Override
	public DataTable<DataMap> getDataSourceResult(String sql, List<Object> params) {
		DataTable<DataMap> table = new DataTable<DataMap>();
		try (Connection conn = DriverManager.getConnection(settings.getProperty(prefix + ".url"),
				settings.getProperty(prefix + ".user"), settings.getProperty(prefix + ".password"));
				PreparedStatement ps = conn.prepareStatement(sql)) {
			// Parameters bind by position: params.get(0) fills the first ?, since JDBC indexes
			// from 1.
			for (int i = 0; i < params.size(); i++) {
				ps.setObject(i + 1, params.get(i));
			}
			try (ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData meta = rs.getMetaData();
				String[] labels = new String[meta.getColumnCount()];
				for (int i = 0; i < labels.length; i++) {
					// getColumnLabel gives SQL aliases where present, so "select name as n" yields
					// the key n.
					labels[i] = meta.getColumnLabel(i + 1);
				}
				table.setHeaders(labels);
				while (rs.next()) {
					DataMap row = new DataMap();
					for (int i = 0; i < labels.length; i++) {
						row.put(labels[i], rs.getObject(i + 1));
					}
					table.add(row);
				}
			}
		} catch (SQLException e) {
			// SQL failures leave as an unchecked RuntimeException wrapping the SQLException, and
			// the connection is still closed.
			throw new RuntimeException(e);
		}
		return table;
	}

	private static Properties loadSettings() {
		Properties props = new Properties();
		try (InputStream in = DefaultDataSourceLoader.class.getResourceAsStream("/report-datasource.properties")) {
			props.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return props;
	}

}
