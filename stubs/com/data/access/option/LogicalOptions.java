// Stand-in for the author's unpublished data-access library (com.data.access): a small JDBC implementation on MariaDB.
package com.data.access.option;

/** Comparison operators; the names are the "op" values of the client's filter JSON. */
public enum LogicalOptions {
	Equal, NotEqual, Greater, Less, GreaterOrEqual, LessOrEqual, Like, ISNULL, NotNull, BetweenAnd, In, NotIn
}
