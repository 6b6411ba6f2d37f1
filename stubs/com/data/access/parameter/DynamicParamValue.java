// Stand-in for the author's unpublished data-access library (com.data.access): a small JDBC implementation on MariaDB.
package com.data.access.parameter;

import com.data.access.inter.IParamValue;

/** A single bound value with a parameter name. */
public class DynamicParamValue implements IParamValue {
	private final String name;
	private final Object value;

	public DynamicParamValue(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}
}
