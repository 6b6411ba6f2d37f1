// Stand-in for the author's unpublished data-access library (com.data.access): a small JDBC implementation on MariaDB.
package com.data.access.common;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The Java type of a mapped field, and conversion of request, JSON and JDBC values to it. */
public enum FieldType {
	LONG(Long.class), INTEGER(Integer.class), SHORT(Short.class), BYTE(Byte.class), DOUBLE(Double.class),
	FLOAT(Float.class), DECIMAL(BigDecimal.class), BOOLEAN(Boolean.class), STRING(String.class), DATE(Date.class);

	private final Class<?> javaType;

	FieldType(Class<?> javaType) {
		this.javaType = javaType;
	}

	/** The boxed Java type of the field. */
	public Class<?> getJavaType() {
		return javaType;
	}

	/** The FieldType of a Java field type (primitives map to their wrappers). */
	public static FieldType of(Class<?> cls) {
		if (cls.isPrimitive()) {
			cls = java.lang.invoke.MethodType.methodType(cls).wrap().returnType();
		}
		for (FieldType t : values()) {
			if (t.javaType == cls) return t;
		}
		throw new IllegalArgumentException("unsupported field type " + cls.getName());
	}

	/** Converts value (String, Number, Boolean, Date...) to this type; null stays null, "" is null for non-String types. */
	public Object getObject(Object value) {
		if (value == null || javaType.isInstance(value)) return value;
		if (this == STRING) return value.toString();
		String s = value.toString().trim();
		if (s.isEmpty()) return null;
		if (this == BOOLEAN) {
			return value instanceof Number ? ((Number) value).intValue() != 0 : "1".equals(s) || Boolean.parseBoolean(s);
		}
		if (this == DATE) {
			if (value instanceof Number || s.matches("\\d{9,}")) return new Date(Long.parseLong(s));
			String pattern = s.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : s.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd";
			try {
				return new SimpleDateFormat(pattern).parse(s.replace('T', ' '));
			} catch (ParseException e) {
				throw new IllegalArgumentException("not a date: " + s, e);
			}
		}
		BigDecimal n = value instanceof Boolean ? ((Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO) : new BigDecimal(s);
		switch (this) {
		case LONG: return n.longValue();
		case INTEGER: return n.intValue();
		case SHORT: return n.shortValue();
		case BYTE: return n.byteValue();
		case DOUBLE: return n.doubleValue();
		case FLOAT: return n.floatValue();
		default: return n;
		}
	}
}
