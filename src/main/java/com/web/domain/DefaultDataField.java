/*
 * Wraps a bare field name as an IDataField, so code that expects that interface can be handed just
 * a name. The only state is the name given to the constructor, and columName and fieldName both
 * return it unchanged. Every other method gives a fixed answer: null for objects, false for the
 * primary and auto-increment flags, and nothing at all from setMetaObjectValue. Callers that build
 * expressions, parameter values, orderings or aggregates from this object therefore get null back
 * and cannot chain further calls on the result.
 */
package com.web.domain;

import com.data.access.common.FieldType;
import com.data.access.core.OrderDataField;
import com.data.access.inter.IDataField;
import com.data.access.inter.IDataObject;
import com.data.access.inter.IExpression;
import com.data.access.inter.IParamValue;
import com.data.access.parameter.DynamicMultiParamValue;
import com.data.access.parameter.DynamicParamValue;
import com.data.access.parameter.NullParamValue;
import com.data.access.parameter.StaticMultiParamValue;
import com.data.access.parameter.StaticParamValue;

public class DefaultDataField implements IDataField  {
	 /**
	  * Set once by the constructor; there is no setter, so the name stays fixed for the life of
	  * the object.
	  */
	 private String fieldName=null;
	 
	/**
	 * A null name is stored as given, and columName and fieldName then both return null.
	 */
	public DefaultDataField(String _fieldName) {
		fieldName=_fieldName;
	}

	/**
	 * Column name and field name are the same string here; no mapping from field to column is
	 * applied.
	 */
	public String columName() {
		return fieldName;
	}

	public String fieldName() {
		return fieldName;
	}

	/**
	 * Gives no qualified table-and-column form, since no data object is attached (dataObject also
	 * returns null).
	 */
	public String fullColumnName() {
		return null;
	}

	/**
	 * No FieldType is known, so any caller that reads type().getJavaType() on this field
	 * dereferences null.
	 */
	public FieldType type() {
		return null;
	}

	/**
	 * Reports the field as neither a primary key nor auto-increment.
	 */
	public boolean primary() {
		return false;
	}

	public boolean isAutoIncrement() {
		return false;
	}

	public IDataObject dataObject() {
		return null;
	}
	/**
	 * Every parameter-value factory from here on returns null, whatever name or values are passed.
	 */
	public DynamicParamValue newDynamicParamValue() {
		return null;
	}

	public DynamicParamValue newDynamicParamValue(String paramName) {
		return null;
	}

	public DynamicParamValue newDynamicParamValue(String paramName, Object paramValue) {
		return null;
	}

	public DynamicMultiParamValue newDynamicMultiParamValue() {
		return null;
	}

	public DynamicMultiParamValue newDynamicMultiParamValue(String paramName) {
		return null;
	}

	public DynamicMultiParamValue newDynamicMultiParamValue(String paramName, Object... paramValues) {
		return null;
	}
	
	public StaticParamValue newStaticParamValue(Object paramValue) {
		return null;
	}

	public StaticParamValue newStaticParamValue(String paramName, Object paramValue) {
		return null;
	}
	
	public StaticMultiParamValue newStaticMultiParamValue(Object... paramValues) {
		return null;
	}

	public StaticMultiParamValue newStaticMultiParamValue(String paramName, Object... paramValues) {
		return null;
	}

	public NullParamValue newNullParamValue() {
		return null;
	}
	
	/**
	 * The ordering, alias and aggregate builders return null rather than a new order wrapper or
	 * derived field.
	 */
	public OrderDataField asc() {
		return null;
	}

	public OrderDataField desc() {
		return null;
	}

	public IDataField as(String alias) {
		return null;
	}

	public IDataField count(String alias) {
		return null;
	}

	public IDataField sum(String alias) {
		return null;
	}

	public IDataField max(String alias) {
		return null;
	}

	public IDataField min(String alias) {
		return null;
	}

	public IDataField avg(String alias) {
		return null;
	}

	/**
	 * The comparison builders return null in every form: no argument, IParamValue, Object, the
	 * Value suffix and the Field suffix. No condition is ever produced from this field.
	 */
	public IExpression eq() {
		return null;
	}

	public IExpression notEq() {
		return null;
	}

	public IExpression gt() {
		return null;
	}

	public IExpression lt() {
		return null;
	}

	public IExpression gtOrEq() {
		return null;
	}

	public IExpression ltOrEq() {
		return null;
	}

	public IExpression betweenAnd() {
		return null;
	}

	public IExpression in() {
		return null;
	}

	public IExpression notIn() {
		return null;
	}

	public IExpression like() {
		return null;
	}

	public IExpression notLike() {
		return null;
	}

	public IExpression isNull() {
		return null;
	}

	public IExpression isNotNull() {
		return null;
	}
	
	public IExpression eq(IParamValue value) {
		return null;
	}

	public IExpression notEq(IParamValue value) {
		return null;
	}

	public IExpression gt(IParamValue value) {
		return null;
	}

	public IExpression lt(IParamValue value) {
		return null;
	}

	public IExpression gtOrEq(IParamValue value) {
		return null;
	}

	public IExpression ltOrEq(IParamValue value) {
		return null;
	}


	public IExpression betweenAnd(IParamValue beginValue, IParamValue endValue) {
		return null;
	}

	public IExpression in(IParamValue... paramValue) {
		return null;
	}

	public IExpression notIn(IParamValue... paramValue) {
		return null;
	}

	public IExpression like(IParamValue value) {
		return null;
	}

	public IExpression notLike(IParamValue value) {
		return null;
	}

	public IExpression eq(Object paramValue) {
		return null;
	}

	public IExpression notEq(Object paramValue) {
		return null;
	}

	public IExpression gt(Object paramValue) {
		return null;
	}

	public IExpression lt(Object paramValue) {
		return null;
	}

	public IExpression gtOrEq(Object paramValue) {
		return null;
	}

	public IExpression ltOrEq(Object paramValue) {
		return null;
	}

	public IExpression betweenAnd(Object beginValue, Object endValue) {
		return null;
	}

	public IExpression in(Object... paramValue) {
		return null;
	}

	public IExpression notIn(Object... paramValue) {
		return null;
	}

	public IExpression like(Object value) {
		return null;
	}

	public IExpression notLike(Object value) {
		return null;
	}
	
	
	public IExpression eqValue(Object paramValue) {
		return null;
	}

	public IExpression notEqValue(Object paramValue) {
		return null;
	}

	public IExpression gtValue(Object paramValue) {
		return null;
	}

	public IExpression ltValue(Object paramValue) {
		return null;
	}

	public IExpression gtOrEqValue(Object paramValue) {
		return null;
	}

	public IExpression ltOrEqValue(Object paramValue) {
		return null;
	}

	public IExpression betweenAndValue(Object beginValue, Object endValue) {
		return null;
	}

	public IExpression inValue(Object... paramValue) {
		return null;
	}

	public IExpression notInValue(Object... paramValue) {
		return null;
	}

	public IExpression likeValue(Object value) {
		return null;
	}

	public IExpression notLikeValue(Object value) {
		return null;
	}
	
	public IExpression eqField(IDataField field) {
		return null;
	}

	public IExpression notEqField(IDataField field) {
		return null;
	}

	public IExpression gtField(IDataField field) {
		return null;
	}

	public IExpression ltField(IDataField field) {
		return null;
	}

	public IExpression gtOrEqField(IDataField field) {
		return null;
	}

	public IExpression ltOrEqField(IDataField field) {
		return null;
	}

	/**
	 * Reading the field's value from an object always yields null, and setMetaObjectValue discards
	 * the value it is given.
	 */
	public Object getMetaObjectValue(Object object) {
		return null;
	}

	public void setMetaObjectValue(Object object, Object value) {
	}
}
