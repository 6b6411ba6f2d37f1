// Stand-in for the author's unpublished data-access library (com.data.access): a small JDBC implementation on MariaDB.
package com.data.access.statement;

import java.util.ArrayList;
import java.util.List;

import com.data.access.core.OrderDataField;
import com.data.access.inter.IDataField;
import com.data.access.inter.IDataObject;
import com.data.access.inter.IExpression;

/** Builds SELECT fields FROM table [WHERE ...] [ORDER BY ...]; all fields when select() is not called. */
public class SelectStatement {
	private final IDataObject dataObject;
	private IExpression where;
	private IDataField[] fields;
	private final List<OrderDataField> orders = new ArrayList<>();

	public SelectStatement(IDataObject dataObject) {
		this.dataObject = dataObject;
		this.fields = dataObject.dataFields();
	}

	public SelectStatement where(IExpression where) {
		this.where = where;
		return this;
	}

	public SelectStatement select(IDataField... fields) {
		this.fields = fields;
		return this;
	}

	/** Adds ORDER BY elements, skipping nulls. */
	public SelectStatement orderBy(OrderDataField... orders) {
		for (OrderDataField o : orders) {
			if (o != null) this.orders.add(o);
		}
		return this;
	}

	public SqlStatement build() {
		StringBuilder sb = new StringBuilder("SELECT ");
		for (int i = 0; i < fields.length; i++) {
			sb.append(i == 0 ? "`" : ", `").append(fields[i].columName()).append("` AS `").append(fields[i].fieldName()).append('`');
		}
		sb.append(" FROM `").append(dataObject.tableName()).append('`');
		SqlStatement s = new SqlStatement(sb.toString(), fields);
		s.appendFilter(where);
		orders.forEach(s::appendOrderBy);
		return s;
	}
}
