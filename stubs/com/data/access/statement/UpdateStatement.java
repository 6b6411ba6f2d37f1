// Stand-in for the author's unpublished data-access library (com.data.access): a small JDBC implementation on MariaDB.
package com.data.access.statement;

import java.util.ArrayList;
import java.util.List;

import com.data.access.inter.IDataField;
import com.data.access.inter.IDataObject;
import com.data.access.inter.IExpression;

/** Builds UPDATE table SET col = NULL, ... [WHERE ...]. */
public class UpdateStatement {
	private final IDataObject dataObject;
	private final List<IDataField> nullFields = new ArrayList<>();
	private IExpression where;

	public UpdateStatement(IDataObject dataObject) {
		this.dataObject = dataObject;
	}

	public UpdateStatement setNull(IDataField field) {
		nullFields.add(field);
		return this;
	}

	public UpdateStatement where(IExpression where) {
		this.where = where;
		return this;
	}

	public SqlStatement build() {
		StringBuilder sb = new StringBuilder("UPDATE `").append(dataObject.tableName()).append("` SET ");
		for (int i = 0; i < nullFields.size(); i++) {
			sb.append(i == 0 ? "`" : ", `").append(nullFields.get(i).columName()).append("` = NULL");
		}
		SqlStatement s = new SqlStatement(sb.toString(), null);
		s.appendFilter(where);
		return s;
	}
}
