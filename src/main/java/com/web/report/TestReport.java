/*
 * Drives the report engine with hand-written templates and prints or saves what it produces. Most
 * tests parse a Report template, and often a DataSourceDescription, with fastjson, then pass both
 * to ReportService backed by a DefaultDataSourceLoader. They get back either HTML, a print layout
 * or an Excel Workbook. HTML is wrapped in a fixed XHTML page carrying the report CSS and written
 * through FileUtils to /test2.html, and workbooks go to /testReport.xls. The class has no fields,
 * so the tests share no state and can be called in any order, though several reuse the same output
 * path. testDataTable edits a parsed Table directly, and testExportReport builds a POI workbook by
 * hand through createCell.
 */
package com.web.report;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.base.util.FileUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * Holds only static test methods and one private POI helper, with no fields, so every test method
 * builds its own inputs from string literals.
 */
public class TestReport {

	/**
	 * Smallest check that fastjson is on the classpath: builds a JSONObject and prints its JSON
	 * text.
	 */
	static void test1() {
		// JSONObject acts as a map, so each put below adds one key/value pair that shows up in the
		// printed object.
		JSONObject jsonObj = new JSONObject();

		jsonObj.put("key1", "value1");
		jsonObj.put("key2", "value2");
		jsonObj.put("key3", "value3");
		System.out.println(jsonObj);
	}

	/**
	 * Renders a one-table, one-row template without any data source by calling Report.render
	 * directly, skipping ReportService.
	 */
	static void test2() throws IOException {
		// The template uses unquoted keys, which fastjson's parser accepts. It holds one table
		// with one row of six literal header cells.
		String reportTemplate = "{tables:[{rows:[{cells:[{value:\"列1\"},{value:\"列2\"},{value:\"列3\"},{value:\"列4\"},{value:\"列5\"},{value:\"列6\"}]}]}]}";
		// parseObject maps the nested tables/rows/cells arrays onto the Report object graph by
		// property name.
		Report report = JSON.parseObject(reportTemplate, Report.class);
		// Serialising the parsed report back out shows which template keys were bound to Report
		// properties and which were dropped.
		System.out.println(JSON.toJSONString(report));
		// render appends markup into this builder instead of returning a string, so the builder
		// must exist before the call.
		StringBuilder sb = new StringBuilder();
		report.render(sb);
		// String.format puts the rendered table into the %s inside body. The page template has no
		// other % conversion, so any % added to this CSS must be written as %% or format throws.
		// This test passes true as the last FileUtils.append argument, while the later tests call
		// append2 with false.
		FileUtils.append("/test2.html", String.format(
				"<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title></title>  <style type=\"text/css\">    .Report {table-layout:fixed;border-top:thin solid #ccc;border-left:thin solid #ccc;border-collapse:collapse;left:0px;right:0px;margin:auto;}.Report td {border:0px solid #ccc;border-bottom-width:thin;border-right-width:thin;font-size: 12px;padding:4px;height:13.5px;white-space:nowrap;overflow:hidden;text-overflow:ellipsis;}.Report th {border:0px solid #ccc;border-right-width:thin;font-size: 0px;padding:0px;padding-left:4px;padding-right:4px;}.pagerSymbol{page-break-after: always;display:block;height:25px;}.splitTableSymbol{display:block;height:25px;}.pager td{text-align:center;border:none!important;border-right:1px solid #ffffff!important;}</style></head><body style=\"margin:0px;padding:5px 5px 5px 5px\">%s</body></html>",
				sb.toString()), true);
	}

	/**
	 * Same six-column template as test2, but rendered through ReportService with a data source
	 * description, and the result is only printed.
	 */
	static void test3() throws IOException {
		String reportTemplate = "{tables:[{rows:[{cells:[{value:\"列1\"},{value:\"列2\"},{value:\"列3\"},{value:\"列4\"},{value:\"列5\"},{value:\"列6\"}]}]}]}";
		Report report = JSON.parseObject(reportTemplate, Report.class);
		// Describes four objects (sys_project, sys_enum, sys_entry, sys_menu) with their field
		// names. refationList pairs rel/relName with ref/refName: sys_project.project_id to
		// sys_enum.project_id, sys_enum.enum_id to sys_entry.enum_id, and sys_menu.project_id to
		// sys_project.project_id.
		String dataSourceDefine = "{name:\"testReportDataSource\",displayName:\"测试报表数据源\",objectList:[{name:\"sys_project\",displayName:\"项目\",level:0,fields:[{name:\"project_alias\",displayName:\"项目别名\"},{name:\"project_name\",displayName:\"项目名称\"},{name:\"release_file_name\",displayName:\"发布包名\"},{name:\"create_time\",displayName:\"创建时间\"}]},{name:\"sys_enum\",displayName:\"项目枚举\",fields:[{name:\"alias\",displayName:\"别名\"},{name:\"name\",displayName:\"名称\"},{name:\"value_type\",displayName:\"类型\"}]},{name:\"sys_entry\",displayName:\"项目枚举明细\",fields:[{name:\"entry_name\",displayName:\"显示名称\"},{name:\"name\",displayName:\"项目名称\"},{name:\"value\",displayName:\"数据值\"}]},{name:\"sys_menu\",displayName:\"项目发布菜单\",level:0,fields:[{name:\"name\",displayName:\"菜单名称\"},{name:\"value\",displayName:\"菜单数据\"},{name:\"object_alias\",displayName:\"菜单对象别名\"}]},],refationList:[{rel:\"sys_project\",relName:\"project_id\",ref:\"sys_enum\",refName:\"project_id\"},{rel:\"sys_enum\",relName:\"enum_id\",ref:\"sys_entry\",refName:\"enum_id\"},{rel:\"sys_menu\",relName:\"project_id\",ref:\"sys_project\",refName:\"project_id\"}]}";
		// fastjson fills DataSourceDescription from the objectList and refationList keys, so these
		// key spellings must match its property names.
		DataSourceDescription dataSourceDescription = JSON.parseObject(dataSourceDefine,
				DataSourceDescription.class);
		System.out.println(JSON.toJSONString(dataSourceDescription));
		// The null third argument means no runtime filters. The template has no data-bound cells,
		// so the output should match test2's static table.
		String result = new ReportService(new DefaultDataSourceLoader()).renderReport(report, dataSourceDescription,
				null);
		System.out.println(result);
	}

	/**
	 * Works on the Table model directly. It parses a seven-row template, then clones rows and
	 * inserts rows and columns before rendering, without using ReportService or any data.
	 */
	static void testDataTable() throws IOException {
		// The template mixes colspan/rowspan header rows with a last row of type:2 cells holding
		// object.field paths. That last row carries dataSource "sys_project" and loop:1, and the
		// table sets ds "sys_project" and loop:0.
		String reportTemplate = "{tables:[{rows:[{cells:[{value:\"测试报表\",colspan:6,attributes:{text_align:\"center\"}}]},{cells:[{value:\"合并13\",colspan:3,attributes:{text_align:\"center\"}},{value:\"动态合并列\",colspan:3,attributes:{text_align:\"center\"}}]},{cells:[{value:\"column1\",rowspan:2},{value:\"column2\"},{value:\"column3\",colspan:2},{value:\"column4\",colspan:2}]},{cells:[{value:\"哈哈\",colspan:3},{value:\"吼吼\",colspan:2}]},{cells:[{value:\"AAA\",colspan:2},{value:\"BBB\",colspan:2}{value:\"CCC\",colspan:2}]},{cells:[{value:\"列1\"},{value:\"列2\"},{value:\"列3\"},{value:\"列4\"},{value:\"列5\"},{value:\"列6\"}]},{cells:[{value:\"sys_project.project_alias\",type:2},{value:\"sys_project.project_name\",type:2},{value:\"sys_project.release_file_name\",type:2},{value:\"sys_enum.name\",type:2},{value:\"sys_entry.entry_name\",type:2},{value:\"sys_entry.name\",type:2}],dataSource:\"sys_project\",loop:1}],ds:\"sys_project\",loop:0}]}";
		Report report = JSON.parseObject(reportTemplate, Report.class);
		// Only the first table is edited, and every add call below mutates it in place.
		Table dt = report.getTables().get(0);
		// Called before any clone or add call, so those operations work on a table whose row and
		// column setup has already run.
		dt.initRowColumns();
		// clone(false) copies the first row and the copy gets its own first cell value below. The
		// false flag is passed as-is to Row.clone.
		Row tempRow = dt.getRows().get(0).clone(false);
		tempRow.getCells().get(0).setValue("测试addRow");
		// The negative indexes -1 and -2 passed to addRow and addColumn are position codes read by
		// Table, not list indexes.
		dt.addRow(-1, tempRow);
		// This second clone is taken from the third row of the current list, so it depends on how
		// the -1 insert above shifted the rows.
		tempRow = dt.getRows().get(2).clone(false);
		dt.addRow(-2, tempRow);
		Cell tempCell = new Cell();
		// tempCell ends up as a fresh Cell whose only set property is its value; colspan and other
		// settings stay at Cell's defaults.
		tempCell = new Cell();
		tempCell.setValue("首列");
		dt.addColumn(-1, tempCell);
		tempCell = new Cell();
		tempCell.setValue("最后一列");
		dt.addColumn(-2, tempCell);
		// Ten new cells, labelled with i from 0 to 9, are each inserted at column index 6, so
		// their final order depends on how addColumn shifts cells that are already at that index.
		for (int i = 0; i < 10; i++) {
			tempCell = new Cell();
			tempCell.setValue("第" + i + "列");
			dt.addColumn(6, tempCell);
		}
		// render runs on the mutated model, so the HTML shows the inserted rows and columns next
		// to the template ones.
		StringBuilder sb = new StringBuilder();
		report.render(sb);
		// Uses append2 with false instead of append with true, but builds the same page wrapper.
		FileUtils.append2("/test2.html", String.format(
				"<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title></title>  <style type=\"text/css\">    .Report {table-layout:fixed;border-top:thin solid #ccc;border-left:thin solid #ccc;border-collapse:collapse;left:0px;right:0px;margin:auto;}.Report td {border:0px solid #ccc;border-bottom-width:thin;border-right-width:thin;font-size: 12px;padding:4px;height:13.5px;white-space:nowrap;overflow:hidden;text-overflow:ellipsis;}.Report th {border:0px solid #ccc;border-right-width:thin;font-size: 0px;padding:0px;padding-left:4px;padding-right:4px;}.pagerSymbol{page-break-after: always;display:block;height:25px;}.splitTableSymbol{display:block;height:25px;}.pager td{text-align:center;border:none!important;border-right:1px solid #ffffff!important;}</style></head><body style=\"margin:0px;padding:5px 5px 5px 5px\">%s</body></html>",
				sb.toString()), false);
	}

	/**
	 * Full HTML rendering of a seven-column report whose header rows merge equal neighbours and
	 * whose data row repeats over sys_project.
	 */
	static void testReport() throws IOException {
		// Column widths add up to the title's colspan 7. In the third row, column1 (1, rowspan 2)
		// + column2 (1) + column3 (3) + column4 (2) = 7. The fourth row's 3 + 3 = 6 plus the
		// column still held by column1's rowspan gives 7, and the fifth row gives 2 + 2 + 3 = 7.
		// Equal adjacent values such as the two "哈哈" cells are flagged hmerge:1, the first four
		// data cells rmerge:1, and the data row's dataSource names sourceName sys_project with the
		// new name new_sys_project.
		String reportTemplate = "{tables:[{rows:[{cells:[{value:\"测试报表\",colspan:7,attributes:{text_align:\"center\"}}]},{cells:[{value:\"合并13\",colspan:3,attributes:{text_align:\"center\"}},{value:\"动态合并列\",colspan:4,attributes:{text_align:\"center\"}}]},{cells:[{value:\"column1\",rowspan:2},{value:\"column2\"},{value:\"column3\",colspan:3},{value:\"column4\",colspan:2}]},{cells:[{value:\"哈哈\",colspan:3,hmerge:1},{value:\"哈哈\",colspan:3,hmerge:1}]},{cells:[{value:\"AAA\",colspan:2,hmerge:1},{value:\"AAA\",colspan:2,hmerge:1}{value:\"CCC\",colspan:3,hmerge:1}]},{cells:[{value:\"序号\"},{value:\"列1\",hmerge:1},{value:\"列2\",hmerge:1},{value:\"列2\",hmerge:1},{value:\"列2\",hmerge:1},{value:\"列5\",hmerge:1},{value:\"列6\",hmerge:1}]},{cells:[{value:\"rownumber\",type:2},{value:\"sys_project.project_alias\",type:2,rmerge:1},{value:\"sys_project.project_name\",type:2,rmerge:1},{value:\"sys_project.release_file_name\",type:2,rmerge:1},{value:\"sys_enum.name\",type:2,rmerge:1},{value:\"sys_entry.entry_name\",type:2},{value:\"sys_entry.name\",type:2}],dataSource:{sourceName:\"sys_project\",name:\"new_sys_project\"},loop:1}]}]}";
		Report report = JSON.parseObject(reportTemplate, Report.class);
		// Same four-object, three-relation description as test3, so the data row can reach
		// sys_enum and sys_entry fields through the project_id and enum_id links.
		String dataSourceDefine = "{name:\"testReportDataSource\",displayName:\"测试报表数据源\",objectList:[{name:\"sys_project\",displayName:\"项目\",level:0,fields:[{name:\"project_alias\",displayName:\"项目别名\"},{name:\"project_name\",displayName:\"项目名称\"},{name:\"release_file_name\",displayName:\"发布包名\"},{name:\"create_time\",displayName:\"创建时间\"}]},{name:\"sys_enum\",displayName:\"项目枚举\",fields:[{name:\"alias\",displayName:\"别名\"},{name:\"name\",displayName:\"名称\"},{name:\"value_type\",displayName:\"类型\"}]},{name:\"sys_entry\",displayName:\"项目枚举明细\",fields:[{name:\"entry_name\",displayName:\"显示名称\"},{name:\"name\",displayName:\"项目名称\"},{name:\"value\",displayName:\"数据值\"}]},{name:\"sys_menu\",displayName:\"项目发布菜单\",level:0,fields:[{name:\"name\",displayName:\"菜单名称\"},{name:\"value\",displayName:\"菜单数据\"},{name:\"object_alias\",displayName:\"菜单对象别名\"}]},],refationList:[{rel:\"sys_project\",relName:\"project_id\",ref:\"sys_enum\",refName:\"project_id\"},{rel:\"sys_enum\",relName:\"enum_id\",ref:\"sys_entry\",refName:\"enum_id\"},{rel:\"sys_menu\",relName:\"project_id\",ref:\"sys_project\",refName:\"project_id\"}]}";
		DataSourceDescription dataSourceDescription = JSON.parseObject(dataSourceDefine,
				DataSourceDescription.class);
		// renderReport returns a complete HTML fragment, and it is this string that goes into the
		// page wrapper, not a StringBuilder.
		String result = new ReportService(new DefaultDataSourceLoader()).renderReport(report, dataSourceDescription,
				null);
		// The page wrapper matches test2, so any style change must be copied into every test that
		// writes HTML.
		FileUtils.append2("/test2.html", String.format(
				"<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title></title>  <style type=\"text/css\">    .Report {table-layout:fixed;border-top:thin solid #ccc;border-left:thin solid #ccc;border-collapse:collapse;left:0px;right:0px;margin:auto;}.Report td {border:0px solid #ccc;border-bottom-width:thin;border-right-width:thin;font-size: 12px;padding:4px;height:13.5px;white-space:nowrap;overflow:hidden;text-overflow:ellipsis;}.Report th {border:0px solid #ccc;border-right-width:thin;font-size: 0px;padding:0px;padding-left:4px;padding-right:4px;}.pagerSymbol{page-break-after: always;display:block;height:25px;}.splitTableSymbol{display:block;height:25px;}.pager td{text-align:center;border:none!important;border-right:1px solid #ffffff!important;}</style></head><body style=\"margin:0px;padding:5px 5px 5px 5px\">%s</body></html>",
				result), false);
	}

	/**
	 * Sends the same template and description as testReport into an Excel workbook instead of
	 * HTML.
	 */
	static void testReportExport() throws IOException {
		// This template matches testReport's, which lets the HTML and Excel output of one layout
		// be compared.
		String reportTemplate = "{tables:[{rows:[{cells:[{value:\"测试报表\",colspan:7,attributes:{text_align:\"center\"}}]},{cells:[{value:\"合并13\",colspan:3,attributes:{text_align:\"center\"}},{value:\"动态合并列\",colspan:4,attributes:{text_align:\"center\"}}]},{cells:[{value:\"column1\",rowspan:2},{value:\"column2\"},{value:\"column3\",colspan:3},{value:\"column4\",colspan:2}]},{cells:[{value:\"哈哈\",colspan:3,hmerge:1},{value:\"哈哈\",colspan:3,hmerge:1}]},{cells:[{value:\"AAA\",colspan:2,hmerge:1},{value:\"AAA\",colspan:2,hmerge:1}{value:\"CCC\",colspan:3,hmerge:1}]},{cells:[{value:\"序号\"},{value:\"列1\",hmerge:1},{value:\"列2\",hmerge:1},{value:\"列2\",hmerge:1},{value:\"列2\",hmerge:1},{value:\"列5\",hmerge:1},{value:\"列6\",hmerge:1}]},{cells:[{value:\"rownumber\",type:2},{value:\"sys_project.project_alias\",type:2,rmerge:1},{value:\"sys_project.project_name\",type:2,rmerge:1},{value:\"sys_project.release_file_name\",type:2,rmerge:1},{value:\"sys_enum.name\",type:2,rmerge:1},{value:\"sys_entry.entry_name\",type:2},{value:\"sys_entry.name\",type:2}],dataSource:{sourceName:\"sys_project\",name:\"new_sys_project\"},loop:1}]}]}";
		Report report = JSON.parseObject(reportTemplate, Report.class);
		String dataSourceDefine = "{name:\"testReportDataSource\",displayName:\"测试报表数据源\",objectList:[{name:\"sys_project\",displayName:\"项目\",level:0,fields:[{name:\"project_alias\",displayName:\"项目别名\"},{name:\"project_name\",displayName:\"项目名称\"},{name:\"release_file_name\",displayName:\"发布包名\"},{name:\"create_time\",displayName:\"创建时间\"}]},{name:\"sys_enum\",displayName:\"项目枚举\",fields:[{name:\"alias\",displayName:\"别名\"},{name:\"name\",displayName:\"名称\"},{name:\"value_type\",displayName:\"类型\"}]},{name:\"sys_entry\",displayName:\"项目枚举明细\",fields:[{name:\"entry_name\",displayName:\"显示名称\"},{name:\"name\",displayName:\"项目名称\"},{name:\"value\",displayName:\"数据值\"}]},{name:\"sys_menu\",displayName:\"项目发布菜单\",level:0,fields:[{name:\"name\",displayName:\"菜单名称\"},{name:\"value\",displayName:\"菜单数据\"},{name:\"object_alias\",displayName:\"菜单对象别名\"}]},],refationList:[{rel:\"sys_project\",relName:\"project_id\",ref:\"sys_enum\",refName:\"project_id\"},{rel:\"sys_enum\",relName:\"enum_id\",ref:\"sys_entry\",refName:\"enum_id\"},{rel:\"sys_menu\",relName:\"project_id\",ref:\"sys_project\",refName:\"project_id\"}]}";
		DataSourceDescription dataSourceDescription = JSON.parseObject(dataSourceDefine,
				DataSourceDescription.class);
		// The false final argument to exprotExcel is the one flag this test changes;
		// testCrossFilterReportExport passes true.
		Workbook book = new ReportService(new DefaultDataSourceLoader()).exprotExcel(report, dataSourceDescription,
				null, false);
		// FileOutputStream creates or truncates /testReport.xls, so each export test overwrites
		// the previous file.
		FileOutputStream fileOut = new FileOutputStream("/testReport.xls");
		// write serialises the whole workbook to the stream in one call, and close runs only after
		// write returns normally.
		book.write(fileOut);
		fileOut.close();
	}

	/**
	 * Renders a paged print layout through ReportService.print instead of renderReport.
	 */
	static void testReportPrint() throws IOException {
		// It differs from testReport in three places. The CCC header cell has type:5, the last
		// data cell has type:6 with a text holding two #{object.field} placeholders, and the table
		// sets isPagePrint:1. The page CSS defines pagerSymbol with page-break-after, which is
		// what the print output relies on for breaks.
		String reportTemplate = "{tables:[{rows:[{cells:[{value:\"测试报表\",colspan:7,attributes:{text_align:\"center\"}}]},{cells:[{value:\"合并13\",colspan:3,attributes:{text_align:\"center\"}},{value:\"动态合并列\",colspan:4,attributes:{text_align:\"center\"}}]},{cells:[{value:\"column1\",rowspan:2},{value:\"column2\"},{value:\"column3\",colspan:3},{value:\"column4\",colspan:2}]},{cells:[{value:\"哈哈\",colspan:3,hmerge:1},{value:\"哈哈\",colspan:3,hmerge:1}]},{cells:[{value:\"AAA\",colspan:2,hmerge:1},{value:\"AAA\",colspan:2,hmerge:1},{value:\"CCC\",colspan:3,type:5}]},{cells:[{value:\"序号\"},{value:\"列1\",hmerge:1},{value:\"列2\",hmerge:1},{value:\"列2\",hmerge:1},{value:\"列2\",hmerge:1},{value:\"列5\",hmerge:1},{value:\"列6\",hmerge:1}]},{cells:[{value:\"rownumber\",type:2},{value:\"sys_project.project_alias\",type:2,rmerge:1},{value:\"sys_project.project_name\",type:2,rmerge:1},{value:\"sys_project.release_file_name\",type:2,rmerge:1},{value:\"sys_enum.name\",type:2,rmerge:1},{value:\"sys_entry.entry_name\",type:2},{value:\"#{sys_entry.name}数据值为:#{sys_entry.value}\",type:6}],dataSource:{sourceName:\"sys_project\",name:\"new_sys_project\"},loop:1}],isPagePrint:1}]}";
		Report report = JSON.parseObject(reportTemplate, Report.class);
		String dataSourceDefine = "{name:\"testReportDataSource\",displayName:\"测试报表数据源\",objectList:[{name:\"sys_project\",displayName:\"项目\",level:0,fields:[{name:\"project_alias\",displayName:\"项目别名\"},{name:\"project_name\",displayName:\"项目名称\"},{name:\"release_file_name\",displayName:\"发布包名\"},{name:\"create_time\",displayName:\"创建时间\"}]},{name:\"sys_enum\",displayName:\"项目枚举\",fields:[{name:\"alias\",displayName:\"别名\"},{name:\"name\",displayName:\"名称\"},{name:\"value_type\",displayName:\"类型\"}]},{name:\"sys_entry\",displayName:\"项目枚举明细\",fields:[{name:\"entry_name\",displayName:\"显示名称\"},{name:\"name\",displayName:\"项目名称\"},{name:\"value\",displayName:\"数据值\"}]},{name:\"sys_menu\",displayName:\"项目发布菜单\",level:0,fields:[{name:\"name\",displayName:\"菜单名称\"},{name:\"value\",displayName:\"菜单数据\"},{name:\"object_alias\",displayName:\"菜单对象别名\"}]},],refationList:[{rel:\"sys_project\",relName:\"project_id\",ref:\"sys_enum\",refName:\"project_id\"},{rel:\"sys_enum\",relName:\"enum_id\",ref:\"sys_entry\",refName:\"enum_id\"},{rel:\"sys_menu\",relName:\"project_id\",ref:\"sys_project\",refName:\"project_id\"}]}";
		DataSourceDescription dataSourceDescription = JSON.parseObject(dataSourceDefine,
				DataSourceDescription.class);
		// print takes the same three arguments as renderReport, with null meaning no runtime
		// filters.
		String result = new ReportService(new DefaultDataSourceLoader()).print(report, dataSourceDescription, null);
		// Paged output goes into the same HTML shell, so the pagerSymbol and pager rules in the
		// wrapper's CSS are where page breaks and pager styling come from.
		FileUtils.append2("/test2.html", String.format(
				"<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title></title>  <style type=\"text/css\">    .Report {table-layout:fixed;border-top:thin solid #ccc;border-left:thin solid #ccc;border-collapse:collapse;left:0px;right:0px;margin:auto;}.Report td {border:0px solid #ccc;border-bottom-width:thin;border-right-width:thin;font-size: 12px;padding:4px;height:13.5px;white-space:nowrap;overflow:hidden;text-overflow:ellipsis;}.Report th {border:0px solid #ccc;border-right-width:thin;font-size: 0px;padding:0px;padding-left:4px;padding-right:4px;}.pagerSymbol{page-break-after: always;display:block;height:25px;}.splitTableSymbol{display:block;height:25px;}.pager td{text-align:center;border:none!important;border-right:1px solid #ffffff!important;}</style></head><body style=\"margin:0px;padding:5px 5px 5px 5px\">%s</body></html>",
				result), false);
	}

	/**
	 * Single-object report that totals a named data cell in a footer row.
	 */
	static void testAggReport() throws IOException {
		// The data cell for test_user_score.score is given cellName "aggScroe". The footer cell
		// with type:3 and aggName "sum" refers back to it by that name, so both spellings must
		// stay the same. The row filter writes the field as test_user_score_score, object and
		// field joined by an underscore.
		String reportTemplate = "{tables:[{rows:[{cells:[{value:\"测试交叉报表\",colspan:3,attributes:{text_align:\"center\"}}]},{cells:[{value:\"合并13\",colspan:2,attributes:{text_align:\"center\"}},{value:\"动态合并列\",colspan:1,attributes:{text_align:\"center\"}}]},{cells:[{value:\"column1\",rowspan:2},{value:\"column2\"},{value:\"column3\",colspan:1}]},{cells:[{value:\"哈哈\",colspan:1,hmerge:1},{value:\"哈哈\",colspan:1,hmerge:1}]},{cells:[{value:\"AAA\",colspan:1},{value:\"BBB\",colspan:2}]},{cells:[{value:\"序号\"},{value:\"用户名\"},{value:\"课程\",type:1}]},{cells:[{value:\"test_user_score.score\",type:2,cellName:\"aggScroe\"},{value:\"test_user_score.user_name\",type:2},{value:\"test_user_score.user_couse_name\",type:2}],dataSource:{sourceName:\"test_user_score\",name:\"new_test_user_score\",filter:\"test_user_score_score<5\"},loop:1},{cells:[{value:\"aggScroe\",type:3,aggName:\"sum\"},{value:\"用户名\"},{value:\"课程\",type:1}]}]}]}";
		Report report = JSON.parseObject(reportTemplate, Report.class);
		// One object, test_user_score, with four fields and an empty refationList, since no joins
		// are needed.
		String dataSourceDefine = "{name:\"testReportDataSource\",displayName:\"测试报表数据源\",objectList:[{name:\"test_user_score\",displayName:\"用户课程分数\",level:0,fields:[{name:\"user_id\",displayName:\"用户ID\"},{name:\"user_name\",displayName:\"用户姓名\"},{name:\"user_couse_name\",displayName:\"课程名称\"},{name:\"score\",displayName:\"分数\"}]}],refationList:[]}";
		DataSourceDescription dataSourceDescription = JSON.parseObject(dataSourceDefine,
				DataSourceDescription.class);
		// With a null filter list, the only row restriction comes from the filter text inside the
		// template.
		String result = new ReportService(new DefaultDataSourceLoader()).renderReport(report, dataSourceDescription,
				null);
		FileUtils.append2("/test2.html", String.format(
				"<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title></title>  <style type=\"text/css\">    .Report {table-layout:fixed;border-top:thin solid #ccc;border-left:thin solid #ccc;border-collapse:collapse;left:0px;right:0px;margin:auto;}.Report td {border:0px solid #ccc;border-bottom-width:thin;border-right-width:thin;font-size: 12px;padding:4px;height:13.5px;white-space:nowrap;overflow:hidden;text-overflow:ellipsis;}.Report th {border:0px solid #ccc;border-right-width:thin;font-size: 0px;padding:0px;padding-left:4px;padding-right:4px;}.pagerSymbol{page-break-after: always;display:block;height:25px;}.splitTableSymbol{display:block;height:25px;}.pager td{text-align:center;border:none!important;border-right:1px solid #ffffff!important;}</style></head><body style=\"margin:0px;padding:5px 5px 5px 5px\">%s</body></html>",
				result), false);
	}

	/**
	 * Repeats a whole table per sys_project row and, inside it, a menu row per sys_menu row tied
	 * to the current project.
	 */
	static void testLoopTableReport() throws IOException {
		// The table-level dataSource loops over sys_project with filter "
		// sys_project_project_alias <> 'sapi' ". The inner row's filter "sys_menu_project_id =
		// #{sys_project_project_id}" takes the current outer row's value through the #{}
		// placeholder. The "项目ID" row also prints sys_project_project_id in underscore form.
		String reportTemplate = "{tables:[{rows:[{cells:[{value:\"项目名称\"},{value:\"sys_project.project_name\",type:2,colspan:3}]},{cells:[{value:\"项目别名\"},{value:\"sys_project.project_alias\",type:2,colspan:3}]},{cells:[{value:\"发布包名\"},{value:\"sys_project.release_file_name\",type:2,colspan:3}]},{cells:[{value:\"创建时间\"},{value:\"sys_project.create_time\",type:2,colspan:3}]},{cells:[{value:\"项目ID\"},{value:\"sys_project_project_id\",type:2,colspan:3}]}, {cells:[{value:\"项目菜单明细\",colspan:4,attributes:{text_align:\"center\"}}]},{cells:[{value:\"rownumber\",type:2},{value:\"菜单名称\",type:1},{value:\"菜单数据\",type:1},{value:\"菜单对象别名\",type:1}]}, {cells:[{value:\"rownumber\",type:2},{value:\"sys_menu.name\",type:2},{value:\"sys_menu.value\",type:2},{value:\"sys_menu.object_alias\",type:2}],dataSource:{sourceName:\"sys_menu\",name:\"new_sys_menu\",filter:\"sys_menu_project_id = #{sys_project_project_id}\"},loop:1}],dataSource:{sourceName:\"sys_project\",name:\"new_sys_project\",filter:\" sys_project_project_alias <> 'sapi' \"},loop:1},]}";
		Report report = JSON.parseObject(reportTemplate, Report.class);
		// Unlike the earlier descriptions, project_id is listed as a field on both sys_project and
		// sys_menu. The inner filter and the ID row refer to those columns, and the only relation
		// kept is sys_menu.project_id to sys_project.project_id.
		String dataSourceDefine = "{name:\"testReportDataSource\",displayName:\"测试报表数据源\",objectList:[{name:\"sys_project\",displayName:\"项目\",level:0,fields:[{name:\"project_id\",displayName:\"项目ID\"},{name:\"project_alias\",displayName:\"项目别名\"},{name:\"project_name\",displayName:\"项目名称\"},{name:\"release_file_name\",displayName:\"发布包名\"},{name:\"create_time\",displayName:\"创建时间\"}]},{name:\"sys_enum\",displayName:\"项目枚举\",fields:[{name:\"alias\",displayName:\"别名\"},{name:\"name\",displayName:\"名称\"},{name:\"value_type\",displayName:\"类型\"}]},{name:\"sys_entry\",displayName:\"项目枚举明细\",fields:[{name:\"entry_name\",displayName:\"显示名称\"},{name:\"name\",displayName:\"项目名称\"},{name:\"value\",displayName:\"数据值\"}]},{name:\"sys_menu\",displayName:\"项目发布菜单\",level:0,fields:[{name:\"project_id\",displayName:\"项目ID\"},{name:\"name\",displayName:\"菜单名称\"},{name:\"value\",displayName:\"菜单数据\"},{name:\"object_alias\",displayName:\"菜单对象别名\"}]},],refationList:[{rel:\"sys_menu\",relName:\"project_id\",ref:\"sys_project\",refName:\"project_id\"}]}";
		DataSourceDescription dataSourceDescription = JSON.parseObject(dataSourceDefine,
				DataSourceDescription.class);
		// The nested loops run inside renderReport, which returns them as one HTML string.
		String result = new ReportService(new DefaultDataSourceLoader()).renderReport(report, dataSourceDescription,
				null);
		// Writes the looped HTML into the same shared page wrapper.
		FileUtils.append2("/test2.html", String.format(
				"<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title></title>  <style type=\"text/css\">    .Report {table-layout:fixed;border-top:thin solid #ccc;border-left:thin solid #ccc;border-collapse:collapse;left:0px;right:0px;margin:auto;}.Report td {border:0px solid #ccc;border-bottom-width:thin;border-right-width:thin;font-size: 12px;padding:4px;height:13.5px;white-space:nowrap;overflow:hidden;text-overflow:ellipsis;}.Report th {border:0px solid #ccc;border-right-width:thin;font-size: 0px;padding:0px;padding-left:4px;padding-right:4px;}.pagerSymbol{page-break-after: always;display:block;height:25px;}.splitTableSymbol{display:block;height:25px;}.pager td{text-align:center;border:none!important;border-right:1px solid #ffffff!important;}</style></head><body style=\"margin:0px;padding:5px 5px 5px 5px\">%s</body></html>",
				result), false);
	}

	/**
	 * Excel version of testLoopTableReport. The table also defines sheetName, so each repeated
	 * table can be named from its project row.
	 */
	static void testLoopTableReportExport() throws IOException {
		// sheetName "sheet#{sys_project.project_name}-#{sys_project.project_alias}菜单信息" puts
		// dotted field paths in #{}, while the filters use the underscore form. Excel limits sheet
		// names to 31 characters, so long project names reach that limit quickly.
		String reportTemplate = "{tables:[{rows:[{cells:[{value:\"项目名称\"},{value:\"sys_project.project_name\",type:2,colspan:3}]},{cells:[{value:\"项目别名\"},{value:\"sys_project.project_alias\",type:2,colspan:3}]},{cells:[{value:\"发布包名\"},{value:\"sys_project.release_file_name\",type:2,colspan:3}]},{cells:[{value:\"创建时间\"},{value:\"sys_project.create_time\",type:2,colspan:3}]},{cells:[{value:\"项目ID\"},{value:\"sys_project_project_id\",type:2,colspan:3}]}, {cells:[{value:\"项目菜单明细\",colspan:4,attributes:{text_align:\"center\"}}]},{cells:[{value:\"rownumber\",type:2},{value:\"菜单名称\",type:1},{value:\"菜单数据\",type:1},{value:\"菜单对象别名\",type:1}]}, {cells:[{value:\"rownumber\",type:2},{value:\"sys_menu.name\",type:2},{value:\"sys_menu.value\",type:2},{value:\"sys_menu.object_alias\",type:2}],dataSource:{sourceName:\"sys_menu\",name:\"new_sys_menu\",filter:\"sys_menu_project_id = #{sys_project_project_id}\"},loop:1}],dataSource:{sourceName:\"sys_project\",name:\"new_sys_project\",filter:\" sys_project_project_alias <> 'sapi' \"},loop:1,sheetName:\"sheet#{sys_project.project_name}-#{sys_project.project_alias}菜单信息\"},]}";
		Report report = JSON.parseObject(reportTemplate, Report.class);
		// Uses the same description as testLoopTableReport, with project_id present on both
		// objects.
		String dataSourceDefine = "{name:\"testReportDataSource\",displayName:\"测试报表数据源\",objectList:[{name:\"sys_project\",displayName:\"项目\",level:0,fields:[{name:\"project_id\",displayName:\"项目ID\"},{name:\"project_alias\",displayName:\"项目别名\"},{name:\"project_name\",displayName:\"项目名称\"},{name:\"release_file_name\",displayName:\"发布包名\"},{name:\"create_time\",displayName:\"创建时间\"}]},{name:\"sys_enum\",displayName:\"项目枚举\",fields:[{name:\"alias\",displayName:\"别名\"},{name:\"name\",displayName:\"名称\"},{name:\"value_type\",displayName:\"类型\"}]},{name:\"sys_entry\",displayName:\"项目枚举明细\",fields:[{name:\"entry_name\",displayName:\"显示名称\"},{name:\"name\",displayName:\"项目名称\"},{name:\"value\",displayName:\"数据值\"}]},{name:\"sys_menu\",displayName:\"项目发布菜单\",level:0,fields:[{name:\"project_id\",displayName:\"项目ID\"},{name:\"name\",displayName:\"菜单名称\"},{name:\"value\",displayName:\"菜单数据\"},{name:\"object_alias\",displayName:\"菜单对象别名\"}]},],refationList:[{rel:\"sys_menu\",relName:\"project_id\",ref:\"sys_project\",refName:\"project_id\"}]}";
		DataSourceDescription dataSourceDescription = JSON.parseObject(dataSourceDefine,
				DataSourceDescription.class);
		// Nested-loop export with no runtime filters and the flag set to false.
		Workbook book = new ReportService(new DefaultDataSourceLoader()).exprotExcel(report, dataSourceDescription,
				null, false);
		// Shares the /testReport.xls path with the other export tests.
		FileOutputStream fileOut = new FileOutputStream("/testReport.xls");
		book.write(fileOut);
		fileOut.close();
	}

	/**
	 * Cross-tab report: rows are grouped by user name, a type:4 header cell opens columns from
	 * course names, and a footer sums a named cell.
	 */
	static void testCrossReport() throws IOException {
		// The dataSource sets group to test_user_score.user_name, cross to
		// test_user_score.user_couse_name, and aggs to
		// "sum(test_user_score.score),count(test_user_score.user_name)". The data cell reads
		// "sum_test_user_score.score", with the sum_ prefix matching the sum aggregate. The type:4
		// header's dataSourceName "new_test_user_score" must equal the row dataSource's name, and
		// here the filter uses the dotted form test_user_score.score.
		String reportTemplate = "{tables:[{rows:[{cells:[{value:\"测试交叉报表\",colspan:3,attributes:{text_align:\"center\"}}]},{cells:[{value:\"合并13\",colspan:2,attributes:{text_align:\"center\"}},{value:\"动态合并列\",colspan:1,attributes:{text_align:\"center\"}}]},{cells:[{value:\"column1\",rowspan:2},{value:\"column2\"},{value:\"column3\",colspan:1}]},{cells:[{value:\"哈哈\",colspan:1,hmerge:1},{value:\"哈哈\",colspan:1,hmerge:1}]},{cells:[{value:\"AAA\",colspan:1},{value:\"BBB\",colspan:2}]},{cells:[{value:\"序号\"},{value:\"用户名\"},{value:\"test_user_score.user_couse_name\",type:4,dataSourceName:\"new_test_user_score\"}]},{cells:[{value:\"rownumber\",type:2},{value:\"test_user_score.user_name\",type:2},{value:\"sum_test_user_score.score\",type:2,cellName:\"aggScroe\"}],dataSource:{sourceName:\"test_user_score\",name:\"new_test_user_score\",group:\"test_user_score.user_name\",cross:\"test_user_score.user_couse_name\",aggs:\"sum(test_user_score.score),count(test_user_score.user_name)\",filter:\"test_user_score.score<5\"},loop:1},{cells:[{value:\"合计\",colspan:2},{value:\"aggScroe\",type:3,aggName:\"sum\"}]}]}]}";
		Report report = JSON.parseObject(reportTemplate, Report.class);
		// Same single-object description as testAggReport.
		String dataSourceDefine = "{name:\"testReportDataSource\",displayName:\"测试报表数据源\",objectList:[{name:\"test_user_score\",displayName:\"用户课程分数\",level:0,fields:[{name:\"user_id\",displayName:\"用户ID\"},{name:\"user_name\",displayName:\"用户姓名\"},{name:\"user_couse_name\",displayName:\"课程名称\"},{name:\"score\",displayName:\"分数\"}]}],refationList:[]}";
		DataSourceDescription dataSourceDescription = JSON.parseObject(dataSourceDefine,
				DataSourceDescription.class);
		// Grouping, crossing and aggregation are all defined in the template, so the call itself
		// matches the plain reports.
		String result = new ReportService(new DefaultDataSourceLoader()).renderReport(report, dataSourceDescription,
				null);
		FileUtils.append2("/test2.html", String.format(
				"<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title></title>  <style type=\"text/css\">    .Report {table-layout:fixed;border-top:thin solid #ccc;border-left:thin solid #ccc;border-collapse:collapse;left:0px;right:0px;margin:auto;}.Report td {border:0px solid #ccc;border-bottom-width:thin;border-right-width:thin;font-size: 12px;padding:4px;height:13.5px;white-space:nowrap;overflow:hidden;text-overflow:ellipsis;}.Report th {border:0px solid #ccc;border-right-width:thin;font-size: 0px;padding:0px;padding-left:4px;padding-right:4px;}.pagerSymbol{page-break-after: always;display:block;height:25px;}.splitTableSymbol{display:block;height:25px;}.pager td{text-align:center;border:none!important;border-right:1px solid #ffffff!important;}</style></head><body style=\"margin:0px;padding:5px 5px 5px 5px\">%s</body></html>",
				result), false);
	}

	/**
	 * Cross-tab report that also formats values and applies a runtime filter declared in the data
	 * source description.
	 */
	static void testCrossFilterReport() throws IOException {
		// Compared with testCrossReport, one header cell is a literal reformatted with formatType
		// "date", orgFormat "yyMMddHHmmssSSS" and newFormat "yyyy-MM-dd HH:mm:ss". A "crossnumber"
		// cell is added, the column-header row carries attributes background_color "#F3F3F3", the
		// data and footer scores use number patterns "0.00" and ",###.00", and the template filter
		// is empty.
		String reportTemplate = "{tables:[{rows:[{cells:[{value:\"测试交叉报表\",colspan:3,attributes:{text_align:\"center\"}}]},{cells:[{value:\"合并13\",colspan:2,attributes:{text_align:\"center\"}},{value:\"动态合并列\",colspan:1,attributes:{text_align:\"center\"}}]},{cells:[{value:\"column1\",rowspan:2},{value:\"column2\"},{value:\"column3\",colspan:1}]},{cells:[{value:\"哈哈\",colspan:1,hmerge:1},{value:\"哈哈\",colspan:1,hmerge:1}]},{cells:[{value:\"AAA\",colspan:1},{value:\"190506135244188\",colspan:2,formatType:\"date\",orgFormat:\"yyMMddHHmmssSSS\",newFormat:\"yyyy-MM-dd HH:mm:ss\"}]},{cells:[{value:\"--\",colspan:2},{value:\"crossnumber\",type:2}]},{attributes:{\"background_color\":\"#F3F3F3\"},cells:[{value:\"序号\"},{value:\"用户名\"},{value:\"test_user_score.user_couse_name\",type:4,dataSourceName:\"new_test_user_score\"}]},{cells:[{value:\"rownumber\",type:2},{value:\"test_user_score.user_name\",type:2},{value:\"sum_test_user_score.score\",type:2,cellName:\"aggScroe\",formatType:\"number\",newFormat:\"0.00\"}],dataSource:{sourceName:\"test_user_score\",name:\"new_test_user_score\",group:\"test_user_score.user_name\",cross:\"test_user_score.user_couse_name\",aggs:\"sum(test_user_score.score),count(test_user_score.user_name)\",filter:\"\"},loop:1},{cells:[{value:\"合计\",colspan:2},{value:\"aggScroe\",type:3,aggName:\"sum\",formatType:\"number\",newFormat:\",###.00\"}]}]}]}";
		Report report = JSON.parseObject(reportTemplate, Report.class);
		// This description declares filters on test_user_score, namely user_id with dataType 2 and
		// op "range", which the runtime filter below is matched against by name.
		String dataSourceDefine = "{name:\"testReportDataSource\",displayName:\"测试报表数据源\",objectList:[{name:\"test_user_score\",displayName:\"用户课程分数\",level:0,fields:[{name:\"user_id\",displayName:\"用户ID\"},{name:\"user_name\",displayName:\"用户姓名\"},{name:\"user_couse_name\",displayName:\"课程名称\"},{name:\"score\",displayName:\"分数\"}],filters:[{name:\"user_id\",dataType:2,op:\"range\"}]}],refationList:[]}";
		DataSourceDescription dataSourceDescription = JSON.parseObject(dataSourceDefine,
				DataSourceDescription.class);
		// Runtime filters travel separately from the template, as a list passed into renderReport.
		List<DataSourceFilter> filters = new ArrayList<DataSourceFilter>();
		DataSourceFilter filter = new DataSourceFilter();
		// The name must equal the declared filter name "user_id" for the value to find its
		// definition.
		filter.setName("user_id");
		// The value is one string of two comma-separated ids, handed to the filter declared with
		// op "range".
		filter.setValue("1632715951497543680,1632715951579332710");
		filters.add(filter);
		// Passing the list instead of null is the only call-level difference from testCrossReport.
		String result = new ReportService(new DefaultDataSourceLoader()).renderReport(report, dataSourceDescription,
				filters);
		FileUtils.append2("/test2.html", String.format(
				"<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title></title>  <style type=\"text/css\">    .Report {table-layout:fixed;border-top:thin solid #ccc;border-left:thin solid #ccc;border-collapse:collapse;left:0px;right:0px;margin:auto;}.Report td {border:0px solid #ccc;border-bottom-width:thin;border-right-width:thin;font-size: 12px;padding:4px;height:13.5px;white-space:nowrap;overflow:hidden;text-overflow:ellipsis;}.Report th {border:0px solid #ccc;border-right-width:thin;font-size: 0px;padding:0px;padding-left:4px;padding-right:4px;}.pagerSymbol{page-break-after: always;display:block;height:25px;}.splitTableSymbol{display:block;height:25px;}.pager td{text-align:center;border:none!important;border-right:1px solid #ffffff!important;}</style></head><body style=\"margin:0px;padding:5px 5px 5px 5px\">%s</body></html>",
				result), false);
	}

	/**
	 * Excel export of the filtered cross-tab report with the last exprotExcel flag set to true.
	 */
	static void testCrossFilterReportExport() throws IOException {
		// Same template as testCrossFilterReport except that the column-header row has no
		// background_color attribute.
		String reportTemplate = "{tables:[{rows:[{cells:[{value:\"测试交叉报表\",colspan:3,attributes:{text_align:\"center\"}}]},{cells:[{value:\"合并13\",colspan:2,attributes:{text_align:\"center\"}},{value:\"动态合并列\",colspan:1,attributes:{text_align:\"center\"}}]},{cells:[{value:\"column1\",rowspan:2},{value:\"column2\"},{value:\"column3\",colspan:1}]},{cells:[{value:\"哈哈\",colspan:1,hmerge:1},{value:\"哈哈\",colspan:1,hmerge:1}]},{cells:[{value:\"AAA\",colspan:1},{value:\"190506135244188\",colspan:2,formatType:\"date\",orgFormat:\"yyMMddHHmmssSSS\",newFormat:\"yyyy-MM-dd HH:mm:ss\"}]},{cells:[{value:\"--\",colspan:2},{value:\"crossnumber\",type:2}]},{cells:[{value:\"序号\"},{value:\"用户名\"},{value:\"test_user_score.user_couse_name\",type:4,dataSourceName:\"new_test_user_score\"}]},{cells:[{value:\"rownumber\",type:2},{value:\"test_user_score.user_name\",type:2},{value:\"sum_test_user_score.score\",type:2,cellName:\"aggScroe\",formatType:\"number\",newFormat:\"0.00\"}],dataSource:{sourceName:\"test_user_score\",name:\"new_test_user_score\",group:\"test_user_score.user_name\",cross:\"test_user_score.user_couse_name\",aggs:\"sum(test_user_score.score),count(test_user_score.user_name)\",filter:\"\"},loop:1},{cells:[{value:\"合计\",colspan:2},{value:\"aggScroe\",type:3,aggName:\"sum\",formatType:\"number\",newFormat:\",###.00\"}]}]}]}";
		Report report = JSON.parseObject(reportTemplate, Report.class);
		// Same description, including the declared user_id range filter.
		String dataSourceDefine = "{name:\"testReportDataSource\",displayName:\"测试报表数据源\",objectList:[{name:\"test_user_score\",displayName:\"用户课程分数\",level:0,fields:[{name:\"user_id\",displayName:\"用户ID\"},{name:\"user_name\",displayName:\"用户姓名\"},{name:\"user_couse_name\",displayName:\"课程名称\"},{name:\"score\",displayName:\"分数\"}],filters:[{name:\"user_id\",dataType:2,op:\"range\"}]}],refationList:[]}";
		DataSourceDescription dataSourceDescription = JSON.parseObject(dataSourceDefine,
				DataSourceDescription.class);
		// The runtime filter is built the same way as in testCrossFilterReport, so both tests
		// select the same rows.
		List<DataSourceFilter> filters = new ArrayList<DataSourceFilter>();
		DataSourceFilter filter = new DataSourceFilter();
		filter.setName("user_id");
		filter.setValue("1632715951497543680,1632715951579332710");
		filters.add(filter);
		// Exports with filters and true as the final flag, the opposite of the other two export
		// tests.
		Workbook book = new ReportService(new DefaultDataSourceLoader()).exprotExcel(report, dataSourceDescription,
				filters, true);
		// Overwrites the shared /testReport.xls output.
		FileOutputStream fileOut = new FileOutputStream("/testReport.xls");
		book.write(fileOut);
		fileOut.close();
	}

	/**
	 * Builds an .xls workbook directly with POI, with no report engine involved. The first sheet
	 * tests alignment, column width and a styled merged region, and the second tests formulas.
	 */
	static void testExportReport() throws IOException {
		// HSSFWorkbook writes the binary .xls format, which matches the file extension used below.
		Workbook wb = new HSSFWorkbook();
		Sheet sheet = wb.createSheet("第一个Sheet页");
		// Row indexes are zero-based, so row 2 is the third sheet row.
		org.apache.poi.ss.usermodel.Row row = sheet.createRow((short) 2);
		row.setHeightInPoints(30);
		// Each createCell call gives the cell its own new style and fonts, with only the alignment
		// pair changing between the four calls.
		createCell(wb, row, (short) 0, CellStyle.ALIGN_CENTER, CellStyle.VERTICAL_BOTTOM);
		createCell(wb, row, (short) 1, CellStyle.ALIGN_FILL, CellStyle.VERTICAL_CENTER);
		createCell(wb, row, (short) 2, CellStyle.ALIGN_LEFT, CellStyle.VERTICAL_TOP);
		createCell(wb, row, (short) 3, CellStyle.ALIGN_CENTER, CellStyle.VERTICAL_TOP);
		// Widths are in 1/256ths of a character, so 25000 is about 97.7 characters, wide enough to
		// show column D's alignment.
		sheet.setColumnWidth(3, 25000);
		// Zero-based rows 0 to 4 in column 0 make the range A1:A5.
		CellRangeAddress region1 = new CellRangeAddress(0, 4, 0, 0);
		sheet.addMergedRegion(region1);
		// Row 4 did not exist yet. Creating it here lets the style from createCell be copied below
		// and reused across the merge.
		org.apache.poi.ss.usermodel.Row row2 = sheet.createRow(4);
		createCell(wb, row2, (short) 0, CellStyle.ALIGN_FILL, CellStyle.VERTICAL_CENTER);
		// This style is the one spread over every cell of the merged range in the loop.
		CellStyle cStyle = row2.getCell(0).getCellStyle();
		org.apache.poi.ss.usermodel.Row tempRow = null;
		org.apache.poi.ss.usermodel.Cell tempCell = null;
		// A merged region's border is drawn from each covered cell's own style. Without this loop
		// the rows that were never created (0, 1 and 3) would have no styled cell, and the yellow
		// fill and borders would show only on the two cells that exist.
		for (int i = region1.getFirstRow(); i <= region1.getLastRow(); i++) {
			tempRow = sheet.getRow(i);
			if (tempRow == null) {
				// Rows 0, 1 and 3 return null from getRow, so they are created. Rows 2 and 4
				// already exist and are reused.
				tempRow = sheet.createRow(i);
			}
			for (int j = region1.getFirstColumn(); j <= region1.getLastColumn(); j++) {
				tempCell = tempRow.getCell(j);
				if (tempCell == null) {
					// Cells inside the range are created if absent. A1 is therefore an empty cell
					// whose text stays blank in the merge.
					tempCell = tempRow.createCell(j);
				}
				// Setting the same CellStyle object on each cell shares one style record instead
				// of adding new ones.
				tempCell.setCellStyle(cStyle);
			}
		}

		// Second sheet holding constants and formulas.
		Sheet sheet2 = wb.createSheet("Test");
		tempRow = sheet2.createRow(0);
		// Cells A1 to E1 get the numbers 1 to 5.
		tempRow.createCell(0).setCellValue(1);
		tempRow.createCell(1).setCellValue(2);
		tempRow.createCell(2).setCellValue(3);
		tempRow.createCell(3).setCellValue(4);
		tempRow.createCell(4).setCellValue(5);
		tempRow = sheet2.createRow(1);
		// The argument list adds A1 and C1 only, so the spreadsheet computes 1 + 3 = 4.
		tempRow.createCell(0).setCellFormula("sum(A1,C1)");
		// The range B1:D1 covers three cells, so the result is 2 + 3 + 4 = 9. POI stores the
		// formula text, and the value is computed by the spreadsheet program.
		tempRow.createCell(1).setCellFormula("sum(B1:D1)");

		// Uses the same /testReport.xls path as the engine export tests.
		FileOutputStream fileOut = new FileOutputStream("/testReport.xls");
		wb.write(fileOut);
		fileOut.close();
	}

	/**
	 * Creates one cell at the given column of the row, with "Align It" text, a yellow solid fill,
	 * thin grey borders, the given alignment, and a 16-point font with wrapping. Every call adds a
	 * new CellStyle and two new fonts to the workbook, and .xls files cap the number of styles, so
	 * it suits small sheets only.
	 */
	private static void createCell(Workbook wb, org.apache.poi.ss.usermodel.Row row, short column, short halign,
			short valign) {
		// createCell replaces any cell already at this column, so calling this twice for one
		// position keeps only the second.
		org.apache.poi.ss.usermodel.Cell cell = row.createCell(column);
		// HSSFRichTextString is the .xls rich-text type, so the wb argument needs to be an
		// HSSFWorkbook, and the font casts below assume the same.
		cell.setCellValue(new HSSFRichTextString("Align It"));
		// The style is created per cell so each cell can carry its own alignment pair.
		CellStyle cellStyle = wb.createCellStyle();
		// 设置单元格的背景颜色
		cellStyle.setFillForegroundColor(IndexedColors.YELLOW.getIndex());
		// 设置填充模式
		cellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
		// 设置底部边框
		cellStyle.setBorderBottom(CellStyle.BORDER_THIN);
		// 设置左边边框
		cellStyle.setBorderLeft(CellStyle.BORDER_THIN);
		// 设置顶部边框
		cellStyle.setBorderTop(CellStyle.BORDER_THIN);
		// 设置右边边框
		cellStyle.setBorderRight(CellStyle.BORDER_THIN);
		// 设置顶部边框颜色
		cellStyle.setTopBorderColor(IndexedColors.GREY_50_PERCENT.getIndex());
		// 设置底部边框颜色
		cellStyle.setBottomBorderColor(IndexedColors.GREY_50_PERCENT.getIndex());
		// 设置左边边框颜色
		cellStyle.setLeftBorderColor(IndexedColors.GREY_50_PERCENT.getIndex());
		// 设置右边边框颜色
		cellStyle.setRightBorderColor(IndexedColors.GREY_50_PERCENT.getIndex());
		// 设置单元格对齐方式
		cellStyle.setAlignment(halign);
		// The valign argument takes CellStyle vertical constants, just as halign takes the
		// horizontal ones.
		cellStyle.setVerticalAlignment(valign);

		// 设置第一个Font
		HSSFFont font = (HSSFFont) wb.createFont();
		// This first font is the only one attached to the style, at 16 points.
		font.setFontName("黑体");
		font.setFontHeightInPoints((short) 16);
		// 设置第二个Font
		HSSFFont font2 = (HSSFFont) wb.createFont();
		// This second font is set up bold at 12 points but is never passed to setFont, so the cell
		// does not use it.
		font2.setFontName(" 仿宋_GB2312");
		font2.setBoldweight(Font.BOLDWEIGHT_BOLD);
		font2.setFontHeightInPoints((short) 12);

		// A style holds one font, and the cell text follows it.
		cellStyle.setFont(font);
		// Wrapping lets "Align It" break across lines in narrow columns, and the 30-point row
		// height set by the caller gives room for that.
		cellStyle.setWrapText(true);
		// The style is attached last, once all its settings are in place.
		cell.setCellStyle(cellStyle);
	}

	public static void main(String[] args) throws IOException {
	}
}
