// Stand-in for the author's unpublished data-access library (com.data.access): a small JDBC implementation on MariaDB.
package com.data.access.parameter;

import com.data.access.inter.IParamValue;

/** A bound SQL NULL. */
public class NullParamValue implements IParamValue {
	public Object getValue() {
		return null;
	}
}
