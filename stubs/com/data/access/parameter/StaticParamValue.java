// Stand-in for the author's unpublished data-access library (com.data.access): a small JDBC implementation on MariaDB.
package com.data.access.parameter;

import com.data.access.inter.IParamValue;

/** A single bound value. */
public class StaticParamValue implements IParamValue {
	private final Object value;

	public StaticParamValue(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}
