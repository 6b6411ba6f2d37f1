/*
 * Derives a table from an original one using a DataSource's filter, group, order and aggregate
 * clauses. The constructor runs init right away, so getDataTable holds the result once
 * construction returns. The cross clause is not read here.
 */
package com.web.report;

import com.tsc9526.monalisa.core.query.datatable.DataTable;

import org.springframework.util.StringUtils;

public class DefaultDataSource {
	private DataTable dataTable;
	private DataSource dataSource;
	private DataTable orgDataTable;

	public DefaultDataSource(DataSource _dataSource, DataTable _orgDataTable) {
		this.dataSource = _dataSource;
		this.orgDataTable = _orgDataTable;
		init();
	}

	public DataTable getDataTable() {
		return dataTable;
	}

	public void setDataTable(DataTable dataTable) {
		this.dataTable = dataTable;
	}

	void init() {
		// With no clause set, the result is the original table object itself, not a copy.
		if (StringUtils.isEmpty(this.dataSource.getFilter())
				&& StringUtils.isEmpty(this.dataSource.getGroup())
				&& StringUtils.isEmpty(this.dataSource.getOrder())
				&& StringUtils.isEmpty(this.dataSource.getAggs())) {
			this.dataTable = this.orgDataTable;
			return;
		}

		StringBuilder selectFieldsBuilder = new StringBuilder();
		if (!StringUtils.isEmpty(this.dataSource.getAggs())) {
			String[] aggList = this.dataSource.getAggs().split(",");
			String tempAggFieldName = null;
			for (String item : aggList) {
				if (!item.equals(aggList[0])) {
					selectFieldsBuilder.append(",");
				}
				// Each aggregate gets an alias made by turning the first "(" into an underscore
				// and dropping the first ")", e.g. "sum(amount)" becomes "sum(amount) as
				// sum_amount".
				tempAggFieldName = item.replaceFirst("\\(", "_").replaceFirst(
						"\\)", "");
				selectFieldsBuilder.append(item);
				selectFieldsBuilder.append(" as ");
				selectFieldsBuilder.append(tempAggFieldName);
			}
		}

		// Group fields follow the aggregates, so the select list carries both the grouping keys
		// and the aggregated values.
		if (!StringUtils.isEmpty(this.dataSource.getGroup())) {
			if (selectFieldsBuilder.length() > 0) {
				selectFieldsBuilder.append(",");
			}
			selectFieldsBuilder.append(this.dataSource.getGroup());
		}

		DataTable table = this.orgDataTable.select(
				selectFieldsBuilder.toString(),
				this.dataSource.getFilter(),
				this.dataSource.getOrder(), 
				this.dataSource.getGroup());

		this.dataTable = new DataTable();
		this.dataTable.addAll(table);
	}

}
