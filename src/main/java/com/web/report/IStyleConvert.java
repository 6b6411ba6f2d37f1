/*
 * Contract for applying one style value to a cell style within a workbook.
 */
package com.web.report;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;

public interface IStyleConvert {
	void format(HSSFWorkbook wb, CellStyle cellStyle, String styleValue);
}
