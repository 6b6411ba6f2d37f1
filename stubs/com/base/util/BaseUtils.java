// Stand-in for the author's unpublished utility library com.base: bean helpers.
package com.base.util;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class BaseUtils {

	/**
	 * 实体属性转Map（不含class）
	 */
	public static Map<String, Object> transBean2Map(Object bean) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			for (PropertyDescriptor property : Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors()) {
				Method getter = property.getReadMethod();
				if (getter == null || property.getName().equals("class")) {
					continue;
				}
				map.put(property.getName(), getter.invoke(bean));
			}
		} catch (IntrospectionException | IllegalAccessException | InvocationTargetException e) {
			throw new IllegalStateException("transBean2Map error: " + bean.getClass().getName(), e);
		}
		return map;
	}
}
