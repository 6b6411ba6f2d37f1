/*
 * Holds one report data source definition: the base source name, its own name, its derivation
 * clauses and the table built from them. The clause getters replace every dot with an underscore,
 * e.g. "t.amount > 0" becomes "t_amount > 0", while the stored fields keep the text as it was set.
 * Report.builderDataSource reads these values and stores the built table back through
 * setDataTable.
 */
package com.web.report;

import com.tsc9526.monalisa.core.query.datatable.DataMap;
import com.tsc9526.monalisa.core.query.datatable.DataTable;

public class DataSource {
	private String sourceName;
	private String name;
	private String filter;
	private String group;
	private String order;
	/**
	 * A non-empty cross clause sends Report.builderDataSource down the cross-tab path instead of
	 * DefaultDataSource.
	 */
	private String cross;
	private String aggs;
	private int master;

	private DataTable<DataMap> dataTable;
	/**
	 * Defaults to 1; the value 0 makes Report.builderDataSource reuse the base table unchanged
	 * rather than deriving a new one.
	 */
	private int isNew = 1;

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFilter() {
		if (this.filter != null) {
			return this.filter.replaceAll("\\.", "_");
		}
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public String getGroup() {
		if (this.group != null) {
			return this.group.replaceAll("\\.", "_");
		}
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getOrder() {
		if (this.order != null) {
			return this.order.replaceAll("\\.", "_");
		}
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getCross() {
		if (this.cross != null) {
			return this.cross.replaceAll("\\.", "_");
		}
		return cross;
	}

	public void setCross(String cross) {
		this.cross = cross;
	}

	public String getAggs() {
		if (this.aggs != null) {
			return this.aggs.replaceAll("\\.", "_");
		}
		return aggs;
	}

	public void setAggs(String aggs) {
		this.aggs = aggs;
	}

	public int getMaster() {
		return master;
	}

	public void setMaster(int master) {
		this.master = master;
	}

	public int getIsNew() {
		return isNew;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}

	public DataTable<DataMap> getDataTable() {
		return dataTable;
	}

	/**
	 * Writes a 1-based "rownumber" into each row in place, e.g. three rows get 1, 2 and 3; a table
	 * shared with other sources carries these numbers too.
	 */
	public void setDataTable(DataTable dataTable) {
		this.dataTable = dataTable;
		if (dataTable != null && !dataTable.isEmpty()) {
			DataMap dataMap = null;
			for (int i = 0; i < dataTable.size(); i++) {
				dataMap = (DataMap) dataTable.get(i);
				dataMap.put("rownumber", i + 1);
			}
		}
	}

}
