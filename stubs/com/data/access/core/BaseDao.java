// Stand-in for the author's unpublished data-access library (com.data.access): a small JDBC implementation on MariaDB.
package com.data.access.core;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.data.access.domain.DataPage;
import com.data.access.inter.IDataField;
import com.data.access.inter.IDataObject;
import com.data.access.inter.IExpression;
import com.data.access.statement.SelectStatement;
import com.data.access.statement.SqlStatement;
import com.data.access.transaction.TransactionManager;

/**
 * Data access for one entity class. Each call runs on the thread's TransactionManager connection when there is one,
 * otherwise on its own connection that it closes. SQLExceptions are rethrown unchecked.
 */
public class BaseDao {
	private final IDataObject dataObject;

	public BaseDao(IDataObject dataObject) {
		this.dataObject = dataObject;
	}

	public IDataObject getDataObject() {
		return dataObject;
	}

	/** INSERT of the non-null values of an entity or of a fieldName map; an auto-increment key is written back into an entity. */
	@SuppressWarnings("unchecked")
	public int insertSelective(Object entityOrMap) {
		if (entityOrMap instanceof Map) return insert((Map<String, Object>) entityOrMap, null);
		return insert(toMap(entityOrMap), entityOrMap);
	}

	/** UPDATE of the entity's non-null values WHERE pk = its key. */
	public int updateSelectiveById(Object entity) {
		return updateSelective(toMap(entity), new IDataField[0]);
	}

	/** UPDATE of the map's non-null values, plus col = NULL for nullFields, WHERE pk = map's key. */
	public int updateSelective(Map<String, Object> values, IDataField[] nullFields) {
		IDataField pk = dataObject.primaryField();
		StringBuilder sb = new StringBuilder();
		List<Object> params = new ArrayList<>();
		for (IDataField f : dataObject.dataFields()) {
			Object v = values.get(f.fieldName());
			if (f == pk || v == null) continue;
			sb.append(sb.length() == 0 ? "`" : ", `").append(f.columName()).append("` = ?");
			params.add(v);
		}
		for (IDataField f : nullFields) {
			if (f.fieldName().equals(pk.fieldName()) || values.get(f.fieldName()) != null) continue;
			sb.append(sb.length() == 0 ? "`" : ", `").append(f.columName()).append("` = NULL");
		}
		if (sb.length() == 0) return 0;
		params.add(values.get(pk.fieldName()));
		return executeUpdate("UPDATE `" + dataObject.tableName() + "` SET " + sb + " WHERE `" + pk.columName() + "` = ?", params);
	}

	int updateEntity(Object entity, IDataField[] nullFields) {
		return updateSelective(toMap(entity), nullFields);
	}

	public int deleteById(Object id) {
		return delete(dataObject.primaryField().eqValue(id));
	}

	public int deleteByIds(List<Object> ids) {
		return delete(dataObject.primaryField().inValue(ids));
	}

	/** Runs an UPDATE built by UpdateStatement; returns the affected row count. */
	public int update(SqlStatement statement) {
		List<Object> params = new ArrayList<>();
		return executeUpdate(statement.toSql(params), params);
	}

	/** The entity with this key, or null. */
	public Object selectById(Object id) {
		SqlStatement s = dataObject.getBaseSelect();
		s.appendFilter(dataObject.primaryField().eqValue(id));
		List<Object> list = selectList(s);
		return list.isEmpty() ? null : list.get(0);
	}

	/** The rows as entities (values converted to the field types). */
	public List<Object> selectList(SqlStatement statement) {
		IDataField[] fields = statement.getFields();
		List<Object> list = new ArrayList<>();
		try {
			for (Object[] row : query(statement)) {
				Object entity = dataObject.getMetaObjectClass().getDeclaredConstructor().newInstance();
				for (int i = 0; i < fields.length; i++) {
					fields[i].setMetaObjectValue(entity, row[i]);
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return list;
	}

	/** The rows as mutable maps keyed by fieldName (the alias for aliased fields), holding the JDBC values. */
	public List<Map<String, Object>> selectMaps(SqlStatement statement) {
		return toMaps(statement.getFields(), query(statement));
	}

	/** Same as selectMaps(statement); the two extra arguments are not used. */
	public List<Map<String, Object>> selectMaps(SqlStatement statement, Object paramValues, Object options) {
		return selectMaps(statement);
	}

	public List<Map<String, Object>> selectMapListByIds(List<Object> ids, IDataField... fields) {
		return selectMapList(dataObject.primaryField().inValue(ids), fields);
	}

	public List<Map<String, Object>> selectMapList(IExpression where, IDataField... fields) {
		return selectMaps(StatementFactory.select(dataObject, where, fields).build());
	}

	/**
	 * One page (pageIndex from 1) of map rows of fields; where and order may be null; pageSize <= 0 gives all rows.
	 * The two Object arguments are not used.
	 */
	public DataPage<?> getDataPage(IExpression where, OrderDataField order, int pageIndex, int pageSize, Object groupBy, Object having, IDataField[] fields) {
		SqlStatement s = new SelectStatement(dataObject).where(where).select(fields).orderBy(order).build();
		if (pageSize <= 0) {
			List<Map<String, Object>> rows = selectMaps(s);
			return new DataPage<>(rows, pageIndex, pageSize, rows.size());
		}
		SqlStatement count = new SqlStatement("SELECT COUNT(*) FROM `" + dataObject.tableName() + "`", null);
		count.appendFilter(where);
		long total = ((Number) query(count).get(0)[0]).longValue();
		List<Object> params = new ArrayList<>();
		String sql = s.toSql(params) + " LIMIT ? OFFSET ?";
		params.add(pageSize);
		params.add((long) Math.max(pageIndex - 1, 0) * pageSize);
		return new DataPage<>(toMaps(fields, query(sql, params, fields.length)), pageIndex, pageSize, total);
	}

	/** INSERT of all columns (but an auto-increment key) for each entity, as one JDBC batch; one count per entity.
	 *  A generated auto-increment key is written back into each entity. */
	public int[] batchInsert(List<Object> entities) {
		List<IDataField> cols = new ArrayList<>();
		for (IDataField f : dataObject.dataFields()) {
			if (!f.isAutoIncrement()) cols.add(f);
		}
		IDataField pk = dataObject.primaryField();
		String sql = insertSql(cols);
		return run(c -> {
			try (PreparedStatement ps = pk.isAutoIncrement() ? c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS) : c.prepareStatement(sql)) {
				for (Object entity : entities) {
					for (int i = 0; i < cols.size(); i++) {
						ps.setObject(i + 1, jdbcValue(cols.get(i).getMetaObjectValue(entity)));
					}
					ps.addBatch();
				}
				int[] counts = ps.executeBatch();
				if (pk.isAutoIncrement()) {
					try (ResultSet rs = ps.getGeneratedKeys()) {
						for (int i = 0; i < entities.size() && rs.next(); i++) pk.setMetaObjectValue(entities.get(i), rs.getObject(1));
					}
				}
				return counts;
			}
		});
	}

	private static List<Map<String, Object>> toMaps(IDataField[] fields, List<Object[]> rows) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Object[] row : rows) {
			Map<String, Object> map = new LinkedHashMap<>();
			for (int i = 0; i < fields.length; i++) {
				map.put(fields[i].fieldName(), row[i]);
			}
			list.add(map);
		}
		return list;
	}

	/** fieldName -> value of the entity's non-null properties. */
	Map<String, Object> toMap(Object entity) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (IDataField f : dataObject.dataFields()) {
			Object v = f.getMetaObjectValue(entity);
			if (v != null) map.put(f.fieldName(), v);
		}
		return map;
	}

	private int insert(Map<String, Object> values, Object entity) {
		List<IDataField> cols = new ArrayList<>();
		List<Object> params = new ArrayList<>();
		for (IDataField f : dataObject.dataFields()) {
			Object v = values.get(f.fieldName());
			if (v == null) continue;
			cols.add(f);
			params.add(v);
		}
		IDataField pk = dataObject.primaryField();
		boolean returnKey = entity != null && pk.isAutoIncrement() && values.get(pk.fieldName()) == null;
		String sql = insertSql(cols);
		return run(c -> {
			try (PreparedStatement ps = returnKey ? c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS) : c.prepareStatement(sql)) {
				bind(ps, params);
				int n = ps.executeUpdate();
				if (returnKey) {
					try (ResultSet rs = ps.getGeneratedKeys()) {
						if (rs.next()) pk.setMetaObjectValue(entity, rs.getObject(1));
					}
				}
				return n;
			}
		});
	}

	private String insertSql(List<IDataField> cols) {
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		for (IDataField f : cols) {
			names.append(names.length() == 0 ? "`" : ", `").append(f.columName()).append('`');
			marks.append(marks.length() == 0 ? "?" : ", ?");
		}
		return "INSERT INTO `" + dataObject.tableName() + "` (" + names + ") VALUES (" + marks + ")";
	}

	private int delete(IExpression where) {
		SqlStatement s = new SqlStatement("DELETE FROM `" + dataObject.tableName() + "`", null);
		s.appendFilter(where);
		return update(s);
	}

	private int executeUpdate(String sql, List<Object> params) {
		return run(c -> {
			try (PreparedStatement ps = c.prepareStatement(sql)) {
				bind(ps, params);
				return ps.executeUpdate();
			}
		});
	}

	private List<Object[]> query(SqlStatement statement) {
		List<Object> params = new ArrayList<>();
		String sql = statement.toSql(params);
		return query(sql, params, statement.getFields() == null ? 1 : statement.getFields().length);
	}

	private List<Object[]> query(String sql, List<Object> params, int columns) {
		return run(c -> {
			try (PreparedStatement ps = c.prepareStatement(sql)) {
				bind(ps, params);
				List<Object[]> rows = new ArrayList<>();
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						Object[] row = new Object[columns];
						for (int i = 0; i < columns; i++) {
							row[i] = rs.getObject(i + 1);
						}
						rows.add(row);
					}
				}
				return rows;
			}
		});
	}

	private static void bind(PreparedStatement ps, List<Object> params) throws SQLException {
		for (int i = 0; i < params.size(); i++) {
			ps.setObject(i + 1, jdbcValue(params.get(i)));
		}
	}

	private static Object jdbcValue(Object v) {
		return v != null && v.getClass() == Date.class ? new Timestamp(((Date) v).getTime()) : v;
	}

	private interface Work<R> {
		R run(Connection c) throws SQLException;
	}

	/** Runs work on the thread's transaction connection, or on a new connection that is closed afterwards. */
	private static <R> R run(Work<R> work) {
		Connection tx = TransactionManager.currentConnection();
		try {
			if (tx != null) return work.run(tx);
			try (Connection c = ConnectionFactory.getConnection()) {
				return work.run(c);
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
