// Stand-in for the author's unpublished data-access library (com.data.access): a small JDBC implementation on MariaDB.
package com.data.access.inter;

import java.util.Map;

import com.data.access.statement.SqlStatement;

/** Metadata of a table mapped to an entity class. */
public interface IDataObject {
	String tableName();

	Class<?> getMetaObjectClass();

	/** The key field; the same instance as in dataFields() and getDataFieldMap(). */
	IDataField primaryField();

	IDataField[] dataFields();

	/** fieldName -> field, for every mapped field. */
	Map<String, IDataField> getDataFieldMap();

	Object getPrimaryKeyValue(Object entity);

	void setPrimaryKeyValue(Object entity, Object value);

	/** A new "SELECT all columns FROM table" statement. */
	SqlStatement getBaseSelect();
}
