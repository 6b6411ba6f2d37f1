// Stand-in for the author's unpublished data-access library (com.data.access): a small JDBC implementation on MariaDB.
package com.data.access.domain;

import java.util.List;

/** One page of rows; pageIndex is the 1-based page number. */
public class DataPage<T> {
	private List<T> rows;
	private int pageIndex;
	private int pageSize;
	private long total;

	public DataPage() {
	}

	public DataPage(List<T> rows, int pageIndex, int pageSize, long total) {
		this.rows = rows;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		this.total = total;
	}

	public List<T> getRows() {
		return rows;
	}

	public void setRows(List<T> rows) {
		this.rows = rows;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}
}
