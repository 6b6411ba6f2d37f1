/*
 * Parameters for building cross data from a loaded table: the aggregate field names, the cross
 * setting, and filter, group and order text. It does no processing of its own.
 */
package com.web.report;

import com.tsc9526.monalisa.core.query.datatable.DataMap;
import com.tsc9526.monalisa.core.query.datatable.DataTable;

import java.util.List;

/**
 * 交叉数据源参数
 */
public class CrossInfo {
	private List<String> aggFeilds;
	private String cross;
	/**
	 * Rows in the DataTable<DataMap> form that DefaultDataSourceLoader.getDataSourceResult
	 * returns: one DataMap per row, keyed by column label.
	 */
	private DataTable<DataMap> dataSoure;
	private String filter;
	private String group;
	private String order;

	public List<String> getAggFeilds() {
		return aggFeilds;
	}

	public void setAggFeilds(List<String> aggFeilds) {
		this.aggFeilds = aggFeilds;
	}

	public String getCross() {
		return cross;
	}

	public void setCross(String cross) {
		this.cross = cross;
	}

	public DataTable<DataMap> getDataSoure() {
		return dataSoure;
	}

	public void setDataSoure(DataTable<DataMap> dataSoure) {
		this.dataSoure = dataSoure;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

}
