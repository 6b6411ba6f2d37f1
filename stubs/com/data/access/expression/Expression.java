// Stand-in for the author's unpublished data-access library (com.data.access): a small JDBC implementation on MariaDB.
package com.data.access.expression;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import com.data.access.inter.IDataField;
import com.data.access.inter.IExpression;
import com.data.access.inter.IParamValue;
import com.data.access.option.LogicalOptions;

/** A condition on one column; and() appends further conditions in place. */
public class Expression implements IExpression {
	private String sql;
	private final List<Object> params = new ArrayList<>();

	public Expression(IDataField field, LogicalOptions option, IParamValue... values) {
		String col = "`" + field.columName() + "`";
		switch (option) {
		case ISNULL:
			sql = col + " IS NULL";
			break;
		case NotNull:
			sql = col + " IS NOT NULL";
			break;
		case BetweenAnd:
			sql = col + " BETWEEN ? AND ?";
			params.add(values[0].getValue());
			params.add(values[1].getValue());
			break;
		case In:
		case NotIn:
			for (IParamValue v : values) {
				addAll(v.getValue());
			}
			if (params.isEmpty()) {
				sql = option == LogicalOptions.In ? "1=0" : "1=1";
			} else {
				sql = col + (option == LogicalOptions.In ? " IN (" : " NOT IN (") + "?,".repeat(params.size() - 1) + "?)";
			}
			break;
		case Like:
			Object v = values[0].getValue();
			sql = col + " LIKE ?";
			params.add(v instanceof String && !((String) v).contains("%") ? "%" + v + "%" : v);
			break;
		default:
			String op = switch (option) {
			case Equal -> "=";
			case NotEqual -> "<>";
			case Greater -> ">";
			case Less -> "<";
			case GreaterOrEqual -> ">=";
			default -> "<=";
			};
			sql = col + " " + op + " ?";
			params.add(values[0].getValue());
		}
	}

	/** Adds a value, flattening collections and arrays. */
	private void addAll(Object value) {
		if (value instanceof Collection) {
			params.addAll((Collection<?>) value);
		} else if (value instanceof Object[]) {
			params.addAll(Arrays.asList((Object[]) value));
		} else {
			params.add(value);
		}
	}

	public IExpression and(IExpression other) {
		if (other != null) {
			sql = sql + " AND " + other.toSql(params);
		}
		return this;
	}

	public String toSql(List<Object> out) {
		out.addAll(params);
		return sql;
	}
}
