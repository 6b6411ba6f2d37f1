// Stand-in for the author's unpublished data-access library (com.data.access): a small JDBC implementation on MariaDB.
package com.data.access.parameter;

import com.data.access.inter.IParamValue;

/** Several bound values (for IN); getValue() returns the array. */
public class DynamicMultiParamValue implements IParamValue {
	private final String name;
	private final Object[] values;

	public DynamicMultiParamValue(String name, Object... values) {
		this.name = name;
		this.values = values;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return values;
	}
}
