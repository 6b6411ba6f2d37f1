// Stand-in for the author's unpublished data-access library (com.data.access): a small JDBC implementation on MariaDB.
package com.data.access.parameter;

import com.data.access.inter.IParamValue;

/** Named only as a return type by DefaultDataField; binds SQL NULL. */
public class NullParamValue implements IParamValue {
	public Object getValue() {
		return null;
	}
}
