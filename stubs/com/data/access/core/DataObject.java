// Stand-in for the author's unpublished data-access library (com.data.access): a small JDBC implementation on MariaDB.
package com.data.access.core;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.data.access.inter.IDataField;
import com.data.access.inter.IDataObject;
import com.data.access.statement.SelectStatement;
import com.data.access.statement.SqlStatement;

/** Table metadata built from an entity class: every non-static, non-transient field (superclasses first) is a column. */
public class DataObject implements IDataObject {
	private final Class<?> metaObjectClass;
	private final String tableName;
	private final IDataField[] dataFields;
	private final Map<String, IDataField> dataFieldMap = new LinkedHashMap<>();
	private IDataField primaryField;

	public DataObject(Class<?> entityClass, String tableName, String primaryFieldName, boolean autoIncrement) {
		this.metaObjectClass = entityClass;
		this.tableName = tableName;
		List<IDataField> fields = new ArrayList<>();
		for (Class<?> c = entityClass; c != null && c != Object.class; c = c.getSuperclass()) {
			List<IDataField> own = new ArrayList<>();
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())) continue;
				boolean primary = f.getName().equals(primaryFieldName);
				IDataField df = new DataField(f, primary && autoIncrement);
				if (primary) primaryField = df;
				own.add(df);
			}
			fields.addAll(0, own);
		}
		dataFields = fields.toArray(new IDataField[0]);
		for (IDataField f : dataFields) {
			dataFieldMap.put(f.fieldName(), f);
		}
	}

	public String tableName() {
		return tableName;
	}

	public Class<?> getMetaObjectClass() {
		return metaObjectClass;
	}

	public IDataField primaryField() {
		return primaryField;
	}

	public IDataField[] dataFields() {
		return dataFields;
	}

	public Map<String, IDataField> getDataFieldMap() {
		return dataFieldMap;
	}

	public Object getPrimaryKeyValue(Object entity) {
		return primaryField.getMetaObjectValue(entity);
	}

	public void setPrimaryKeyValue(Object entity, Object value) {
		primaryField.setMetaObjectValue(entity, value);
	}

	public SqlStatement getBaseSelect() {
		return new SelectStatement(this).build();
	}
}
