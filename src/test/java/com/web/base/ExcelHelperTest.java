/*
 * Exercises ExcelHelper's export and import against real workbooks. Helpers build small XLSX files
 * in memory with Apache POI and read results back as the text Excel would display, so each test
 * compares whole sheets as lists of strings. The example server started in start() supplies
 * customer and region rows through its endpoints. Exported files land under target/excel, and
 * templates are written into the test classpath root so exportMaps can load them by resource path.
 * Cases cover bean and map exports, conversion maps, template placeholders, summary rows, imports
 * and concurrent template exports.
 */
package com.web.base;

import com.data.access.inter.IDataField;
import com.web.domain.ExcelColumn;
import com.web.domain.ExcelInfo;
import com.web.domain.ExcelSummaryConfig;
import com.web.domain.ExtendColumn;
import com.web.example.ExampleServer;
import com.web.example.entity.Contact;
import com.web.example.entity.Customer;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ExcelHelperTest {

	/**
	 * Runs once before every test: the server must be up before any post or execute, and
	 * target/excel must exist because several exports write there by relative path.
	 */
	@BeforeAll
	static void start() throws Exception {
		ExampleServer.base();
		new File("target/excel").mkdirs();
	}

	/** A workbook with these rows of text or number cells (null = no cell). */
	static byte[] book(Object[]... rows) throws Exception {
		try (Workbook wb = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			Sheet sheet = wb.createSheet();
			for (int i = 0; i < rows.length; i++) {
				Row row = sheet.createRow(i);
				for (int j = 0; j < rows[i].length; j++) {
					// Numbers go in as doubles so the cell is numeric, strings stay text cells,
					// and a null creates no cell at all, so readers see a gap rather than an empty
					// text cell.
					if (rows[i][j] instanceof Number) {
						row.createCell(j).setCellValue(((Number) rows[i][j]).doubleValue());
					} else if (rows[i][j] != null) {
						row.createCell(j).setCellValue((String) rows[i][j]);
					}
				}
			}
			wb.write(out);
			return out.toByteArray();
		}
	}

	/** The first sheet's rows as the text Excel shows, from column 0 to the row's last cell. */
	static List<List<String>> rows(byte[] xlsx) throws Exception {
		List<List<String>> rows = new ArrayList<>();
		DataFormatter formatter = new DataFormatter();
		try (Workbook wb = new XSSFWorkbook(new ByteArrayInputStream(xlsx))) {
			for (Row row : wb.getSheetAt(0)) {
				List<String> cells = new ArrayList<>();
				// getLastCellNum is one past the last cell index, so the loop covers every column
				// up to it; absent cells become "" to keep positions aligned, e.g. cells at 0 and
				// 2 give ["a", "", "c"], and DataFormatter shows numbers as Excel would, so 42.0
				// reads "42".
				for (int j = 0; j < row.getLastCellNum(); j++) {
					Cell cell = row.getCell(j);
					cells.add(cell == null ? "" : formatter.formatCellValue(cell));
				}
				rows.add(cells);
			}
		}
		return rows;
	}

	static List<List<String>> rows(String file) throws Exception {
		return rows(Files.readAllBytes(Paths.get(file)));
	}

	static String regionId(String name) throws Exception {
		// Removing any region of this name first means reruns resolve the name to exactly one row;
		// the add answer's data is the new region key.
		ExampleServer.execute("DELETE FROM example_region WHERE regionName = '" + name + "'");
		return ExampleServer.post("region/add", "_objectId", "region", "regionName", name).getString("data");
	}

	static ExcelColumn column(String name, String text, Class<?> type) {
		ExcelColumn column = new ExcelColumn();
		column.setName(name);
		column.setText(text);
		column.setDataType(type);
		return column;
	}

	@Test
	void exportsBeansAndObjectRowsWithAnExtendColumn() throws Exception {
		ExcelInfo info = new ExcelInfo();
		ExcelColumn grade = column("grade", "Grade", String.class);
		// The conversion map turns stored grade values into texts on export, so grade 2 is written
		// as "VIP"; headers come from each column's text.
		grade.setConvertMap(new HashMap<Object, Object>(Map.of(1, "Normal", 2, "VIP")));
		info.setColumns(Arrays.asList(column("customerName", "Name", String.class), grade));
		Customer bean = new Customer();
		bean.setCustomerName("Ann");
		bean.setGrade(2);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ExcelHelper.exportEntitys(info, new ArrayList<Object>(List.of(bean)), out);
		assertEquals(List.of(List.of("Name", "Grade"), List.of("Ann", "VIP")), rows(out.toByteArray()));

		// Every row made here carries the xl10- prefix, so the cleanup and the later filter touch
		// only this test's rows.
		ExampleServer.execute("DELETE FROM example_customer WHERE customerName LIKE 'xl10-%'");
		String region = regionId("xl10-region");
		ExampleServer.post("customer/add", "_objectId", "customer", "customerName", "xl10-a", "grade", "1", "regionId", region, "remark", "r");
		ExampleServer.post("customer/add", "_objectId", "customer", "customerName", "xl10-b", "grade", "2", "remark", "r");
		ExtendColumn label = new ExtendColumn();
		label.setName("label");
		label.setText("Label");
		// previousColumn places the extend column right after customerName, giving the header
		// customerName, Label, grade, regionId; the fill callback gets all lines at once and
		// writes one value into each.
		label.setPreviousColumn("customerName");
		label.setFillData((lines, col) -> lines.forEach(line -> line.put(col.getName(), "#" + line.get("customerName"))));
		IDataField name = ObjectDefines.getObjectDefine("customer").getObjectDao().getDataObject().getDataFieldMap().get("customerName");
		// remark is excluded, the In filter keeps the two rows, and descending order puts xl10-b
		// first; headers are field names, grade shows its enum text and regionId the region's
		// name, or "" when unset.
		ExcelHelper.export("customer", name.inValue("xl10-a", "xl10-b"), name.desc(), "target/excel/customers.xlsx",
				List.of("remark"), null, label);
		assertEquals(List.of(List.of("customerName", "Label", "grade", "regionId"), List.of("xl10-b", "#xl10-b", "VIP", ""),
				List.of("xl10-a", "#xl10-a", "Normal", "xl10-region")), rows("target/excel/customers.xlsx"));
	}

	@Test
	void templateFillsRowsThroughItsConversionMapAndFormats() throws Exception {
		// The template goes into the classpath root so exportMaps can find it as
		// "/xl-template.xlsx".
		File template = new File(new File(ExcelHelperTest.class.getResource("/").toURI()), "xl-template.xlsx");
		try (OutputStream out = new FileOutputStream(template)) {
			// Row 0 is copied as a fixed header; row 1 is the pattern repeated per data line, with
			// a plain placeholder, a #Number one, an inline conversion list and a cell mixing text
			// with several placeholders.
			out.write(book(new String[] {null, "Name"},
					new String[] {null, "${name}", "${price#Number}", "${grade#[1:Normal,2:VIP]}",
							"${name} is ${grade#[1:N,2:V]} since ${day#Date}"}));
		}
		List<Map<String, Object>> data = new ArrayList<>();
		// Ann gives a number, an Integer grade and epoch millis; Bob gives strings and a
		// java.sql.Date; Cy lacks grade and day. The expected rows show "4" written as 4, grade
		// "1" matched to Normal, dates as yyyy-MM-dd, and missing values left empty, so Cy's cell
		// reads "Cy is  since ".
		data.add(new HashMap<>(Map.of("name", "Ann", "price", 2.5, "grade", 2, "day", java.sql.Date.valueOf("2024-03-09").getTime())));
		data.add(new HashMap<>(Map.of("name", "Bob", "price", "4", "grade", "1", "day", java.sql.Date.valueOf("2024-04-01"))));
		data.add(new HashMap<>(Map.of("name", "Cy", "price", 1)));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ExcelHelper.exportMaps("/xl-template.xlsx", data, out);
		assertEquals(List.of(List.of("", "Name"), List.of("", "Ann", "2.5", "VIP", "Ann is V since 2024-03-09"),
				List.of("", "Bob", "4", "Normal", "Bob is N since 2024-04-01"), List.of("", "Cy", "1", "", "Cy is  since ")),
				rows(out.toByteArray()));
	}

	@Test
	void nullTemplateValueLeavesAnEmptyCellAndDateColumnsTakeAnyDate() throws Exception {
		try (OutputStream out = new FileOutputStream(new File(new File(ExcelHelperTest.class.getResource("/").toURI()), "xl-null.xlsx"))) {
			// remark is absent from the data line, so its cell must come out empty rather than
			// holding the text "null".
			out.write(book(new String[] {"${name}", "${remark}"}));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ExcelHelper.exportMaps("/xl-null.xlsx", List.of(Map.of("name", "Ann")), out);
		assertEquals(List.of(List.of("Ann", "")), rows(out.toByteArray()));

		ExcelInfo info = new ExcelInfo();
		// A Date-typed column formats both java.sql.Date and java.util.Date as yyyy/MM/dd HH:mm;
		// both values are built from midnight, hence 00:00.
		info.setColumns(List.of(column("day", "Day", Date.class)));
		out = new ByteArrayOutputStream();
		ExcelHelper.exportMaps(info, List.of(Map.of("day", java.sql.Date.valueOf("2024-01-15")),
				Map.of("day", new Date(java.sql.Date.valueOf("2024-02-03").getTime()))), out);
		assertEquals(List.of(List.of("Day"), List.of("2024/01/15 00:00"), List.of("2024/02/03 00:00")), rows(out.toByteArray()));
	}

	/** export(objectId, dataList, ...) with an amount column filled by its IFillData, summed by the config; a null day gives no time, an empty amount none. */
	static List<List<String>> summarized(int type, String... dayAmounts) throws Exception {
		// Arguments come in pairs of day then amount text; the amount text rides in remark for the
		// fill callback to parse.
		List<Map<String, Object>> data = new ArrayList<>();
		for (int i = 0; i < dayAmounts.length; i += 2) {
			data.add(new HashMap<>(Map.of("customerName", "c" + i / 2, "remark", dayAmounts[i + 1])));
			// orderTime is put separately because Map.of rejects null values, and a null day must
			// be storable.
			data.get(i / 2).put("orderTime", dayAmounts[i] == null ? null : java.sql.Date.valueOf(dayAmounts[i]).getTime());
		}
		ExtendColumn amount = new ExtendColumn();
		amount.setName("amount");
		amount.setText("Amount");
		amount.setDataType(Number.class);
		amount.setPreviousColumn("customerName");
		// An empty amount text becomes null rather than zero, which is how the last case checks
		// that a missing amount adds nothing.
		amount.setFillData((lines, col) -> lines.forEach(line -> line.put(col.getName(),
				line.get("remark").toString().isEmpty() ? null : new BigDecimal(line.get("remark").toString()))));
		// From the expected rows, type 1 gives year subtotals, 2 month and year, 3 day, month and
		// year; isAllSummary 1 appends the grand-total row, subtotal labels go into the name
		// column and the time column decides the grouping.
		ExcelSummaryConfig config = new ExcelSummaryConfig();
		config.setType(type);
		config.setIsAllSummary(1);
		config.setNameColumn("customerName");
		config.setTimeColumn("orderTime");
		config.setSummaryColumns(new String[] {"amount"});
		// grade, regionId and remark are excluded, so the sheet holds only customerName and the
		// amount column; the header is checked here and only data rows are returned.
		ExcelHelper.export("customer", data, "target/excel/summary.xlsx", List.of("grade", "regionId", "remark"), config, amount);
		List<List<String>> rows = rows("target/excel/summary.xlsx");
		assertEquals(List.of("customerName", "Amount"), rows.get(0));
		return rows.subList(1, rows.size());
	}

	@Test
	void subtotalRowsFollowEachMonthAndYearThenTheGrandTotal() throws Exception {
		// Type 2 trace: c0 and c1 are both January, so "2024-01" sums 1+2=3; February holds 4,
		// March 8; the year row 2024 sums 15 after the last month, then the grand total 15.
		assertEquals(List.of(List.of("c0", "1"), List.of("c1", "2"), List.of("2024-01", "3"), List.of("c2", "4"),
				List.of("2024-02", "4"), List.of("c3", "8"), List.of("2024-03", "8"), List.of("2024", "15"), List.of("总计", "15")),
				summarized(2, "2024-01-05", "1", "2024-01-20", "2", "2024-02-03", "4", "2024-03-01", "8"));
		// Type 3 trace: c0 alone on 2023-12-31 yields day, month and year rows of 1; c1 and c2
		// share 2024-01-02, so one day row of 2+4=6 follows them, then month and year of 6, and
		// the grand total 1+6=7.
		assertEquals(List.of(List.of("c0", "1"), List.of("2023-12-31", "1"), List.of("2023-12", "1"), List.of("2023", "1"),
				List.of("c1", "2"), List.of("c2", "4"), List.of("2024-01-02", "6"), List.of("2024-01", "6"), List.of("2024", "6"),
				List.of("总计", "7")), summarized(3, "2023-12-31", "1", "2024-01-02", "2", "2024-01-02", "4"));
		assertEquals(List.of(List.of("c0", "1"), List.of("2023", "1"), List.of("c1", "2"), List.of("c2", "4"),
				List.of("2024", "6"), List.of("总计", "7")), summarized(1, "2023-12-31", "1", "2024-01-02", "2", "2024-05-02", "4"));
		// month and year change on the last row: the 2024 subtotal stands before it
		assertEquals(List.of(List.of("c0", "1"), List.of("2024-11", "1"), List.of("c1", "2"), List.of("2024-12", "2"), List.of("2024", "3"),
				List.of("c2", "4"), List.of("2025-01", "4"), List.of("2025", "4"), List.of("总计", "7")),
				summarized(2, "2024-11-05", "1", "2024-12-10", "2", "2025-01-02", "4"));
		// a row without a time stays out of the subtotals, which still follow their rows
		assertEquals(List.of(List.of("c0", "1"), List.of("c1", "2"), List.of("2024-01", "1"), List.of("c2", "4"), List.of("2024-02", "4"),
				List.of("2024", "5"), List.of("总计", "7")), summarized(2, "2024-01-05", "1", null, "2", "2024-02-03", "4"));
		// a row without an amount adds nothing
		assertEquals(List.of(List.of("c0", "1"), List.of("c1", ""), List.of("2024", "1"), List.of("总计", "1")),
				summarized(1, "2024-01-05", "1", "2024-02-03", ""));
	}

	@Test
	void readsEntitiesByColumnTextAndMapsByHeader() throws Exception {
		// readImportData matches header names to fields: "VIP" converts back to grade 2, the
		// region name is looked up to its key, the unknown column "other" is ignored and a missing
		// cell leaves the field null.
		String region = regionId("xl11-region");
		byte[] xlsx = book(new String[] {"customerName", "grade", "regionId", "other"}, new String[] {"xl11-a", "VIP", "xl11-region", "x"},
				new String[] {"xl11-b", "Normal", null, "y"});
		List<Customer> customers;
		try (InputStream in = new ByteArrayInputStream(xlsx)) {
			customers = ExcelHelper.readImportData(in, ObjectDefines.getObjectDefine("customer"));
		}
		assertEquals(2, customers.size());
		assertEquals(List.of("xl11-a", 2, Integer.valueOf(region)), List.of(customers.get(0).getCustomerName(), customers.get(0).getGrade(),
				customers.get(0).getRegionId()));
		assertEquals(Arrays.asList("xl11-b", 1, null), Arrays.asList(customers.get(1).getCustomerName(), customers.get(1).getGrade(),
				customers.get(1).getRegionId()));

		// readDataList keeps raw header-keyed text, unknown columns included, and gives no key for
		// a missing cell, so xl11-b has no regionId; a file that does not exist yields null.
		Files.write(Paths.get("target/excel/list.xlsx"), xlsx);
		List<Map<String, String>> maps = ExcelHelper.readDataList("target/excel/list.xlsx");
		assertEquals(List.of(Map.of("customerName", "xl11-a", "grade", "VIP", "regionId", "xl11-region", "other", "x"),
				Map.of("customerName", "xl11-b", "grade", "Normal", "other", "y")), maps);
		assertEquals(null, ExcelHelper.readDataList("target/excel/missing.xlsx"));

		// a plain number (General format) into a Long field stays that number
		try (InputStream in = new ByteArrayInputStream(book(new Object[] {"contactName", "customerId"}, new Object[] {"xl15-a", 42}))) {
			// The numeric cell 42 must arrive as Long 42, not fail as the text "42.0".
			assertEquals(Long.valueOf(42), ExcelHelper.<Contact>readImportData(in, ObjectDefines.getObjectDefine("contact")).get(0).getCustomerId());
		}
	}

	@Test
	void parallelTemplateExportsKeepTheirOwnDates() throws Exception {
		try (OutputStream out = new FileOutputStream(new File(new File(ExcelHelperTest.class.getResource("/").toURI()), "xl-day.xlsx"))) {
			// One cell mixes text with a Date placeholder, so each exported row is "n " followed
			// by the formatted date.
			out.write(book(new String[] {"${name} ${day#Date}"}));
		}
		List<Callable<List<List<String>>>> jobs = new ArrayList<>();
		// Each job gets its own date, built as "200t-0t-0t", so t=1 gives 2001-01-01 and t=4 gives
		// 2004-04-04, and exports 300 copies of that line.
		for (int t = 1; t <= 4; t++) {
			Map<String, Object> line = Map.of("name", "n", "day", java.sql.Date.valueOf("200" + t + "-0" + t + "-0" + t));
			jobs.add(() -> {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ExcelHelper.exportMaps("/xl-day.xlsx", Collections.nCopies(300, line), out);
				return rows(out.toByteArray());
			});
		}
		// Four threads run the four jobs at once; every one of each job's 300 rows must show that
		// job's date and no other job's.
		ExecutorService pool = Executors.newFixedThreadPool(4);
		try {
			List<Future<List<List<String>>>> results = pool.invokeAll(jobs);
			for (int t = 1; t <= 4; t++) {
				assertEquals(Collections.nCopies(300, List.of("n 200" + t + "-0" + t + "-0" + t)), results.get(t - 1).get());
			}
		} finally {
			pool.shutdown();
		}
	}
}
