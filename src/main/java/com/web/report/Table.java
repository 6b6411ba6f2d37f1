/*
 * Models one report table as rows of cells and turns it into HTML, paged sub-tables or a
 * spreadsheet sheet. Each row keeps two lists: its real cells, and a per-column grid in which a
 * cell spanning several columns or rows fills every slot it covers. initRowColumns, run from init,
 * builds that grid along with totalColumnCount and totalRowCount; addRow, addColumn, merge and the
 * cross-field expansion in parseTableRow read and update them, so init must come first. Aggregate
 * templates registered while parsing collect matching data cells, which feed getAggSumValue and
 * the spreadsheet formulas built by getAggFormula.
 */
package com.web.report;

import com.google.common.collect.ArrayListMultimap;
import com.tsc9526.monalisa.core.query.datatable.DataMap;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.springframework.util.StringUtils;

public class Table extends ReportElement {

	/**
	 * Set from the first row by initRowColumns; addColumn and each cross-field expansion raise it.
	 */
	int totalColumnCount /**总列数**/;
	/**
	 * Equal to rows.size() after initRowColumns and kept in step by addRow; each page from
	 * splitTable gets its own count of header plus body rows.
	 */
	int totalRowCount/**总行数**/;
	/**
	 * Data cells per aggregate name, filled by appendAggDataCell only for names already in
	 * aggCellNames, and read in insertion order by the sum and formula methods.
	 */
	ArrayListMultimap<String, Cell> aggDataCellMap = ArrayListMultimap.create();
	List<String> aggCellNames = new ArrayList<String>();
	/**
	 * Filled by addCrossCell; parseTableRow widens each one into one column per cross value.
	 */
	List<Cell> crossCells = new ArrayList<Cell>();

	private List<Row> rows;
	/**
	 * 1 makes render end with the pager marker div, any other value with the split-table marker.
	 */
	private int isPagePrint;
	private DataSource dataSource;/**数据源**/
	/**
	 * When 1, parseTable builds one copy of this table for each further data row.
	 */
	private int loop;
	private String sheetName;
	private List<Integer> columnWidths;
	private int pageIndex = 1;// 当前表格Page索引
	private int totalPage = 1;// 当前表格总页数
	private Table owner = null;// 分页情况下，标记父表格

	public List<Row> getRows() {
		return rows;
	}

	public void setRows(List<Row> rows) {
		this.rows = rows;
	}

	public int getIsPagePrint() {
		return isPagePrint;
	}

	public void setIsPagePrint(int isPagePrint) {
		this.isPagePrint = isPagePrint;
	}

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

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public List<Integer> getColumnWidths() {
		return columnWidths;
	}

	public void setColumnWidths(List<Integer> columnWidths) {
		this.columnWidths = columnWidths;
	}

	public Table getOwner() {
		return owner;
	}

	public void setOwner(Table owner) {
		this.owner = owner;
	}

	public void initRowColumns() {
		// Every row's grid is sized from the width of the first row alone.
		totalColumnCount = getTotalColumnCount();
		totalRowCount = rows.size();
		Row row = null;
		// 初始化columns
		for (int i = 0; i < totalRowCount; i++) {
			row = rows.get(i);
			row.setRowIndex(i);
			row.initColumns(totalColumnCount);
		}
		/**处理 colspan,rowspan**/
		for (int i = 0; i < totalRowCount; i++) {
			// Rows are walked top to bottom, so a cell with a rowspan is put into the following
			// rows' grids before those rows' own cells; a cell with rowspan 2 and colspan 2 in row
			// 0 puts two slots into row 1 first. The span must end inside the table or rows.get
			// fails.
			row = rows.get(i);
			for (Cell cell : row.getCells()) {
				// 处理 colspan
				if (cell.getColspan() > 1) {
					for (int x = 0; x < cell.getColspan(); x++) {
						row.addColumnCell(cell);
					}
				} else {
					row.addColumnCell(cell);
				}
				// 处理 rowspan
				if (cell.getRowspan() > 1) {
					for (int z = 1; z < cell.getRowspan(); z++) {
						// Math.max lets a colspan of 0 still fill one slot, the same rule
						// getTotalColumnCount uses.
						for (int x = 0; x < Math.max(cell.getColspan(), 1); x++) {
							rows.get(z + i).addColumnCell(cell);
						}
					}
				}
			}
		}
	}

	public void addRow(int index, Row row) {
		// Below -1 appends at the end, -1 inserts at the front, any other index inserts after that
		// row, and positions past the end are clamped to the end.
		if (index < -1) {
			index = totalRowCount;
		} else {
			index++;
		}
		if (index > totalRowCount) {
			index = totalRowCount;
		}
		// Only the new row's own cells are laid into its grid; spans from rows above it are not
		// added.
		row.initColumns(totalColumnCount);

		for (Cell cell : row.getCells()) {
			// 处理 colspan
			if (cell.getColspan() > 1) {
				for (int x = 0; x < cell.getColspan(); x++) {
					row.addColumnCell(cell);
				}
			} else {
				row.addColumnCell(cell);
			}

			// 处理 rowspan
			if (cell.getRowspan() > 1) {
				for (int z = 1; z < cell.getRowspan(); z++) {
					// The insert happens after this loop, so the rows now at index to
					// index+rowspan-2 are those that will sit just below the new row; with index 2
					// and rowspan 3, current rows 2 and 3 get the cell and then move to 3 and 4.
					rows.get(index + z - 1).addColumnCell(cell);
				}
			}
		}
		rows.add(index, row);
		// The shifted rows keep their old row indexes until updateRowIndex runs.
		totalRowCount++;
	}

	public void updateRowIndex() {
		for (int i = 0; i < rows.size(); i++) {
			rows.get(i).setRowIndex(i);
		}
	}

	public void addColumn(int index, Cell cell) {
		int cellIndex = -1;
		int addIndex = -1;
		// Same position rule as addRow: below -1 appends, -1 puts the column first, otherwise it
		// goes after column index; cellIndex names the column to its left.
		if (index < -1) {
			addIndex = totalColumnCount;
			cellIndex = addIndex - 1;
		} else {
			addIndex = index + 1;
			cellIndex = index;
		}
		if (index > totalColumnCount) {
			addIndex = totalColumnCount;
			cellIndex = addIndex - 1;
		}
		Row row = null;
		Cell addCell = null;
		// At the front or the end each row just gets its own clone, so no span is widened there.
		if (addIndex == 0) {
			for (int i = 0; i < totalRowCount; i++) {
				addCell = cell.clone();
				row = rows.get(i);
				row.getCells().add(addIndex, addCell);
				row.getColumns().add(addIndex, addCell);
				addCell.setColumnIndex(0);
				row.updateCellColumnIndex(addCell);
			}
			totalColumnCount++;
			return;
		} else if (addIndex == totalColumnCount) {
			for (int i = 0; i < totalRowCount; i++) {
				addCell = cell.clone();
				row = rows.get(i);
				row.getCells().add(addCell);
				row.getColumns().add(addCell);
				addCell.setColumnIndex(totalColumnCount);
				row.updateCellColumnIndex(addCell);
			}
			totalColumnCount++;
			return;
		}
		Cell tempCell = null;
		for (int i = 0; i < totalRowCount; i++) {
			row = rows.get(i);
			tempCell = row.getColumns().get(cellIndex);
			// When the slots on both sides of the insertion point hold the same cell, that cell
			// spans the gap: its colspan grows by one and it fills the new slot instead of a
			// clone. A header spanning columns 1 and 2 with index 1 becomes colspan 3 while data
			// rows get clones.
			if (tempCell == row.getColumns().get(cellIndex + 1)) {
				tempCell.setColspan(tempCell.getColspan() + 1);
				row.getColumns().add(addIndex, tempCell);
				row.updateCellColumnIndex(tempCell);
			} else {
				addCell = cell.clone();
				row.addCell(addIndex, addCell);
			}
		}
		totalColumnCount++;
	}

	/**
	 * rmerge 1 merges a cell into the one above it in its column, hmerge 1 into the one to its
	 * left, when their texts are equal.
	 */
	public void merge() {
		Cell tempCell = null;
		Cell preCell = null;
		Cell preCell2 = null;
		Map<Integer, Cell> preCellMap = new HashMap<Integer, Cell>();
		// Each column starts with a placeholder reference cell with text "-".
		for (int z = 0; z < totalColumnCount; z++) {
			preCell = new Cell();
			preCell.setCellText("-");
			preCellMap.put(z, preCell);
		}
		Row tempRow = null;
		for (int i = 0; i < totalRowCount; i++) {
			tempRow = rows.get(i);
			// The horizontal reference resets for every row, so horizontal merges never cross
			// rows.
			preCell2 = new Cell();
			preCell2.setCellText("-");
			for (int z = 0; z < totalColumnCount; z++) {
				tempCell = tempRow.getColumns().get(z);
				preCell = preCellMap.get(z);

				// 处理竖向合并
				if (tempCell.getRmerge() == 1) {
					// A slot that already holds the reference, for example from a merge in an
					// earlier row, is skipped; this continue also skips the horizontal check for
					// that slot.
					if (tempCell == preCell) {
						continue;
					}
					// On a match the reference grows by one row and takes the slot in the grid,
					// and the duplicate is dropped from the row's real cells.
					if (preCell.getCellText().equals(tempCell.getCellText())) {// 合并
						preCell.setRowspan(preCell.getRowspan() + 1);
						tempRow.getColumns().set(z, preCell);
						tempRow.getCells().remove(tempCell);// 删除重复的列
					} else {
						// Only rmerge cells replace the reference, so it carries over rows whose
						// cell in this column has no rmerge.
						preCellMap.put(z, tempCell);
					}
				}

				// 处理横向合并
				if (tempCell.getHmerge() == 1) {
					if (tempCell == preCell2) {
						continue;
					}
					if (preCell2.getCellText().equals(tempCell.getCellText())) {// 合并
						preCell2.setColspan(preCell2.getColspan() + 1);
						tempRow.getColumns().set(z, preCell2);
						tempRow.getCells().remove(tempCell);// 删除重复的列
					} else {
						preCell2 = tempCell;
					}
				}
			}
		}
	}

	@Override
	public void render(StringBuilder out) {
		out.append("<table class=\"Report\" ");
		int totalWidth = 0;
		// Width is the sum of column widths plus 9 per column, raised to Report.defaultReportWidth
		// if smaller; widths 100, 120 and 80 give 327px unless the default is larger.
		if (columnWidths != null && !columnWidths.isEmpty()) {
			for (int i = 0; i < columnWidths.size(); i++) {
				totalWidth = totalWidth + columnWidths.get(i);
			}
			totalWidth = totalWidth + totalColumnCount * 9;
		}
		if (totalWidth < Report.defaultReportWidth) {
			totalWidth = Report.defaultReportWidth;
		}
		// A width attribute that is already set is kept over the computed one.
		if (getAttributes() == null) {
			Map<String, String> tempMap = new HashMap<String, String>();
			tempMap.put("width", totalWidth + "px");
			this.setAttributes(tempMap);
		} else if (!getAttributes().containsKey("width")) {
			getAttributes().put("width", totalWidth + "px");
		}

		super.renderAttribute(out);
		out.append(" >");
		if (rows != null && !rows.isEmpty()) {
			if (columnWidths != null && !columnWidths.isEmpty()) {
				int colSize = columnWidths.size();
				// A zero-height first row of header cells fixes each column's width; columns
				// beyond the width list get an empty header cell.
				out.append("<tr style=\"height:0px\">");
				for (int i = 0; i < totalColumnCount; i++) {
					if (i < colSize) {
						out.append("<th style=\"height:0px;width:");
						out.append(columnWidths.get(i));
						out.append("px\"></th>");
					} else {
						out.append("<th></th>");
					}
				}
				out.append("</tr>");
			}
			for (Row row : rows) {
				row.render(out);
			}
		}
		out.append("</table>");
		if (isPagePrint == 1) {
			out.append("<div class=\"pagerSymbol\"></div>");
		} else {
			out.append("<div class=\"splitTableSymbol\"></div>");
		}
	}

	@Override
	public void init() {
		// The grid is built before the rows initialize, and each row gets this report and this
		// table as context before its own init.
		initRowColumns();
		if (rows != null && !rows.isEmpty()) {
			Row row = null;
			for (int i = 0; i < rows.size(); i++) {
				row = rows.get(i);
				row.setReport(this.getReport());
				row.setParent(this);
				row.init();
			}
		}
	}

	public void initDataSource() {
		// Takes the report's current data item, then has the report fill this table's data source;
		// tables with no rows are skipped.
		if (rows != null && !rows.isEmpty()) {
			this.setDataItem(getReport().getDataItem());
			getReport().builderDataSource(dataSource, this);
		}
	}

	@Override
	public void preRender() {
		if (rows != null && !rows.isEmpty()) {
			for (Row row : rows) {
				row.preRender();
			}
		}
	}

	public void parseTable() {
		if (rows != null && !rows.isEmpty() && dataSource != null && dataSource.getDataTable() != null && !dataSource.getDataTable().isEmpty()) {
			// With loop 1 this table shows the first data row and a copy is built for each later
			// one, placed right after it in the report's table list; with 3 data rows and this
			// table at position 4, copies go to 5 and 6. Otherwise only the first data row is
			// bound.
			if (loop == 1) {
				Table tempTable = null;
				this.setDataItem(dataSource.getDataTable().get(0));
				int currentIndex = getReport().getTableIndex(this);
				for (int i = 1; i < dataSource.getDataTable().size(); i++) {
					tempTable = this.clone();
					// Copies are built without a grid, so init runs on each one; they carry no
					// data source or loop flag, so parseTable binds nothing for them.
					tempTable.init();
					tempTable.setDataItem(dataSource.getDataTable().get(i));
					getReport().getTables().add(currentIndex + i, tempTable);
				}
			} else {
				this.setDataItem(dataSource.getDataTable().get(0));
			}
		}
	}

	public void parseTableRow() {
		// Looping over an array copy keeps the loop unaffected by changes to rows, and the cross
		// expansion below covers only these rows.
		Row[] currentRows = rows.toArray(new Row[0]);
		for (Row row : currentRows) {
			row.setParent(this);
			row.setDataItem(getDataItem());
			row.initDataSource();
		}

		if (!crossCells.isEmpty()) {// 处理交叉字段
			Cell tempCell = null;
			Cell newCell = null;
			int cellIndex = -1;
			String crossPrefix = null;
			boolean isEndColumn = false;
			Map<String, DataMap> crossDataMap = null;
			DataMap tempDataMap = null;
			String tempCellValue = null;

			// Each cross cell's column is widened, row by row, into one column per cross value,
			// and totalColumnCount then grows by the count minus one.
			for (Cell cell : crossCells) {
				CrossDataSource crossDataSource = getReport().getCrossDataSource(cell.getDataSourceName());
				if (crossDataSource == null) {
					getReport().error("交叉字段列dataSoureName为【" + cell.getDataSourceName() + "】的数据源不存在");
				}
				if (crossDataSource.getCrossTable().isEmpty()) {
					continue;
				}
				// A cross column at the right edge gets its extra cells appended instead of
				// inserted by position.
				isEndColumn = cell.getColumnIndex() == (totalColumnCount - 1);
				Collection<String> crossValueList = crossDataSource.getCrossNameMap().get(cell.getValue());
				crossDataMap = crossDataSource.getCrossDataMap();
				if (crossValueList == null || crossValueList.isEmpty()) {
					getReport().error("交叉字段列value为【" + cell.getValue() + "】不是交叉字段");
				}
				String[] crossValues = crossValueList.toArray(new String[0]);
				// The width at the cross column is duplicated once per extra value, so three cross
				// values turn one width into three equal ones. Clones and split pages hold this
				// same list, so they see the change too.
				for (int r = 1; columnWidths != null && r < crossValues.length; r++) {
					columnWidths.add(cell.getColumnIndex(), columnWidths.get(cell.getColumnIndex()));
				}
				for (Row row : currentRows) {
					tempCell = row.getColumns().get(cell.getColumnIndex());
					cellIndex = row.getCellIndex(tempCell);
					// The cross cell becomes one text cell per cross value. With a real value, the
					// text is read from that value's data map under the real value with its first
					// "(" turned into "_" and its first ")" dropped, so sum(amount) reads key
					// sum_amount; without one, the cross value itself is shown.
					if (tempCell == cell) {
						for (int x = 0; x < crossValues.length; x++) {
							newCell = tempCell.clone();
							newCell.setDataSourceName(null);
							newCell.setType(Cell.CELL_TYPE_TEXT);
							if (tempCell.getRealValue() != null) {
								tempDataMap = crossDataMap.get(crossValues[x]);
								if (tempDataMap != null) {
									tempCellValue = String.valueOf(tempDataMap.get(tempCell.getRealValue().replaceFirst("\\(", "_").replaceFirst("\\)", "")));
									newCell.setValue(tempCellValue);
								} else {
									newCell.setValue("无数据源");
								}
							} else {
								newCell.setValue(crossValues[x]);
							}
							newCell.setColumnIndex(tempCell.getColumnIndex());
							// The first copy replaces the template in both lists and later copies
							// follow it, so the columns keep the order of the cross values.
							if (x == 0) {
								row.getCells().set(cellIndex, newCell);
								row.getColumns().set(cell.getColumnIndex(), newCell);
							} else {
								if (isEndColumn) {
									row.getCells().add(newCell);
									row.getColumns().add(newCell);
									newCell.setColumnIndex(row.getColumns().size() - 1);
								} else {
									row.addCell(cell.getColumnIndex() + x, newCell);
								}
							}
						}
					} else {
						if (tempCell.getType() == Cell.CELL_TYPE_FIELD) {// 交叉模板
							// crossnumber cells become the numbers 1 to n across the new columns.
							if ("crossnumber".equals(tempCell.getValue())) {// 交叉序号
								for (int x = 0; x < crossValues.length; x++) {
									newCell = tempCell.clone();
									newCell.setColumnIndex(tempCell.getColumnIndex());
									newCell.setValue(Integer.toString(x + 1));
									newCell.setType(Cell.CELL_TYPE_TEXT);
									if (x == 0) {
										row.getCells().set(cellIndex, newCell);
										row.getColumns().set(cell.getColumnIndex(), newCell);
									} else {
										if (isEndColumn) {
											row.getCells().add(newCell);
											row.getColumns().add(newCell);
											newCell.setColumnIndex(row.getColumns().size() - 1);
										} else {
											row.addCell(cell.getColumnIndex() + x, newCell);
										}
									}
								}
							} else {
								// In looping rows the copies stay field cells, with cell name and
								// value prefixed by the cross cell's value, "_", the cross value
								// and "_".
								if (row.getLoop() == 1) {// 跟随交叉循环的循环行
									for (int x = 0; x < crossValues.length; x++) {
										crossPrefix = cell.getValue() + "_" + crossValues[x] + "_";
										newCell = tempCell.clone();
										if (newCell.getCellName() != null) {
											newCell.setCellName(crossPrefix + newCell.getCellName());
										}
										newCell.setColumnIndex(tempCell.getColumnIndex());
										newCell.setValue(crossPrefix + newCell.getValue());
										if (x == 0) {
											row.getCells().set(cellIndex, newCell);
											row.getColumns().set(cell.getColumnIndex(), newCell);
										} else {
											if (isEndColumn) {
												row.getCells().add(newCell);
												row.getColumns().add(newCell);
												newCell.setColumnIndex(row.getColumns().size() - 1);
											} else {
												row.addCell(cell.getColumnIndex() + x, newCell);
											}
										}
									}
								} else {
									// In other rows the field is resolved now from the cross data
									// map with the same bracket rewrite; 无数据源 is used when there
									// is no map for that cross value or the lookup gives null.
									for (int x = 0; x < crossValues.length; x++) {
										tempCellValue = null;
										tempDataMap = crossDataMap.get(crossValues[x]);
										if (tempDataMap != null)
											tempCellValue = tempDataMap.getString(tempCell.getValue().replaceFirst("\\(", "_").replaceFirst("\\)", ""));
										if (tempCellValue == null) {
											tempCellValue = "无数据源";
										}
										newCell = tempCell.clone();
										newCell.setColumnIndex(tempCell.getColumnIndex());
										newCell.setValue(tempCellValue);
										newCell.setType(Cell.CELL_TYPE_TEXT);
										if (x == 0) {
											row.getCells().set(cellIndex, newCell);
											row.getColumns().set(cell.getColumnIndex(), newCell);
										} else {
											if (isEndColumn) {
												row.getCells().add(newCell);
												row.getColumns().add(newCell);
												newCell.setColumnIndex(row.getColumns().size() - 1);
											} else {
												row.addCell(cell.getColumnIndex() + x, newCell);
											}
										}
									}
								}
							}
						} else if (tempCell.getType() == 3) {// 交叉汇总模板单元格
							for (int x = 0; x < crossValues.length; x++) {
								crossPrefix = cell.getValue() + "_" + crossValues[x] + "_";
								newCell = tempCell.clone();
								if (newCell.getCellName() != null) {
									newCell.setCellName(crossPrefix + newCell.getCellName());
								}
								newCell.setColumnIndex(tempCell.getColumnIndex());
								newCell.setValue(crossPrefix + newCell.getValue());
								addAggCell(newCell);
								if (x == 0) {
									row.getCells().set(cellIndex, newCell);
									row.getColumns().set(cell.getColumnIndex(), newCell);
								} else {
									if (isEndColumn) {
										row.getCells().add(newCell);
										row.getColumns().add(newCell);
										newCell.setColumnIndex(row.getColumns().size() - 1);
									} else {
										row.addCell(cell.getColumnIndex() + x, newCell);
									}
								}
							}
						} else {// 其他单元格
							// Any other cell in that column is stretched rather than copied: its
							// colspan grows by n-1 and it fills the new slots.
							tempCell.setColspan(tempCell.getColspan() + crossValues.length - 1);
							for (int x = 1; x < crossValues.length; x++) {
								row.getColumns().add(cell.getColumnIndex() + x, tempCell);
							}
							row.updateCellColumnIndex(tempCell, crossValues.length - 1);
						}
					}
				}
				totalColumnCount = totalColumnCount + crossValues.length - 1;
			}
		}

		// Rows are parsed only after every cross expansion has finished.
		for (Row row : currentRows) {
			row.parse();
		}
	}

	@Override
	public Table clone() {
		// Copies report, parent, sheet name, print flag and widths, and clones each row; data
		// source, loop flag, cross cells, aggregate state and counts are not copied, and the
		// widths list is the same object.
		Table newTable = new Table();
		newTable.setReport(getReport());
		newTable.setParent(getParent());
		newTable.setSheetName(this.sheetName);
		newTable.setIsPagePrint(this.isPagePrint);
		newTable.setColumnWidths(this.columnWidths);
		List<Row> rowList = new ArrayList<Row>();
		newTable.setRows(rowList);
		if (!rows.isEmpty()) {
			for (Row row : rows) {
				rowList.add(row.clone(true));
			}
		}
		return newTable;
	}

	public Map<String, List<Row>> getTableHeader2() {
		// Group default holds the leading rows up to the first looping row; every header row with
		// a group name is also listed under that name, so one row can be in both.
		Map<String, List<Row>> returnMap = new HashMap<String, List<Row>>();
		List<Row> headerRowList = new ArrayList<Row>();
		Row row = null;
		for (int i = 0; i < totalRowCount; i++) {
			row = rows.get(i);
			if (row.getLoop() == 1) {
				break;
			}
			headerRowList.add(row);
		}
		returnMap.put("default", headerRowList);
		for (int i = 0; i < totalRowCount; i++) {
			row = rows.get(i);
			if (row.getIsHeader() == 1 && row.getHeaderGroupName() != null) {
				headerRowList = returnMap.get(row.getHeaderGroupName());
				if (headerRowList == null) {
					headerRowList = new ArrayList<Row>();
					returnMap.put(row.getHeaderGroupName(), headerRowList);
				}
				headerRowList.add(row);
			}
		}
		return returnMap;
	}

	public List<Row> getTableHeader() {
		List<Row> headerRowList = new ArrayList<Row>();
		Row row = null;
		for (int i = 0; i < totalRowCount; i++) {
			row = rows.get(i);
			if (row.getLoop() == 1) {
				break;
			}
			headerRowList.add(row);
		}
		return headerRowList;
	}

	public int getTotalRowCount() {
		return totalRowCount;
	}

	int getTotalColumnCount() {
		if (rows != null && !rows.isEmpty()) {
			Row firstRow = rows.get(0);
			if (firstRow.getCells() != null && !firstRow.getCells().isEmpty()) {
				// Colspan 0 counts as one column, so colspans 0, 2 and 1 give 4.
				int columnCount = 0;
				for (Cell cell : firstRow.getCells()) {
					if (cell.getColspan() == 0) {
						columnCount++;
					} else {
						columnCount += cell.getColspan();
					}
				}
				return columnCount;
			} else {
				return 0;
			}
		}
		return 0;
	}

	public int getRowIndex(Row row) {
		// Matches by identity; -1 when the row is not in this table.
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i) == row) {
				return i;
			}
		}
		return -1;
	}

	public void addAggCell(Cell cell) {
		// The aggregate name is the template's value; duplicates are kept.
		aggCellNames.add(cell.getValue());
	}

	public void appendAggDataCell(Cell cell) {
		// Cells are keyed by cell name and kept only when that name was registered first, so
		// addAggCell must run before collection.
		if (aggCellNames.contains(cell.getCellName())) {
			aggDataCellMap.put(cell.getCellName(), cell);
		}
	}

	public BigDecimal getAggSumValue(Cell cell) {
		// Sums the collected cells' text as decimals and skips empty text; with no cells the
		// result is BigDecimal.ZERO, otherwise it starts from 0.00, so texts 1.5 and 2 give 3.50.
		// Text that is not a number throws NumberFormatException.
		Collection<Cell> dataCellList = aggDataCellMap.get(cell.getValue());
		if (dataCellList == null || dataCellList.isEmpty()) {
			return BigDecimal.ZERO;
		} else {
			BigDecimal returnVal = new BigDecimal("0.00");
			for (Cell cel : dataCellList) {
				if (StringUtils.isEmpty(cel.getCellText())) {
					continue;
				}
				returnVal = returnVal.add(new BigDecimal(cel.getCellText()));
			}
			return returnVal;
		}
	}

	public String getAggFormula(Cell cell) {
		// aggDir 1 spans a column from the first to the last collected cell; each sheet row is the
		// sheet start row plus the parent's index plus 1, so start row 2 with indexes 3 and 9
		// gives rows 6 and 12.
		if (cell.getAggDir() == 1) {
			List<Cell> cells = aggDataCellMap.get(cell.getValue());
			if (cells.isEmpty()) {
				return "";
			} else {
				Cell firstCell = cells.get(0);
				Cell lastCell = cells.get(cells.size() - 1);
				return cell.getAggName().toUpperCase() + "(" + ReportService.GetExecelColumnNameByColumnIndex(firstCell.getColumnIndex())
						+ (getReport().getSheetStartRowIndex() + firstCell.getParent().getIndex() + 1) + ":" + ReportService.GetExecelColumnNameByColumnIndex(lastCell.getColumnIndex())
						+ (getReport().getSheetStartRowIndex() + lastCell.getParent().getIndex() + 1) + ")";
			}
		} else {
			// Otherwise the formula covers this cell's row: every other cell whose name ends with
			// this cell's value is collected and adjacent columns are grouped, so matches in
			// columns 2, 3, 4 and 7 give one range for 2 to 4 and a single reference for 7, joined
			// by a comma.
			Row row = (Row) cell.getParent();
			if (row.getCells() == null || row.getCells().isEmpty()) {
				return "";
			} else {
				StringBuilder columNameBuilder = new StringBuilder();
				int rowIndex = getReport().getSheetStartRowIndex() + row.getIndex() + 1;
				List<Integer> tempColumnIndex = new ArrayList<Integer>();
				Cell preCell = null;
				for (Cell cel : row.getCells()) {
					if (cel.getCellName() != null && cel.getCellName().endsWith(cell.getValue()) && cell != cel) {
						if (preCell == null) {
							tempColumnIndex.add(cel.getColumnIndex());
						} else {
							// A column joins the group only if it directly follows the previous
							// match; a gap writes the pending group and starts a new one.
							if (cel.getColumnIndex() == (preCell.getColumnIndex() + 1)) {
								tempColumnIndex.add(cel.getColumnIndex());
							} else {
								if (tempColumnIndex.size() == 1) {
									if (columNameBuilder.length() > 0) {
										columNameBuilder.append(",");
									}
									columNameBuilder.append(ReportService.GetExecelColumnNameByColumnIndex(tempColumnIndex.get(0)));
									columNameBuilder.append(rowIndex);
								} else {
									if (columNameBuilder.length() > 0) {
										columNameBuilder.append(",");
									}
									columNameBuilder.append(ReportService.GetExecelColumnNameByColumnIndex(tempColumnIndex.get(0)));
									columNameBuilder.append(rowIndex);
									columNameBuilder.append(":");
									columNameBuilder.append(ReportService.GetExecelColumnNameByColumnIndex(tempColumnIndex.get(tempColumnIndex.size() - 1)));
									columNameBuilder.append(rowIndex);
								}
								tempColumnIndex = new ArrayList<Integer>();
								tempColumnIndex.add(cel.getColumnIndex());
							}
						}
						preCell = cel;
					}
				}
				// The last pending group is written after the loop; with no matches the formula is
				// empty.
				if (tempColumnIndex.isEmpty()) {
					return "";
				} else if (tempColumnIndex.size() == 1) {
					if (columNameBuilder.length() > 0) {
						columNameBuilder.append(",");
					}
					columNameBuilder.append(ReportService.GetExecelColumnNameByColumnIndex(tempColumnIndex.get(0)));
					columNameBuilder.append(rowIndex);
				} else {
					if (columNameBuilder.length() > 0) {
						columNameBuilder.append(",");
					}
					columNameBuilder.append(ReportService.GetExecelColumnNameByColumnIndex(tempColumnIndex.get(0)));
					columNameBuilder.append(rowIndex);
					columNameBuilder.append(":");
					columNameBuilder.append(ReportService.GetExecelColumnNameByColumnIndex(tempColumnIndex.get(tempColumnIndex.size() - 1)));
					columNameBuilder.append(rowIndex);
				}
				return cell.getAggName().toUpperCase() + "(" + columNameBuilder.toString() + ")";
			}
		}

	}

	public void addCrossCell(Cell cell) {
		crossCells.add(cell);
	}

	public List<Table> splitTable() {
		// Pages hold Report.defaultPageRowSize rows including the repeated header; with 35 rows
		// and 3 header rows each page takes 32 body rows, so 70 body rows make 3 pages.
		int pageSize = Report.defaultPageRowSize;
		List<Table> splitTables = new ArrayList<Table>();
		Map<String, List<Row>> hearRowMap = getTableHeader2();
		int headerRowSize = hearRowMap.get("default").size();
		int currentRowCount = 0;
		int currentPageIndex = 1;
		// Math.max keeps at least one body row per page when the header alone fills a page.
		int realPageSize = Math.max(pageSize - headerRowSize, 1);
		Table tempTable = null;
		Row tempRow = null;
		int totalPageCount = (totalRowCount - headerRowSize) / realPageSize;
		if ((totalRowCount - headerRowSize) % realPageSize > 0) {
			totalPageCount++;
		}
		for (int i = headerRowSize; i < totalRowCount; i++) {
			tempRow = rows.get(i);
			if (currentRowCount % realPageSize == 0) {
				if (tempTable != null) {
					tempTable.totalRowCount = (currentRowCount + headerRowSize);
				}
				currentRowCount = 0;
				tempTable = new Table();
				tempTable.setOwner(this);
				tempTable.setIsPagePrint(this.isPagePrint);
				// Each page opens with the header group named by its first body row, or default
				// when no group has that name; header and body rows are the same objects as in
				// this table.
				if (!hearRowMap.containsKey(tempRow.getHeaderGroupName())) {
					tempTable.setRows(new ArrayList<Row>(hearRowMap.get("default")));
				} else {
					tempTable.setRows(new ArrayList<Row>(hearRowMap.get(tempRow.getHeaderGroupName())));
				}
				tempTable.setAttributes(getAttributes());
				tempTable.setDataItem(getDataItem());
				tempTable.setParent(getParent());
				tempTable.setReport(getReport());
				tempTable.totalPage = totalPageCount;
				tempTable.pageIndex = currentPageIndex;
				tempTable.totalColumnCount = this.totalColumnCount;
				tempTable.setColumnWidths(columnWidths);
				currentPageIndex++;
				splitTables.add(tempTable);
			}
			tempTable.getRows().add(tempRow);
			currentRowCount++;
		}
		// With no rows after the header this table itself is the only page.
		if (tempTable == null) {// 没有表头以外的行：整表一页
			splitTables.add(this);
		} else {
			tempTable.totalRowCount = (currentRowCount + headerRowSize);
		}
		return splitTables;
	}

	public List<Table> splitTable2() {
		// 每页只设置显示35行
		int pageSize = Report.defaultPageRowSize;
		List<Table> splitTables = new ArrayList<Table>();
		List<Row> hearRows = getTableHeader();
		int headerRowSize = hearRows.size();
		int currentRowCount = 0;
		int currentPageIndex = 1;
		int realPageSize = Math.max(pageSize - headerRowSize, 1);
		Table tempTable = null;
		Row tempRow = null;
		int totalPageCount = (totalRowCount - headerRowSize) / realPageSize;
		if ((totalRowCount - headerRowSize) % realPageSize > 0) {
			totalPageCount++;
		}
		for (int i = hearRows.size(); i < totalRowCount; i++) {

			if (currentRowCount % realPageSize == 0) {
				if (tempTable != null) {
					tempTable.totalRowCount = (currentRowCount + headerRowSize);
				}
				currentRowCount = 0;
				tempTable = new Table();
				tempTable.setIsPagePrint(this.isPagePrint);
				tempTable.setRows(new ArrayList<Row>(hearRows));
				tempTable.setAttributes(getAttributes());
				tempTable.setDataItem(getDataItem());
				tempTable.setParent(getParent());
				tempTable.setReport(getReport());
				tempTable.setColumnWidths(columnWidths);
				tempTable.totalPage = totalPageCount;
				tempTable.pageIndex = currentPageIndex;
				tempTable.totalColumnCount = this.totalColumnCount;
				tempTable.setColumnWidths(columnWidths);
				currentPageIndex++;
				splitTables.add(tempTable);
			}
			tempRow = rows.get(i);
			tempTable.getRows().add(tempRow);
			currentRowCount++;
		}
		if (tempTable == null) {// 没有表头以外的行：整表一页
			splitTables.add(this);
		} else {
			tempTable.totalRowCount = (currentRowCount + headerRowSize);
		}
		return splitTables;
	}

	@Override
	public int getIndex() {
		// -1 when the table is not attached to a report.
		if (this.getReport() == null) {
			return -1;
		}
		return getReport().getTableIndex(this);
	}

	@Override
	public void export(HSSFWorkbook wb, Sheet sheet) {
		if (rows != null && !rows.isEmpty()) {
			// Each listed width is multiplied by 64 for the sheet; columns beyond the list keep
			// the sheet default.
			if (this.columnWidths != null && !this.columnWidths.isEmpty()) {
				int colSize = this.columnWidths.size();
				for (int i = 0; i < totalColumnCount; i++) {
					if (i < colSize) {
						sheet.setColumnWidth(i, this.columnWidths.get(i) * 64);
					}
				}
			}
			// Thin top, bottom and right borders in grey, one style shared by every cell of the
			// table.
			CellStyle cellStyle = wb.createCellStyle();
			cellStyle.setBorderBottom(CellStyle.BORDER_THIN);// 下边框
			cellStyle.setBorderTop(CellStyle.BORDER_THIN);// 上边框
			cellStyle.setBorderRight(CellStyle.BORDER_THIN);// 右边框
			cellStyle.setTopBorderColor(IndexedColors.GREY_80_PERCENT.index);
			cellStyle.setBottomBorderColor(IndexedColors.GREY_80_PERCENT.index);
			cellStyle.setLeftBorderColor(IndexedColors.GREY_80_PERCENT.index);
			cellStyle.setRightBorderColor(IndexedColors.GREY_80_PERCENT.index);
			org.apache.poi.ss.usermodel.Row tempRow = null;
			org.apache.poi.ss.usermodel.Cell tempCell = null;
			List<CellRangeAddress> cellRangeList = new ArrayList<CellRangeAddress>();
			// Every grid cell is created and styled first, starting at the report's sheet start
			// row, so cells covered by merges get borders too; merge ranges gathered from the rows
			// are added once all rows exist, then each row writes its content.
			for (int i = 0; i < totalRowCount; i++) {
				rows.get(i).fillMergeCell(cellRangeList);
				tempRow = sheet.createRow(i + this.getReport().getSheetStartRowIndex());
				for (int j = 0; j < totalColumnCount; j++) {
					tempCell = tempRow.createCell(j);
					tempCell.setCellStyle(cellStyle);
				}
			}
			for (CellRangeAddress rangeAddress : cellRangeList) {
				sheet.addMergedRegion(rangeAddress);
			}
			for (Row row : rows) {
				row.export(wb, sheet);
			}
		}
	}

}
