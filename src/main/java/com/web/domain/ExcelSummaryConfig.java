/*
 * Holds spreadsheet summary settings and applies no checks: an int type, an int all-summary flag,
 * the name and time column names, and an array of columns to summarize.
 */
package com.web.domain;

public class ExcelSummaryConfig {
	private int type;
	private int isAllSummary;
	private String nameColumn;
	private String timeColumn;
	private String[] summaryColumns;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIsAllSummary() {
		return isAllSummary;
	}

	public void setIsAllSummary(int isAllSummary) {
		this.isAllSummary = isAllSummary;
	}

	public String getNameColumn() {
		return nameColumn;
	}

	public void setNameColumn(String nameColumn) {
		this.nameColumn = nameColumn;
	}

	public String getTimeColumn() {
		return timeColumn;
	}

	public void setTimeColumn(String timeColumn) {
		this.timeColumn = timeColumn;
	}

	/**
	 * The array is returned and stored as the same reference, so a caller that changes its
	 * elements changes this configuration too.
	 */
	public String[] getSummaryColumns() {
		return summaryColumns;
	}

	public void setSummaryColumns(String[] summaryColumns) {
		this.summaryColumns = summaryColumns;
	}

}
