/*
 * Report cell that turns its configured value into display text and writes it either as an HTML td
 * or into an Excel sheet. Its type constant decides how init registers the cell with its table,
 * how preRender computes cellText from a fixed value, a data-item field or an expression, and how
 * render and export finish aggregate and pager cells. init must run before preRender, and
 * preRender before render or export. The parent is a row, and the row's parent is cast to Table.
 */
package com.web.report;

import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Sheet;
import org.springframework.util.StringUtils;

public class Cell extends ReportElement {

	public static final int CELL_TYPE_TEXT = 1;// 文本
	public static final int CELL_TYPE_FIELD = 2;// 数据库字段
	public static final int CELL_AGG_FIELD = 3;// 汇总数据
	public static final int CELL_CROSS_FIELD = 4;// 横向交叉列
	public static final int CELL_PAGER_FIELD = 5;// 页数统计列
	public static final int CELL_EXPRESSION_FIELD=6;//运算表达式
	
	private String cellName;// 单元名称，当跨行时需要
	/**
	 * Stays -1 until it is set; export uses it as the sheet column, and getIndex returns it.
	 */
	private int columnIndex=-1;//对应的列号@PDF
	private String cellText; // 计算出来的文本值@PDF

	/**
	 * Holds fixed text for text cells, a field name for field cells and an expression for
	 * expression cells; init turns dots into underscores for every type except text and
	 * expression.
	 */
	private String value; // 固定值或字段名@PDF
	private String aggName;// 如果是合计对应的哪个字段@PDF

	/**
	 * When 1, render sums down the column through the table; any other value sums across the
	 * parent row.
	 */
	private int aggDir = 1; // @PDF 默认 1..向下 2..向右

	private String dataSourceName;

	private int type = CELL_TYPE_TEXT;// @PDF

	private DataFormatType formatType = DataFormatType.plain;// @PDF

	private String orgFormat;// @PDF

	private String newFormat;// @PDF

	private int rowspan = 1;// @PDF

	private int colspan = 1;// @PDF

	private int rmerge;// @PDF

	private int hmerge;// @PDF
	
	private String realValue;
	
	/**
	 * Built by init only for expression cells; preRender evaluates it, and clone shares the same
	 * instance.
	 */
	private StringExpression stringExpression;
	 
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public DataFormatType getFormatType() {
		return formatType;
	}

	public void setFormatType(DataFormatType formatType) {
		this.formatType = formatType;
	}

	public String getOrgFormat() {
		return orgFormat;
	}

	public void setOrgFormat(String orgFormat) {
		this.orgFormat = orgFormat;
	}

	public String getNewFormat() {
		return newFormat;
	}

	public void setNewFormat(String newFormat) {
		this.newFormat = newFormat;
	}

	public int getRowspan() {
		return rowspan;
	}

	public void setRowspan(int rowspan) {
		this.rowspan = rowspan;
	}

	public int getColspan() {
		return colspan;
	}

	public void setColspan(int colspan) {
		this.colspan = colspan;
	}

	public int getRmerge() {
		return rmerge;
	}

	public void setRmerge(int rmerge) {
		this.rmerge = rmerge;
	}

	public int getHmerge() {
		return hmerge;
	}

	public void setHmerge(int hmerge) {
		this.hmerge = hmerge;
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	public String getAggName() {
		return aggName;
	}

	public void setAggName(String aggName) {
		this.aggName = aggName;
	}

	public String getCellName() {
		return cellName;
	}

	public void setCellName(String cellName) {
		this.cellName = cellName;
	}

	public String getCellText() {
		return cellText;
	}

	public void setCellText(String cellText) {
		this.cellText = cellText;
	}

	public String getDataSourceName() {
		return dataSourceName;
	}

	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	public int getAggDir() {
		return aggDir;
	}

	public void setAggDir(int aggDir) {
		this.aggDir = aggDir;
	}

	public String getRealValue() {
		return realValue;
	}

	public void setRealValue(String realValue) {
		this.realValue = realValue;
	}

	

	/**
	 * Aggregate cells get their text here rather than in preRender, cut to two decimals with
	 * RoundingMode.DOWN, so a sum of 12.349 shows 12.34. Every cell's text then passes through its
	 * format type's formatter.
	 */
	@Override
	public void render(StringBuilder out) {
		if (type == CELL_AGG_FIELD) {
			if (this.aggDir == 1) {
				Table table = (Table) this.getParent().getParent();
				// A table with an owner hands the column sum to that owner table.
				if(table.getOwner()!=null){
					table=table.getOwner();
				}
				cellText = table.getAggSumValue(this).setScale(2, RoundingMode.DOWN).toString();
			} else {
				Row row = (Row) this.getParent();
				cellText = row.getAggSumValue(this).setScale(2, RoundingMode.DOWN).toString();
			}
		} else if (type ==CELL_PAGER_FIELD) {
			Table tab = (Table) this.getParent().getParent();
			cellText = "第 " + (tab.getIndex() + 1) + " 页　　 " + tab.getTotalPage() + "-" + tab.getPageIndex() + "";
		}

		out.append("<td ");
		// colspan and rowspan are written only when greater than 1, which is the HTML default.
		if (this.colspan > 1) {
			out.append(" colspan=\"");
			out.append(this.colspan);
			out.append("\"");
		}
		if (this.rowspan > 1) {
			out.append(" rowspan=\"");
			out.append(this.rowspan);
			out.append("\"");
		}

		super.renderAttribute(out);

		out.append(">");
		out.append(this.formatType.getFormator().format(cellText, this.orgFormat, this.newFormat));
		out.append("</td>");
	}

	/**
	 * The attribute map is copied into a new HashMap, so attribute changes on the copy leave the
	 * original alone. Report and parent are shared. cellText, columnIndex and realValue are not
	 * copied, so the copy starts at column -1 and needs preRender.
	 */
	@Override
	public Cell clone() {
		Cell cell = new Cell();
		if (super.getAttributes() != null) {
			Map<String, String> atts = new HashMap<>();
			for (Map.Entry<String, String> entry : super.getAttributes().entrySet()) {
				atts.put(entry.getKey(), entry.getValue());
			}
			cell.setAttributes(atts);
		}
		
		cell.setColspan(this.colspan);
		cell.setFormatType(this.formatType);
		cell.setOrgFormat(this.orgFormat);
		cell.setNewFormat(this.newFormat);
		cell.setHmerge(this.hmerge);
		cell.setRmerge(this.rmerge);
		
		cell.setRowspan(this.rowspan);
		cell.setType(this.type);
		cell.setValue(this.value);
		cell.setReport(this.getReport());
		cell.setParent(this.getParent());
		cell.setCellName(this.cellName);
		cell.setAggName(this.aggName);
		
		cell.setDataSourceName(this.dataSourceName);
		cell.stringExpression=this.stringExpression;
		cell.setAggDir(aggDir);
		return cell;
	}

	@Override
	public void init() {
		// value must not be null here or isEmpty throws; for field-type cells "user.name" becomes
		// "user_name".
		if(!value.isEmpty() && type != CELL_TYPE_TEXT && type != CELL_EXPRESSION_FIELD){
			value = value.replaceAll("\\.", "_");
		}
	    Table table = null;
		// Aggregate and cross cells register with the grandparent table, and expression cells
		// parse their value once here.
		switch (type) {
		case CELL_AGG_FIELD:
			table = (Table) this.getParent().getParent();
			table.addAggCell(this);
			break;
		case CELL_EXPRESSION_FIELD:
			 stringExpression=new StringExpression(value);
			break;
		case CELL_CROSS_FIELD:
			table = (Table) this.getParent().getParent();
			table.addCrossCell(this);
			break;
		default:
			break;
		}
	}

	@Override
	public void preRender() {
		switch (type) {
		// A missing data item or a null field value both give empty text, so the formatter never
		// receives null from field cells.
		case CELL_TYPE_FIELD:
			if (this.getDataItem() != null) {
				cellText = this.getDataItem().getString(value);
				if(cellText==null) {
					cellText ="";
				}
			} else {
				cellText = "";
			}
			break;
		case CELL_TYPE_TEXT:
			cellText = this.value;
			break;
		case CELL_PAGER_FIELD:
			this.cellText = "";
			break;
		case CELL_EXPRESSION_FIELD:
			this.cellText=stringExpression.getValue(this,getDataItem());
			break;
		// Aggregate and cross cells get "-" here; aggregate cells replace it later in render or
		// export.
		default:
			cellText = "-";
			break;
		}
		// Named cells are handed to the table only after their text is computed, so this step must
		// follow the switch.
		if (this.cellName != null) {
			Table table = (Table) this.getParent().getParent();
			table.appendAggDataCell(this);
		}
	}

	@Override
	public int getIndex() {
		return getColumnIndex();
	}

	
	/**
	 * Aggregate cells take their formula text from the table; a cell whose text is empty writes
	 * nothing and gets no style.
	 */
	@Override
	public void export(HSSFWorkbook wb, Sheet sheet) {
		 if (type == CELL_AGG_FIELD) {
			Table table = (Table) this.getParent().getParent();
			this.cellText = table.getAggFormula(this);
		}
		if(StringUtils.isEmpty(this.cellText)){
			return;
		}
		// The sheet row is the parent row's index plus the report's sheet start row; that row and
		// the cell at columnIndex must already exist in the sheet.
		org.apache.poi.ss.usermodel.Row row = sheet.getRow(this.getParent().getIndex()+this.getReport().getSheetStartRowIndex());
		org.apache.poi.ss.usermodel.Cell cell = row.getCell(columnIndex);
		CellStyle style=null;
		
		// Number cells parse cellText as a double, so non-numeric text throws
		// NumberFormatException; aggregate number cells keep the formula instead.
		if(formatType == DataFormatType.number){
			if(type == CELL_AGG_FIELD){
				cell.setCellFormula(cellText);
			}else{
				cell.setCellValue(Double.parseDouble(cellText));
			}
			// Number styles are cached on the report by format string, so each format creates one
			// CellStyle, cloned from the style of the first cell that used it.
			style= this.getReport().getCellStyle(newFormat);
			if(style==null){
				style=wb.createCellStyle();
				style.cloneStyleFrom(cell.getCellStyle());
				this.getReport().addCellStyle(newFormat, style);
				style.setDataFormat(wb.createDataFormat().getFormat(newFormat));
			}
			cell.setCellStyle(style);
		}else if(type == CELL_AGG_FIELD){
			cell.setCellFormula(cellText);
		}else{
			cell.setCellValue(this.cellText);
		}
		
		// Attribute styles are cached by the attributes' hash code; each attribute key that
		// matches an ExcelStyle is applied through that style's converter.
		if(null!= super.getAttributes() && !super.getAttributes().isEmpty()){
			String hashCode =  Integer.toString(super.attritueHashCode());
			style=this.getReport().getCellStyle(hashCode);
			if(style==null){
				style=wb.createCellStyle();   
				style.cloneStyleFrom(cell.getCellStyle());
				this.getReport().addCellStyle(hashCode, style);
			}
			for(Map.Entry<String,String> entry:super.getAttributes().entrySet()){
				 ExcelStyle eStyle = ExcelStyle.getItemByValue(entry.getKey());
				 if(eStyle!=null){
					 eStyle.getConvert().format(wb, style, entry.getValue());
				 }
			}
			cell.setCellStyle(style);
			
			// merge
			if(this.rowspan>1){
				for(int i=0;i<this.rowspan;i++){
					if(this.colspan > 1){
						for(int j=0;j<this.colspan;j++){
							sheet.getRow(cell.getRow().getRowNum()+i).getCell(this.columnIndex+j).setCellStyle(style);
						}
					}else{
						sheet.getRow(cell.getRow().getRowNum()+i).getCell(cell.getColumnIndex()).setCellStyle(style);
					}
				}
			}else if(this.colspan > 1){
				// This cell is already styled, so the loop starts at 1 and covers only the other
				// colspan-1 cells.
				for(int i=1;i<this.colspan;i++){
					cell.getRow().getCell(this.columnIndex+i).setCellStyle(style);
				}
			}
		}
	}
}
