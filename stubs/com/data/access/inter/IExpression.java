// Stand-in for the author's unpublished data-access library (com.data.access): a small JDBC implementation on MariaDB.
package com.data.access.inter;

import java.util.List;

/** A WHERE condition. */
public interface IExpression {
	/** ANDs other into this expression in place and returns this; null is ignored. */
	IExpression and(IExpression other);

	/** The SQL text with ? placeholders; appends the bound values to params. */
	String toSql(List<Object> params);
}
