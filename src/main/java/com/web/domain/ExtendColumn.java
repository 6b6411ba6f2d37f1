/*
 * Extra Excel column. Besides the ExcelColumn settings, it names the column it follows and holds
 * an IFillData that supplies its data.
 */
package com.web.domain;

import com.web.inter.IFillData;

/**
 * Excel导出的扩展列
 */
public class ExtendColumn extends ExcelColumn {
	/** 插在此列（dataKey）之后 */
	private String previousColumn;
	/** 填充本列数据 */
	private IFillData fillData;

	public String getPreviousColumn() {
		return previousColumn;
	}

	public void setPreviousColumn(String previousColumn) {
		this.previousColumn = previousColumn;
	}

	public IFillData getFillData() {
		return fillData;
	}

	public void setFillData(IFillData fillData) {
		this.fillData = fillData;
	}
}
