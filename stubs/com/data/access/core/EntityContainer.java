// Stand-in for the author's unpublished data-access library (com.data.access): a small JDBC implementation on MariaDB.
package com.data.access.core;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.data.access.domain.DataPage;
import com.data.access.inter.IDataField;
import com.data.access.inter.IExpression;

/** The registered entity classes and their DAOs, with class-keyed shortcuts to BaseDao. */
public class EntityContainer {
	public static final Map<Class<?>, BaseDao> objectContainer = new ConcurrentHashMap<>();

	/** Maps entityClass to tableName (each non-static, non-transient field is a column of the same name) and registers its DAO. */
	public static BaseDao register(Class<?> entityClass, String tableName, String primaryFieldName, boolean autoIncrement) {
		BaseDao dao = new BaseDao(new DataObject(entityClass, tableName, primaryFieldName, autoIncrement));
		objectContainer.put(entityClass, dao);
		return dao;
	}

	public static int insertSelective(Object entity) {
		return objectContainer.get(entity.getClass()).insertSelective(entity);
	}

	public static int insertSelective(Class<?> entityClass, Map<String, Object> values) {
		return objectContainer.get(entityClass).insertSelective(values);
	}

	public static int batchInsertSelective(Class<?> entityClass, List<Map<String, Object>> valuesList) {
		int n = 0;
		for (Map<String, Object> values : valuesList) {
			n += insertSelective(entityClass, values);
		}
		return n;
	}

	public static int updateSelective(Object entity, IDataField[] nullFields) {
		return objectContainer.get(entity.getClass()).updateEntity(entity, nullFields);
	}

	public static int updateSelective(Class<?> entityClass, Map<String, Object> values, IDataField[] nullFields) {
		return objectContainer.get(entityClass).updateSelective(values, nullFields);
	}

	public static int deleteById(Class<?> entityClass, Object id) {
		return objectContainer.get(entityClass).deleteById(id);
	}

	public static int deleteByIds(Class<?> entityClass, List<Object> ids) {
		return objectContainer.get(entityClass).deleteByIds(ids);
	}

	/** See BaseDao.getDataPage; groupBy is not used. */
	public static DataPage<?> getDataPage(Class<?> entityClass, IExpression where, OrderDataField order, int pageIndex, int pageSize, Object groupBy, IDataField[] fields) {
		return objectContainer.get(entityClass).getDataPage(where, order, pageIndex, pageSize, groupBy, null, fields);
	}
}
