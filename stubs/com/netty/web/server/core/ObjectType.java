// Stand-in for the author's unpublished web server (com.netty.web.server): a small HTTP server on Netty 4.1.
package com.netty.web.server.core;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.netty.web.server.exception.WebException;

/** Builds a bean of one class from string values keyed by field name (superclass fields included). */
public class ObjectType {
	private final Class<?> type;
	private final Map<String, Field> fields = new LinkedHashMap<>();

	public ObjectType(Class<?> type) {
		this.type = type;
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (!Modifier.isStatic(m) && !Modifier.isFinal(m) && isSimple(f.getType()) && !fields.containsKey(f.getName())) {
					f.setAccessible(true);
					fields.put(f.getName(), f);
				}
			}
		}
	}

	/** From request parameters (first value of each); "" stays "" for String fields. */
	public Object values(Map<String, List<String>> params, String prefix) {
		return build(params, prefix, false);
	}

	/** Like values, but "" becomes null for String fields too. */
	public Object values2(Map<String, List<String>> params, String prefix) {
		return build(params, prefix, true);
	}

	/** From a single-valued map (e.g. an Excel row). */
	public Object value(Map<String, String> row, String prefix) {
		Object bean = newInstance();
		for (Field f : fields.values()) {
			String key = prefix == null ? f.getName() : prefix + f.getName();
			if (row.containsKey(key)) {
				set(bean, f, row.get(key), false);
			}
		}
		return bean;
	}

	private Object build(Map<String, List<String>> params, String prefix, boolean emptyToNull) {
		Object bean = newInstance();
		for (Field f : fields.values()) {
			List<String> values = params.get(prefix == null ? f.getName() : prefix + f.getName());
			if (values != null && !values.isEmpty()) {
				set(bean, f, values.get(0), emptyToNull);
			}
		}
		return bean;
	}

	private Object newInstance() {
		try {
			return type.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new WebException("cannot create " + type.getName() + ": " + e);
		}
	}

	private static void set(Object bean, Field f, String text, boolean emptyToNull) {
		if (text == null || (emptyToNull && text.isEmpty())) {
			text = null;
		}
		Object v;
		try {
			v = convert(text, f.getType());
		} catch (RuntimeException e) {
			throw new WebException("bad value for " + f.getName() + ": " + text);
		}
		if (v == null && f.getType().isPrimitive()) {
			return;
		}
		try {
			f.set(bean, v);
		} catch (IllegalAccessException e) {
			throw new WebException("cannot set " + f.getName() + ": " + e);
		}
	}

	private static final List<Class<?>> simpleTypes = Arrays.asList(String.class, Boolean.class, Integer.class, Long.class,
			Short.class, Byte.class, Float.class, Double.class, BigDecimal.class, Date.class, boolean.class, int.class,
			long.class, short.class, byte.class, float.class, double.class);

	/** Types convert() handles; fields of other types are left alone. */
	static boolean isSimple(Class<?> t) {
		return simpleTypes.contains(t);
	}

	/** Converts text to a simple type; null or "" gives null for numbers (the default value for primitives). */
	static Object convert(String text, Class<?> t) {
		if (t == String.class) {
			return text;
		}
		if (text == null || text.trim().isEmpty()) {
			if (!t.isPrimitive()) {
				return null;
			}
			text = t == boolean.class ? "false" : "0";
		}
		text = text.trim();
		if (t == Boolean.class || t == boolean.class) {
			return "true".equalsIgnoreCase(text) || "1".equals(text);
		}
		if (t == BigDecimal.class) {
			return new BigDecimal(text);
		}
		if (t == Double.class || t == double.class) {
			return Double.valueOf(text);
		}
		if (t == Float.class || t == float.class) {
			return Float.valueOf(text);
		}
		BigDecimal n = new BigDecimal(text);
		if (t == Integer.class || t == int.class) {
			return n.intValue();
		}
		if (t == Long.class || t == long.class) {
			return n.longValue();
		}
		if (t == Short.class || t == short.class) {
			return n.shortValue();
		}
		if (t == Byte.class || t == byte.class) {
			return n.byteValue();
		}
		return new Date(n.longValue());
	}
}
