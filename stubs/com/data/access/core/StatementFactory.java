// Stand-in for the author's unpublished data-access library (com.data.access): a small JDBC implementation on MariaDB.
package com.data.access.core;

import com.data.access.inter.IDataField;
import com.data.access.inter.IDataObject;
import com.data.access.inter.IExpression;
import com.data.access.statement.SelectStatement;

public class StatementFactory {

	/** SELECT fields FROM the object's table [WHERE where]; where may be null. */
	public static SelectStatement select(IDataObject dataObject, IExpression where, IDataField... fields) {
		return new SelectStatement(dataObject).where(where).select(fields);
	}
}
