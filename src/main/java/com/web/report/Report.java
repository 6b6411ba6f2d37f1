/*
 * Root element of a report: it owns the list of tables, a registry of named data tables and
 * cross-tab sources, filter values, and named cell styles shared by all tables. The lifecycle
 * methods walk the table list and delegate to each table. builderDataSource and
 * parseDataSourceFilter let tables derive data sources from the registry, with placeholders filled
 * from row data and filter values. Each derived source is registered under its own name, so a
 * later source can use an earlier one as its base.
 */
package com.web.report;

import com.netty.web.server.exception.BizException;
import com.tsc9526.monalisa.core.query.datatable.DataMap;
import com.tsc9526.monalisa.core.query.datatable.DataTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Sheet;
import org.springframework.util.StringUtils;

public class Report extends ReportElement {
	public static final int defaultReportWidth = 980;
	public static final int defaultPageRowSize = 35;
	/**
	 * Marker elements styled by the pagerSymbol and splitTableSymbol classes defined in
	 * ReportBaseTemplate.
	 */
	public static final String defaultPageBar = "<div class=\"pagerSymbol\"></div>";
	public static final String defaultTableSplitBar = "<div class=\"splitTableSymbol\"></div>";

	private List<Table> tables;

	/**
	 * Registry of data tables by name: base tables supplied by callers, plus every source built by
	 * builderDataSource under its own name.
	 */
	private Map<String, DataTable> dataSoures = new HashMap<String, DataTable>();
	private Map<String, CrossDataSource> crossDataSources = new HashMap<String, CrossDataSource>();

	/**
	 * Filter values stored already split on commas; parseDataSourceFilter joins them back with
	 * commas.
	 */
	private Map<String, String[]> filterMap = new HashMap<String, String[]>();

	private boolean isMultiSheet = true;
	/**
	 * Row where the current table starts on a shared sheet; export resets it to 0 for each new
	 * sheet.
	 */
	private int sheetStartRowIndex = 0;
	private Map<String, CellStyle> cellName2StyleMap = new HashMap<String, CellStyle>();

	public List<Table> getTables() {
		return tables;
	}

	public void setTables(List<Table> tables) {
		this.tables = tables;
	}

	public Map<String, DataTable> getDataSoures() {
		return dataSoures;
	}

	public void setDataSoures(Map<String, DataTable> dataSoures) {
		this.dataSoures = dataSoures;
	}

	public boolean isMultiSheet() {
		return isMultiSheet;
	}

	public void setMultiSheet(boolean isMultiSheet) {
		this.isMultiSheet = isMultiSheet;
	}

	public int getSheetStartRowIndex() {
		return sheetStartRowIndex;
	}

	public void setSheetStartRowIndex(int sheetStartRowIndex) {
		this.sheetStartRowIndex = sheetStartRowIndex;
	}

	private DataSource dataSource;
	private int loop;
	private String sheetName;
	private int printDir;

	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public int getLoop() {
		return loop;
	}

	public void setLoop(int loop) {
		this.loop = loop;
	}

	public String getSheetName() {
		return sheetName;
	}

	public void setSheetName(String sheetName) {
		this.sheetName = sheetName;
	}

	public int getPrintDir() {
		return printDir;
	}

	public void setPrintDir(int printDir) {
		this.printDir = printDir;
	}

	public void error(String errorMsg) {
		BizException.throwException(-2, errorMsg);
	}

	/**
	 * Builds the table for one data source relative to the element being processed. Placeholders
	 * in the source name and in the filter are filled from that element's data item, so the source
	 * can differ from row to row.
	 */
	public void builderDataSource(DataSource dataSource,
			ReportElement currentElement) {
		if (dataSource == null) {
			return;
		}
		if (StringUtils.isEmpty(dataSource.getSourceName())) {
			error("未指定基础数据源");
			return;
		}
		String realSourceNameString = dataSource.getSourceName();
		realSourceNameString = parseDataSourceFilter(
				dataSource.getSourceName(), currentElement.getDataItem());

		DataTable baseDataSource = dataSoures.get(realSourceNameString);
		// A missing base source is not fatal: a message is printed and the data source gets an
		// empty table.
		if (baseDataSource == null) {
			System.out.println("未能找到基础数据源【" + realSourceNameString + "】");
			dataSource.setDataTable(new DataTable());
			return;
		}

		// With isNew 0 the base table itself is shared, so setDataTable also writes row numbers
		// into the base table's rows.
		if (dataSource.getIsNew() == 0) {
			dataSource.setDataTable(baseDataSource);
			return;
		}

		String realFilter = parseDataSourceFilter(dataSource.getFilter(),
				currentElement.getDataItem());
		dataSource.setFilter(realFilter);

		// The cross path splits aggs on commas, so aggs must be set along with cross; the result
		// is kept in crossDataSources and is also registered as a plain table under the source's
		// name.
		if (!StringUtils.isEmpty(dataSource.getCross())) {
			CrossInfo crossInfo = new CrossInfo();
			crossInfo
					.setAggFeilds(Arrays.asList(dataSource.getAggs().split(",")));
			crossInfo.setCross(dataSource.getCross());
			crossInfo.setDataSoure(baseDataSource);
			crossInfo.setFilter(parseDataSourceFilter(dataSource.getFilter(),
					currentElement.getDataItem()));
			crossInfo.setGroup(dataSource.getGroup());
			crossInfo.setOrder(dataSource.getOrder());

			CrossDataSource crossDataSource = new CrossDataSource(crossInfo);
			crossDataSources.put(dataSource.getName(), crossDataSource);

			this.dataSoures.put(dataSource.getName(),
					crossDataSource.getCrossTable());
			dataSource.setDataTable(crossDataSource.getCrossTable());
		} else {
			DefaultDataSource defaultDataSource = new DefaultDataSource(
					dataSource, baseDataSource);
			this.dataSoures.put(dataSource.getName(),
					defaultDataSource.getDataTable());
			dataSource.setDataTable(defaultDataSource.getDataTable());
		}

	}

	/**
	 * Replaces each placeholder found by ReportService.filterExpressionRegex, whose first group is
	 * the parameter name. The value is looked up first in the given data item, then in this
	 * report's own data item, then in the filter values; e.g. values "a,b" stored under "region"
	 * fill that placeholder with "a,b". Empty or null input comes back unchanged.
	 */
	String parseDataSourceFilter(String filter, DataMap dataItem) {
		if (StringUtils.isEmpty(filter)) {
			return filter;
		}

		Matcher m = ReportService.filterExpressionRegex.matcher(filter);

		StringBuffer sb = new StringBuffer();
		Object tempVal = null;
		while (m.find()) {
			tempVal = dataItem == null ? null : dataItem.get(m.group(1));
			if (tempVal == null && getDataItem() != null) {
				tempVal = getDataItem().get(m.group(1));
			}

			if (tempVal == null && filterMap.containsKey(m.group(1))) {
				tempVal = String.join(",", filterMap.get(m.group(1)));
			}

			if (tempVal == null) {
				this.error("过滤条件:" + filter + "未能初始化参数");
			}

			// quoteReplacement keeps "$" and "\" in values literal, so they are not read as group
			// references.
			m.appendReplacement(sb, Matcher.quoteReplacement(tempVal.toString()));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Compares by identity, so a different Table object returns -1 even if it holds the same
	 * content.
	 */
	public int getTableIndex(Table table) {
		for (int i = 0; i < this.tables.size(); i++) {
			if (this.tables.get(i) == table) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Runs only once: if the report reference is already set it returns at once. The first call
	 * points the reference at this report, then sets each table's parent and report before
	 * initialising that table.
	 */
	@Override
	public void init() {
		if (this.getReport() != null)
			return;
		setReport(this);

		if (tables == null || tables.isEmpty()) {
			return;
		}

		Table table = null;
		for (int i = 0; i < tables.size(); i++) {
			table = tables.get(i);
			table.setParent(this);
			table.setReport(this);
			table.init();
		}
	}

	public void initDataSource() {
		if (tables == null || tables.isEmpty()) {
			return;
		}
		for (Table table : tables) {
			table.initDataSource();
		}
	}

	public void parse() {
		if (tables == null || tables.isEmpty()) {
			return;
		}
		// Iterates over a snapshot, so changes to the table list during parsing do not disturb the
		// loop; the row pass takes a fresh snapshot that includes those changes.
		Table[] currentTables = this.tables.toArray(new Table[0]);
		for (Table table : currentTables) {
			table.parseTable();
		}

		currentTables = this.tables.toArray(new Table[0]);
		for (Table table : currentTables) {
			table.parseTableRow();
		}
	}

	public CrossDataSource getCrossDataSource(String dataSoureName) {
		return this.crossDataSources.get(dataSoureName);
	}

	public void addCellStyle(String cellName, CellStyle cellStyle) {
		cellName2StyleMap.put(cellName, cellStyle);
	}

	public void addFilterDataItem(String filterName, String filterValue) {
		this.filterMap.put(filterName, filterValue.split(","));
	}
	
	public String[] getFilterDataItem(String filterName) {
		return this.filterMap.get(filterName);
	}

	public CellStyle getCellStyle(String cellName) {
		return cellName2StyleMap.get(cellName);
	}

	@Override
	public void preRender() {
		if (tables == null || tables.isEmpty()) {
			return;
		}
		for (Table table : tables) {
			table.preRender();
		}
	}

	@Override
	public void render(StringBuilder out) {
		if (tables == null || tables.isEmpty()) {
			return;
		}
		for (Table table : tables) {
			// Tables printed by page get each row's parent set back to the table before rendering.
			if (table.getIsPagePrint() == 1) {
				for (int i = 0; i < table.getRows().size(); i++) {
					table.getRows().get(i).setParent(table);
				}
			}
			table.render(out);
		}
	}

	@Override
	public int getIndex() {
		return 0;
	}

	@Override
	public void export(HSSFWorkbook wb, Sheet sheet) {
		if (tables == null || tables.isEmpty()) {
			return;
		}

		Table preTable = null;

		for (Table table : tables) {
			String sheetName = table.getSheetName();
			if (!StringUtils.isEmpty(table.getSheetName())
					&& table.getDataItem() != null) {
				// A sheet name containing placeholders is filled from the table's data item.
				sheetName = ReportService.formatDynamicParams(
						table.getSheetName(), table.getDataItem());
			}

			// Multi-sheet mode creates a new sheet for every table; otherwise a sheet is created
			// only for the first table, and only when none was passed in.
			if (isMultiSheet || sheet == null) {
				if (!StringUtils.isEmpty(sheetName)) {
					sheet = wb.createSheet(sheetName);
				} else {
					sheet = wb.createSheet();
				}
				sheetStartRowIndex = 0;
			} else {
				// single sheet: next table starts two rows below the previous one
				if (preTable != null) {
					// For example, a previous table of 10 rows starting at row 0 puts this table
					// at row 12.
					sheetStartRowIndex = sheetStartRowIndex
							+ preTable.getTotalRowCount() + 2;
				}
			}

			table.export(wb, sheet);
			preTable = table;
		}
	}

	/**
	 * Replaces the table list with one in which each page-printed table is swapped for the tables
	 * splitTable returns, keeping the order. The old list object is cleared, so any reference
	 * still held to it sees no tables.
	 */
	public void splitPage() {
		if (tables == null || tables.isEmpty()) {
			return;
		}

		List<Table> tableList = new ArrayList<Table>();
		List<Table> tempTables = null;

		for (Table table : tables) {
			if (table.getIsPagePrint() == 0) {
				tableList.add(table);
			} else {
				tempTables = table.splitTable();
				tableList.addAll(tempTables);
			}
		}

		tables.clear();
		tables = tableList;
	}

	public void merge() {
		if (tables == null || tables.isEmpty()) {
			return;
		}
		for (Table table : tables) {
			table.merge();
		}

	}
}
