/*
 * JUnit tests that drive ReportService through three outputs: rendered HTML, an Excel workbook and
 * print HTML. Each test builds its template from JSON with fastjson. Data comes one of two ways.
 * Either in-memory lists are keyed by source name, with the service built on a null loader. Or a
 * DataSourceDescription plus caller filters reads tables through DefaultDataSourceLoader, and
 * those tests first recreate their tables with sql(). The text() and cells() helpers flatten HTML
 * and sheet rows into pipe-joined strings, so one assertEquals checks a whole report in order.
 */
package com.web.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.netty.web.server.exception.BizException;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.junit.jupiter.api.Test;

class ReportServiceTest {
	/** A report looping one table per group: merged header, merged names, a sum down and a sheet name from the group. */
	static final String GROUPS = "{tables:[{rows:[{cells:[{value:\"Group #{grp}\",type:6,hmerge:1},{value:\"Group #{grp}\",type:6,hmerge:1}]},"
			+ "{cells:[{value:\"name\",type:2,rmerge:1},{value:\"qty\",type:2,cellName:\"q\",formatType:\"number\",newFormat:\"0\"}],dataSource:{sourceName:\"items\",name:\"sub\",filter:\"grp = '#{grp}'\",master:1},loop:1},"
			+ "{cells:[{value:\"Total\"},{value:\"q\",type:3,aggName:\"sum\",formatType:\"number\",newFormat:\"0\"}]}],"
			+ "dataSource:{sourceName:\"groups\",name:\"g2\"},loop:1,sheetName:\"S#{grp}\"}]}";
	/**
	 * Employee source: rpt_emp asks for an emp_id range and always filters status > 0, rpt_dept
	 * asks for a dept_id list, and the relation joins them on dept_id. Because status carries its
	 * own value, only emp_id and dept_id are expected as caller parameters.
	 */
	static final String EMP_DS = "{objectList:[{name:\"rpt_emp\",level:0,fields:[{name:\"emp_name\"},{name:\"salary\"}],filters:[{name:\"emp_id\",dataType:2,op:\"range\"},{name:\"status\",dataType:1,op:\">\",value:\"0\"}]},"
			+ "{name:\"rpt_dept\",fields:[{name:\"dept_name\"}],filters:[{name:\"dept_id\",dataType:2,op:\"in\"}]}],"
			+ "refationList:[{rel:\"rpt_emp\",relName:\"dept_id\",ref:\"rpt_dept\",refName:\"dept_id\"}]}";
	/**
	 * Employee report: one loop row ordered by department then name, with the department cell
	 * merged down. The salary cell is named s with format 0.00, and the footer spans two columns
	 * before summing s.
	 */
	static final String EMP = "{tables:[{rows:[{cells:[{value:\"Dept\"},{value:\"Name\"},{value:\"Salary\"}]},"
			+ "{cells:[{value:\"rpt_dept.dept_name\",type:2,rmerge:1},{value:\"rpt_emp.emp_name\",type:2},{value:\"rpt_emp.salary\",type:2,cellName:\"s\",formatType:\"number\",newFormat:\"0.00\"}],dataSource:{sourceName:\"rpt_emp\",name:\"e\",order:\"rpt_dept.dept_name,rpt_emp.emp_name\"},loop:1},"
			+ "{cells:[{value:\"Total\",colspan:2},{value:\"s\",type:3,aggName:\"sum\",formatType:\"number\",newFormat:\"0.00\"}]}]}]}";

	/**
	 * Bean row for in-memory data; the templates read its values by the property names grp, name
	 * and qty.
	 */
	public static class Item {
		private final String grp, name;
		private final int qty;

		Item(String grp, String name, int qty) {
			this.grp = grp;
			this.name = name;
			this.qty = qty;
		}

		public String getGrp() {
			return grp;
		}

		public String getName() {
			return name;
		}

		public int getQty() {
			return qty;
		}
	}

	/** Runs SQL on the report data source named by the settings prefix (default / logistics). */
	static void sql(String prefix, String... sqls) throws Exception {
		// Settings are reloaded on every call, and the keys are the prefix plus .url, .user and
		// .password.
		Properties p = new Properties();
		try (InputStream in = ReportServiceTest.class.getResourceAsStream("/report-datasource.properties")) {
			p.load(in);
		}
		// One connection and statement per call; statements run in the given order, so each DROP
		// runs before its CREATE, and a failing statement throws and skips the rest.
		try (Connection c = DriverManager.getConnection(p.getProperty(prefix + ".url"), p.getProperty(prefix + ".user"),
				p.getProperty(prefix + ".password")); Statement st = c.createStatement()) {
			for (String s : sqls) {
				st.execute(s);
			}
		}
	}

	static String text(String html) {
		// Each tag becomes a pipe, then runs of pipes collapse: "<td>a</td><td></td><td>b</td>"
		// gives "|a||||b|" and then "|a|b|". Empty cells therefore vanish, which is why checks on
		// empty cells search the raw HTML.
		return html.replaceAll("<[^>]*>", "|").replaceAll("\\|+", "|");
	}

	static String cells(Sheet sheet, int row) {
		StringBuilder sb = new StringBuilder();
		// Iterates only the cells the row defines; a row that does not exist gives null here and
		// fails with a NullPointerException.
		for (org.apache.poi.ss.usermodel.Cell c : sheet.getRow(row)) {
			// A formula cell prints its formula text, as the SUM(...) expectations show, not its
			// computed value.
			sb.append(c).append('|');
		}
		return sb.toString();
	}

	static List<DataSourceFilter> filters(String... nameValues) {
		List<DataSourceFilter> list = new ArrayList<DataSourceFilter>();
		// Reads name/value pairs, so an odd count fails on the last name; the tests set
		// sourceName, op and dataType afterwards where needed.
		for (int i = 0; i < nameValues.length; i += 2) {
			DataSourceFilter f = new DataSourceFilter();
			f.setName(nameValues[i]);
			f.setValue(nameValues[i + 1]);
			list.add(f);
		}
		return list;
	}

	@Test
	void reportsFromInMemoryData() {
		// No loader is needed because the data map is passed straight to each call.
		ReportService service = new ReportService(null);
		Map<String, List<?>> data = Map.of("groups", List.of(Map.of("grp", "a"), Map.of("grp", "b")), "items",
				List.of(new Item("a", "x", 1), new Item("a", "x", 5), new Item("b", "y", 2), new Item("b", "z", 7)));

		String html = service.renderReport(JSON.parseObject(GROUPS, Report.class), data);
		// Group a has x with qty 1 and 5, so the merged name shows once, then 1, 5 and the total
		// 6. Group b lists y 2 and z 7, and its total is 9.
		assertEquals("|Group a|x|1|5|Total|6|Group b|y|2|z|7|Total|9|", text(html));
		assertTrue(html.contains("<td  colspan=\"2\">Group a</td>") && html.contains("<td  rowspan=\"2\">x</td>"), html);

		// With false both group tables land on one sheet. Group a uses rows 0 to 3, and group b
		// starts at row 6, so its items are B8:B9 and its total is row 9.
		Workbook wb = service.exprotExcel(JSON.parseObject(GROUPS, Report.class), data, false);
		Sheet sheet = wb.getSheetAt(0);
		assertEquals("Total|SUM(B2:B3)|", cells(sheet, 3));
		assertEquals("Total|SUM(B8:B9)|", cells(sheet, 9));
		// Formulas hold no value until evaluated; after evaluateAll, SUM(B8:B9) reads 2 + 7 = 9.
		wb.getCreationHelper().createFormulaEvaluator().evaluateAll();
		assertEquals(9.0, sheet.getRow(9).getCell(1).getNumericCellValue());
		// Only group a's two x rows merge (A2:A3); group b's names y and z differ, so its only
		// merge is its header.
		assertEquals("[A1:B1, A2:A3, A7:B7]", sheet.getMergedRegions().stream().map(r -> r.formatAsString()).toList().toString());
		// With true each group gets its own sheet, named from S#{grp} as Sa and Sb.
		wb = service.exprotExcel(JSON.parseObject(GROUPS, Report.class), data, true);
		assertEquals("Sa,Sb", wb.getSheetName(0) + "," + wb.getSheetName(1));

		List<Item> many = new ArrayList<Item>();
		for (int i = 1; i <= 40; i++) {
			many.add(new Item("a", "n" + i, i));
		}
		String print = service.print(JSON.parseObject("{tables:[{isPagePrint:1,rows:[{cells:[{value:\"Items\"},{value:\"page\",type:5}]},"
				+ "{cells:[{value:\"name\",type:2},{value:\"qty\",type:2,cellName:\"q\"}],dataSource:{sourceName:\"items\"},loop:1},"
				+ "{cells:[{value:\"Total\"},{value:\"q\",type:3,aggName:\"sum\"}]}]}]}", Report.class), Map.of("items", many));
		// Each printed page repeats the first row with its page label; the label shows page 1 of 2
		// here.
		assertTrue(text(print).startsWith("|Items|第 1 页　　 2-1|n1|1|"), print);
		// Page 1 ends after n34, so page 2 carries n35 to n40 under a repeated header.
		assertTrue(text(print).contains("|n34|34|Items|第 2 页　　 2-2|n35|35|"), print);
		// The total is 1 + 2 + ... + 40 = 820, shown as 820.00 with no format given. The print
		// output ends in the window.print() script.
		assertTrue(text(print).endsWith("|n40|40|Total|820.00|window.print();|"), print);
	}

	@Test
	void reportsFromDataSourceDescription() throws Exception {
		// Dan has status 0 and is the row the status > 0 filter must drop.
		sql("default", "DROP TABLE IF EXISTS rpt_emp", "DROP TABLE IF EXISTS rpt_dept",
				"CREATE TABLE rpt_dept (dept_id BIGINT PRIMARY KEY, dept_name VARCHAR(32))",
				"CREATE TABLE rpt_emp (emp_id BIGINT PRIMARY KEY, dept_id BIGINT, emp_name VARCHAR(32), salary DECIMAL(10,2), status INT)",
				"INSERT INTO rpt_dept VALUES (1,'Sales'),(2,'Ops')",
				"INSERT INTO rpt_emp VALUES (10,1,'Ann',100.50,1),(11,1,'Bob',200,1),(12,2,'Cid',50,1),(13,1,'Dan',70,0),(14,2,'Eve',30,1)");
		ReportService service = new ReportService(new DefaultDataSourceLoader());
		// Lists only filters without a fixed value, in declaration order; status is left out.
		assertEquals(List.of("emp_id", "dept_id"), service.getReportParameterInfo(JSON.parseObject(EMP_DS, DataSourceDescription.class)));

		String html = service.renderReport(JSON.parseObject(EMP, Report.class), JSON.parseObject(EMP_DS, DataSourceDescription.class),
				filters("emp_id", "10,13", "dept_id", "1,2"));
		// The range 10..13 matches Ann, Bob, Cid and Dan, and status drops Dan. Ops sorts before
		// Sales, Sales is merged over Ann and Bob, and 50 + 100.50 + 200 = 350.50.
		assertEquals("|Dept|Name|Salary|Ops|Cid|50.00|Sales|Ann|100.50|Bob|200.00|Total|350.50|", text(html));

		Workbook wb = service.exprotExcel(JSON.parseObject(EMP, Report.class), JSON.parseObject(EMP_DS, DataSourceDescription.class),
				filters("emp_id", "10,14", "dept_id", "1"), false);
		// Sheet cells keep the raw number 100.5; the 0.00 format shows only in the HTML.
		assertEquals("Sales|Ann|100.5|", cells(wb.getSheetAt(0), 1));
		// The footer's colspan 2 leaves an empty second cell. Ann and Bob in rows 2-3 are summed
		// in C.
		assertEquals("Total||SUM(C2:C3)|", cells(wb.getSheetAt(0), 3));

		String print = service.print(JSON.parseObject(EMP, Report.class), JSON.parseObject(EMP_DS, DataSourceDescription.class),
				filters("emp_id", "10,14", "dept_id", "2"));
		// dept_id 2 with range 10..14 keeps Cid 50 and Eve 30, totalling 80.00.
		assertEquals("|Dept|Name|Salary|Ops|Cid|50.00|Eve|30.00|Total|80.00|window.print();|", text(print));

		html = service.renderReport(JSON.parseObject(EMP, Report.class), JSON.parseObject(EMP_DS, DataSourceDescription.class),
				filters("emp_id", "100,140", "dept_id", "1"));
		// No employee matches, so only the header and a zero total remain.
		assertEquals("|Dept|Name|Salary|Total|0.00|", text(html));
	}

	@Test
	void crossTablePivotsColumnsAndValues() {
		String template = "{tables:[{rows:[{cells:[{value:\"No\"},{value:\"User\"},{value:\"s.course\",type:4,dataSourceName:\"cross\"},{value:\"Sum\"}]},"
				+ "{cells:[{value:\"rownumber\",type:2},{value:\"s.user\",type:2},{value:\"sum_s.score\",type:2,cellName:\"sc\"},{value:\"sc\",type:3,aggName:\"sum\",aggDir:2}],"
				+ "dataSource:{sourceName:\"s\",name:\"cross\",group:\"s.user\",cross:\"s.course\",aggs:\"sum(s.score)\",filter:\"s.score<5\"},loop:1},"
				+ "{cells:[{value:\"Total\",colspan:2},{value:\"sc\",type:3,aggName:\"sum\"},{value:\"\"}]}]}]}";
		// Data keys use an underscore where the template writes a dot, s_user for s.user. Cid's
		// score 9 fails the filter s.score<5.
		List<Map<String, Object>> rows = List.of(Map.of("s_user", "Ann", "s_course", "math", "s_score", 3),
				Map.of("s_user", "Ann", "s_course", "art", "s_score", 4), Map.of("s_user", "Bob", "s_course", "math", "s_score", 2),
				Map.of("s_user", "Bob", "s_course", "math", "s_score", 1), Map.of("s_user", "Cid", "s_course", "art", "s_score", 9));
		ReportService service = new ReportService(null);

		String html = service.renderReport(JSON.parseObject(template, Report.class), Map.of("s", rows));
		assertTrue(html.contains("<td >User</td><td >math</td><td >art</td><td >Sum</td>"), html);
		// Ann: math 3 plus art 4, and the row sum across the pivot columns (aggDir 2) gives 7.00.
		assertTrue(html.contains("<td >Ann</td><td >3</td><td >4</td><td >7.00</td>"), html);
		// Bob's two math scores 2 and 1 are summed into one cell (3); art stays empty.
		assertTrue(html.contains("<td >Bob</td><td >3</td><td ></td><td >3.00</td>"), html);
		// Column totals are math 3 + 3 = 6.00 and art 4.00.
		assertTrue(html.contains("<td >6.00</td><td >4.00</td>") && !html.contains("Cid"), html);

		Workbook wb = service.exprotExcel(JSON.parseObject(template, Report.class), Map.of("s", rows), true);
		Sheet sheet = wb.getSheetAt(0);
		// The row sum becomes a formula over both pivot columns C and D.
		assertTrue(cells(sheet, 1).endsWith("|SUM(C2:D2)|"), cells(sheet, 1));
		// Each pivot column gets its own SUM, and the empty footer cell under the row sum stays
		// blank.
		assertEquals("Total||SUM(C2:C3)|SUM(D2:D3)||", cells(sheet, 3));
	}

	@Test
	void missingParameterAndBadRangeAreRejected() {
		ReportService service = new ReportService(new DefaultDataSourceLoader());
		// Only emp_id is given, so the missing dept_id is reported by name.
		BizException missing = assertThrows(BizException.class, () -> service.renderReport(JSON.parseObject(EMP, Report.class),
				JSON.parseObject(EMP_DS, DataSourceDescription.class), filters("emp_id", "10,14")));
		assertEquals("报表参数:dept_id不能为空", missing.getMessage());
		// dept_id is now also declared on rpt_emp; it is still reported as missing when absent.
		String sharedDeptId = EMP_DS.replace("{name:\"status\"", "{name:\"dept_id\",dataType:2,op:\"in\"},{name:\"status\"");
		missing = assertThrows(BizException.class, () -> service.renderReport(JSON.parseObject(EMP, Report.class),
				JSON.parseObject(sharedDeptId, DataSourceDescription.class), filters("emp_id", "10,14")));
		assertEquals("报表参数:dept_id不能为空", missing.getMessage());

		// A range value with a single bound is rejected with a message naming the source and the
		// parameter.
		RuntimeException range = assertThrows(RuntimeException.class, () -> service.renderReport(JSON.parseObject(EMP, Report.class),
				JSON.parseObject(EMP_DS, DataSourceDescription.class), filters("emp_id", "10", "dept_id", "1")));
		assertEquals("数据源【rpt_emp】参数【emp_id】格式有误", range.getMessage());
	}

	@Test
	void masterRowSetWithoutRowsRemovesItsTable() {
		Map<String, List<?>> data = Map.of("groups", List.of(Map.of("grp", "a"), Map.of("grp", "b"), Map.of("grp", "c")), "items",
				List.of(new Item("a", "x", 1), new Item("c", "y", 2)));
		ReportService service = new ReportService(null);
		// Group b has no items and its row set is master, so b's whole table is dropped.
		assertEquals("|Group a|x|1|Total|1|Group c|y|2|Total|2|", text(service.renderReport(JSON.parseObject(GROUPS, Report.class), data)));
		// With master:0 the empty group keeps its header and a zero total.
		String kept = service.renderReport(JSON.parseObject(GROUPS.replace("master:1", "master:0"), Report.class), data);
		assertTrue(text(kept).contains("|Group b|Total|0|"), kept);
	}

	@Test
	void expressionFilterKeepsLaterFilters() throws Exception {
		// Group 1 holds a (status 1) and b (status 0); group 2 holds c.
		sql("default", "DROP TABLE IF EXISTS rpt_stock", "CREATE TABLE rpt_stock (id BIGINT PRIMARY KEY, grp INT, name VARCHAR(32), status INT)",
				"INSERT INTO rpt_stock VALUES (1,1,'a',1),(2,1,'b',0),(3,2,'c',1)");
		String ds = "{objectList:[{name:\"rpt_stock\",level:0,fields:[{name:\"name\"}],order:\"name\","
				+ "filters:[{dataType:-1,value:\"grp = #{grp}\"},{name:\"status\",dataType:1,op:\"=\",value:\"1\"}]}]}";
		String html = new ReportService(new DefaultDataSourceLoader()).renderReport(JSON.parseObject("{tables:[{rows:[{cells:[{value:\"rpt_stock.name\",type:2}],"
				+ "dataSource:{sourceName:\"rpt_stock\"},loop:1}]}]}", Report.class), JSON.parseObject(ds, DataSourceDescription.class), filters("grp", "1"));
		// #{grp} is filled with 1, keeping a and b, and the later status = 1 filter still drops b.
		assertEquals("|a|", text(html));
	}

	@Test
	void pivotKeepsRowOrderAndColumnOrderWhenCrossIsNotLast() {
		String template = "{tables:[{rows:[{cells:[{value:\"s.item\",type:4,dataSourceName:\"c\"},{value:\"Region\"}]},"
				+ "{cells:[{value:\"sum_s.qty\",type:2,cellName:\"q\"},{value:\"s.region\",type:2}],"
				+ "dataSource:{sourceName:\"s\",name:\"c\",group:\"s.region\",cross:\"s.item\",aggs:\"sum(s.qty)\",order:\"s.region,s.item\"},loop:1},"
				+ "{cells:[{value:\"q\",type:3,aggName:\"sum\"},{value:\"Total\"}]}]}]}";
		List<Map<String, Object>> rows = List.of(Map.of("s_region", "South", "s_item", "Ink", "s_qty", 5), Map.of("s_region", "North", "s_item", "Pen", "s_qty", 4),
				Map.of("s_region", "East", "s_item", "Pen", "s_qty", 3), Map.of("s_region", "East", "s_item", "Pad", "s_qty", 2),
				Map.of("s_region", "East", "s_item", "Ink", "s_qty", 1));
		String html = new ReportService(null).renderReport(JSON.parseObject(template, Report.class), Map.of("s", rows));
		// Columns follow the item order Ink, Pad, Pen, and rows follow East, North, South. The
		// footer sums each column: Ink 1 + 5 = 6.00, Pad 2.00 and Pen 3 + 4 = 7.00.
		assertEquals("|Ink|Pad|Pen|Region|1|2|3|East|4|North|5|South|6.00|2.00|7.00|Total|", text(html));
	}

	@Test
	void excelNamesEachSheetAndWritesSumsAsFormulas() {
		// Drops GROUPS' closing "]}" to add a second table whose sheet is named Sum.
		String template = GROUPS.substring(0, GROUPS.length() - 2) + ",{rows:[{cells:[{value:\"qty\",type:2,cellName:\"n\"}],dataSource:{sourceName:\"items\"},loop:1},"
				+ "{cells:[{value:\"n\",type:3,aggName:\"sum\"}]}],sheetName:\"Sum\"}]}";
		Workbook wb = new ReportService(null).exprotExcel(JSON.parseObject(template, Report.class), Map.of("groups", List.of(Map.of("grp", "a"), Map.of("grp", "b")),
				"items", List.of(new Item("a", "x", 1), new Item("b", "y", 2))), true);
		assertEquals("Sa,Sb,Sum", wb.getSheetName(0) + "," + wb.getSheetName(1) + "," + wb.getSheetName(2));
		// The Sum sheet's formula starts from its own row 1, not from where the grouped sheets
		// left off.
		assertEquals("SUM(A1:A2)", wb.getSheet("Sum").getRow(2).getCell(0).getCellFormula());
	}

	@Test
	void callerFiltersOnASourceBindDeclaredFieldsAndFillTemplateFilters() throws Exception {
		sql("default", "DROP TABLE IF EXISTS rpt_item", "CREATE TABLE rpt_item (id BIGINT PRIMARY KEY, name VARCHAR(32))",
				"INSERT INTO rpt_item VALUES (1,'a'),(2,'b'),(3,'c')");
		String ds = "{objectList:[{name:\"rpt_item\",level:0,fields:[{name:\"name\"}],order:\"name\"}]}";
		String tpl = "{tables:[{rows:[{cells:[{value:\"rpt_item.name\",type:2}],dataSource:{sourceName:\"rpt_item\",filter:\"rpt_item.name <> '#{skip}'\"},loop:1}]}]}";
		ReportService service = new ReportService(new DefaultDataSourceLoader());
		List<DataSourceFilter> f = filters("name", "a,b", "skip", "a");
		// A filter bound to a source applies to that source's declared field: name in (a, b), and
		// the template filter then drops a.
		f.get(0).setSourceName("rpt_item");
		f.get(0).setOp("in");
		assertEquals("|b|", text(service.renderReport(JSON.parseObject(tpl, Report.class), JSON.parseObject(ds, DataSourceDescription.class), f)));

		f = filters("name", "name <> 'c'", "skip", "a");
		f.get(0).setSourceName("rpt_item");
		f.get(0).setOp("=");
		// An expression-type caller filter on a source is refused.
		f.get(0).setDataType(-1);
		List<DataSourceFilter> expression = f;
		assertThrows(BizException.class, () -> service.renderReport(JSON.parseObject(tpl, Report.class), JSON.parseObject(ds, DataSourceDescription.class), expression));
		// id is not among rpt_item's declared fields, so filtering on it is refused.
		f = filters("id", "2", "skip", "a");
		f.get(0).setSourceName("rpt_item");
		f.get(0).setOp("=");
		List<DataSourceFilter> undeclared = f;
		assertThrows(BizException.class, () -> service.renderReport(JSON.parseObject(tpl, Report.class), JSON.parseObject(ds, DataSourceDescription.class), undeclared));
	}

	@Test
	void excelExportsColoursFontsSpansAndEmptyRowSums() {
		String template = "{tables:[{rows:[{cells:[{value:\"A\",colspan:2,rowspan:2,attributes:{background_color:\"#FF0000\",color:\"#0000FF\",font_size:\"14px\"}},{value:\"B\"}]},"
				+ "{cells:[{value:\"C\"}]},{cells:[{value:\"qty\",type:2},{value:\"x\",type:3,aggName:\"sum\",aggDir:2},{value:\"D\"}],dataSource:{sourceName:\"items\"},loop:1}]}]}";
		Workbook wb = new ReportService(null).exprotExcel(JSON.parseObject(template, Report.class), Map.of("items", List.of(new Item("a", "x", 1))), false);
		Sheet sheet = wb.getSheetAt(0);
		// A spans two columns and two rows, giving A1:B2.
		assertEquals("[A1:B2]", sheet.getMergedRegions().stream().map(r -> r.formatAsString()).toList().toString());
		// Row 2's first free column is C, since A2:B2 lie under the merge.
		assertEquals("C", sheet.getRow(1).getCell(2).getStringCellValue());
		CellStyle style = sheet.getRow(0).getCell(0).getCellStyle();
		assertEquals(CellStyle.SOLID_FOREGROUND, style.getFillPattern());
		assertEquals(IndexedColors.RED.getIndex(), style.getFillForegroundColor());
		Font font = wb.getFontAt(style.getFontIndex());
		assertEquals(IndexedColors.BLUE.getIndex(), font.getColor());
		// The 14px size comes out as a 14-point font.
		assertEquals(14, font.getFontHeightInPoints());
		// The sum cell names no cell to add, so it stays empty between 1 and D.
		assertEquals("1||D|", cells(sheet, 2));
	}

	@Test
	void crossTableKeepsGroupsApartWithNullValuesAndColumnWidths() {
		String template = "{tables:[{columnWidths:[10,20,30,40],rows:[{cells:[{value:\"X\"},{value:\"Y\"},{value:\"s.course\",type:4,dataSourceName:\"c\"},{value:\"End\"}]},"
				+ "{cells:[{value:\"s.x\",type:2},{value:\"s.y\",type:2},{value:\"sum_s.score\",type:2},{value:\"\"}],"
				+ "dataSource:{sourceName:\"s\",name:\"c\",group:\"s.x,s.y\",cross:\"s.course\",aggs:\"sum(s.score)\",order:\"s.x,s.course\"},loop:1}]}]}";
		// HashMap is used because Map.of rejects a null value.
		Map<String, Object> noCourse = new HashMap<String, Object>(Map.of("s_x", 11, "s_y", 2, "s_score", 5));
		noCourse.put("s_course", null);
		// The key pairs (1,12) and (11,2) would read alike if joined without a separator, so the
		// two groups must stay apart.
		List<Map<String, Object>> rows = List.of(Map.of("s_x", 1, "s_y", 12, "s_course", "art", "s_score", 3), Map.of("s_x", 11, "s_y", 2, "s_course", "art", "s_score", 4), noCourse);
		String html = new ReportService(null).renderReport(JSON.parseObject(template, Report.class), Map.of("s", rows));
		// The null course forms its own pivot column with an empty header, after art.
		assertTrue(html.contains("<td >art</td><td ></td><td >End</td>") && html.contains("<td >1</td><td >12</td><td >3</td><td ></td>"), html);
		assertTrue(html.contains("<td >11</td><td >2</td><td >4</td><td >5</td>"), html);
		// The added pivot column reuses its template column's width, 30.
		assertTrue(html.contains("width:20px\"></th><th style=\"height:0px;width:30px\"></th><th style=\"height:0px;width:30px\"></th><th style=\"height:0px;width:40px"), html);
	}

	@Test
	void expressionCellsKeepDotsInFormatsAndText() {
		String template = "{tables:[{rows:[{cells:[{value:\"No.\"},{value:\"#{qty,3,0.00,0} of 100%\",type:6},{value:\"5%\",type:6}],dataSource:{sourceName:\"items\"},loop:1}]}]}";
		String html = new ReportService(null).renderReport(JSON.parseObject(template, Report.class), Map.of("items", List.of(new Item("a", "x", 1))));
		// qty 1 under the 0.00 format gives 1.00; the other dots and percent signs pass through
		// unchanged.
		assertEquals("|No.|1.00 of 100%|5%|", text(html));
	}

	@Test
	void printAndSplitKeepTablesWithoutLoopRows() {
		String template = "{tables:[{isPagePrint:1,rows:[{cells:[{value:\"Title\"}]},{cells:[{value:\"Body\"}]}]}]}";
		ReportService service = new ReportService(null);
		// Tables without a loop row still print both rows and the print script.
		assertEquals("|Title|Body|window.print();|", text(service.print(JSON.parseObject(template, Report.class), Map.of())));
		Report report = JSON.parseObject(template, Report.class);
		service.renderReport(report, Map.of());
		// Splitting the table, after it was rendered, yields a single table.
		assertEquals(1, report.getTables().get(0).splitTable2().size());
	}

	@Test
	void loopRowWithRowspanKeepsItsCellsInTheirColumns() {
		String template = "{tables:[{rows:[{cells:[{value:\"name\",type:2,rowspan:2},{value:\"qty\",type:2}],dataSource:{sourceName:\"items\"},loop:1},{cells:[{value:\"End\"}]}]}]}";
		Report report = JSON.parseObject(template, Report.class);
		new ReportService(null).renderReport(report, Map.of("items", List.of(new Item("a", "x", 1), new Item("a", "y", 2))));
		Row copy = report.getTables().get(0).getRows().get(1);
		// Row 1 is the copy for the second item; its name and qty stay in columns 0 and 1 despite
		// the rowspan.
		assertEquals("y,2", copy.getColumns().get(0).getCellText() + "," + copy.getColumns().get(1).getCellText());
	}
}
