// Stand-in for the author's unpublished data-access library (com.data.access): a small JDBC implementation on MariaDB.
package com.data.access.statement;

import java.util.ArrayList;
import java.util.List;

import com.data.access.core.OrderDataField;
import com.data.access.inter.IDataField;
import com.data.access.inter.IExpression;

/** An executable statement: a fixed head ("SELECT ... FROM t" / "UPDATE t SET ..."), then filters and orders kept until it runs. */
public class SqlStatement implements Cloneable {
	private final String head;
	private final IDataField[] fields;
	private ArrayList<IExpression> filters = new ArrayList<>();
	private ArrayList<OrderDataField> orders = new ArrayList<>();

	/** fields: the selected columns, in order (null for an UPDATE). */
	public SqlStatement(String head, IDataField[] fields) {
		this.head = head;
		this.fields = fields;
	}

	/** Adds a WHERE condition (AND after the first); null is ignored. */
	public void appendFilter(IExpression filter) {
		if (filter != null) filters.add(filter);
	}

	/** Adds an ORDER BY element; null is ignored. */
	public void appendOrderBy(OrderDataField order) {
		if (order != null) orders.add(order);
	}

	public IDataField[] getFields() {
		return fields;
	}

	/** The SQL text; appends the bound values to params. */
	public String toSql(List<Object> params) {
		StringBuilder sb = new StringBuilder(head);
		for (int i = 0; i < filters.size(); i++) {
			sb.append(i == 0 ? " WHERE " : " AND ").append(filters.get(i).toSql(params));
		}
		for (int i = 0; i < orders.size(); i++) {
			sb.append(i == 0 ? " ORDER BY " : ", ").append(orders.get(i).toSql());
		}
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	@Override
	public SqlStatement clone() {
		try {
			SqlStatement s = (SqlStatement) super.clone();
			s.filters = (ArrayList<IExpression>) filters.clone();
			s.orders = (ArrayList<OrderDataField>) orders.clone();
			return s;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
