// Stand-in for the author's unpublished data-access library (com.data.access): a small JDBC implementation on MariaDB.
package com.data.access.core;

import com.data.access.inter.IDataField;
import com.data.access.option.OrderByOptions;

/** An ORDER BY element. */
public class OrderDataField {
	private final IDataField field;
	private final OrderByOptions option;

	public OrderDataField(IDataField field, OrderByOptions option) {
		this.field = field;
		this.option = option;
	}

	public String toSql() {
		return "`" + field.columName() + "` " + option.name().toUpperCase();
	}
}
