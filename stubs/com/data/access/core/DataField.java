// Stand-in for the author's unpublished data-access library (com.data.access): a small JDBC implementation on MariaDB.
package com.data.access.core;

import java.lang.reflect.Field;
import java.util.Collection;

import com.data.access.common.FieldType;
import com.data.access.expression.Expression;
import com.data.access.inter.IDataField;
import com.data.access.inter.IExpression;
import com.data.access.inter.IParamValue;
import com.data.access.option.LogicalOptions;
import com.data.access.option.OrderByOptions;
import com.data.access.parameter.DynamicParamValue;
import com.data.access.parameter.StaticParamValue;

/** A column mapped to an entity field (field name = column name), read and written by reflection. */
public class DataField implements IDataField {
	private final Field field;
	private final String fieldName;
	private final FieldType type;
	private final boolean autoIncrement;

	public DataField(Field field, boolean autoIncrement) {
		this(field, field.getName(), FieldType.of(field.getType()), autoIncrement);
		field.setAccessible(true);
	}

	private DataField(Field field, String fieldName, FieldType type, boolean autoIncrement) {
		this.field = field;
		this.fieldName = fieldName;
		this.type = type;
		this.autoIncrement = autoIncrement;
	}

	public String fieldName() {
		return fieldName;
	}

	public String columName() {
		return field.getName();
	}

	public FieldType type() {
		return type;
	}

	public boolean isAutoIncrement() {
		return autoIncrement;
	}

	public IDataField as(String alias) {
		return new DataField(field, alias, type, autoIncrement);
	}

	public OrderDataField asc() {
		return new OrderDataField(this, OrderByOptions.asc);
	}

	public OrderDataField desc() {
		return new OrderDataField(this, OrderByOptions.desc);
	}

	public IExpression eqValue(Object value) {
		return new Expression(this, LogicalOptions.Equal, new StaticParamValue(value));
	}

	public IExpression inValue(Object... values) {
		return in(values);
	}

	public IExpression in(Object... values) {
		return new Expression(this, LogicalOptions.In, new StaticParamValue(flatten(values)));
	}

	public IExpression notIn(Object... values) {
		return new Expression(this, LogicalOptions.NotIn, new StaticParamValue(flatten(values)));
	}

	/** A single Collection argument stands for its elements. */
	private static Object[] flatten(Object[] values) {
		return values.length == 1 && values[0] instanceof Collection ? ((Collection<?>) values[0]).toArray() : values;
	}

	public IExpression isNull() {
		return new Expression(this, LogicalOptions.ISNULL);
	}

	public IExpression isNotNull() {
		return new Expression(this, LogicalOptions.NotNull);
	}

	public IExpression betweenAnd(IParamValue beginValue, IParamValue endValue) {
		return new Expression(this, LogicalOptions.BetweenAnd, beginValue, endValue);
	}

	public DynamicParamValue newDynamicParamValue(String paramName, Object paramValue) {
		return new DynamicParamValue(paramName, paramValue);
	}

	public Object getMetaObjectValue(Object entity) {
		try {
			return field.get(entity);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	public void setMetaObjectValue(Object entity, Object value) {
		value = type.getObject(value);
		if (value == null && field.getType().isPrimitive()) return;
		try {
			field.set(entity, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
