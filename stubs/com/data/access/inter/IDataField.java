// Stand-in for the author's unpublished data-access library (com.data.access): a small JDBC implementation on MariaDB.
package com.data.access.inter;

import com.data.access.common.FieldType;
import com.data.access.core.OrderDataField;
import com.data.access.parameter.DynamicParamValue;

/** A mapped column. fieldName() is the entity's Java field name (or the alias after as()); columName() is the column. */
public interface IDataField {
	String fieldName();

	String columName();

	FieldType type();

	boolean isAutoIncrement();

	/** A new copy of this field whose fieldName() is alias (SELECT col AS alias). */
	IDataField as(String alias);

	OrderDataField asc();

	OrderDataField desc();

	IExpression eqValue(Object value);

	/** col IN (...); a single Collection argument is flattened. */
	IExpression inValue(Object... values);

	IExpression in(Object... values);

	IExpression notIn(Object... values);

	IExpression isNull();

	IExpression isNotNull();

	IExpression betweenAnd(IParamValue beginValue, IParamValue endValue);

	DynamicParamValue newDynamicParamValue(String paramName, Object paramValue);

	Object getMetaObjectValue(Object entity);

	/** Writes value, converted to type(), into the entity's property. */
	void setMetaObjectValue(Object entity, Object value);
}
