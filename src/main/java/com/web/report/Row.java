/*
 * Models one HTML table row of cells that can expand itself into one row per data record. init
 * links each cell to the report and to this row. initDataSource fills the data source through the
 * report, and it must run before parse, which reads the filled data table. parse binds the first
 * record to this row and, for a looping row, inserts clones for the remaining records into the
 * parent table. preRender hands the bound record to each cell, and then render writes tr markup or
 * export writes the cells into a sheet.
 */
package com.web.report;

import com.tsc9526.monalisa.core.query.datatable.DataMap;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.springframework.util.StringUtils;

public class Row extends ReportElement{
	
	/**
	 * Cells in display order. addCell assumes their columnIndex values ascend along this list.
	 */
	private List<Cell> cells;
    private int isHeader;
    /**
     * One slot per column index, filled by initColumns and addColumnCell, and shifted by addCell.
     */
    private List<Cell> columns;
    /**
     * A value of 1 makes parse repeat the row for every data record. Copies made by parse keep the
     * default 0, because clone(false) doesn't copy it.
     */
    private int loop;
    private DataSource dataSource;
    /**
     * Position inside the table; fillMergeCell adds it to the report's sheet start row.
     */
    private int rowIndex;
    private String headerGroupName;
    
    public int getRowIndex() {
        return rowIndex;
    } 
    
    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    } 
    public int getLoop() {
        return loop;
    } 
    
    public void setLoop(int loop) {
        this.loop = loop;
    } 
    
    public DataSource getDataSource() {
        return dataSource;
    } 
    
    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    } 
    
    public List<Cell> getCells() {
        return cells;
    } 
    
    public void setCells(List<Cell> cells) {
        this.cells = cells;
    } 
    
    public List<Cell> getColumns() {
        return columns;
    } 
    
    public void setColumns(List<Cell> columns) {
        this.columns = columns;
    } 
    
    public int getIsHeader() {
        return isHeader;
    } 
    
    public void setIsHeader(int isHeader) {
        this.isHeader = isHeader;
    } 

    public String getHeaderGroupName() {
        return headerGroupName;
    } 
    
    public void setHeaderGroupName(String headerGroupName) {
        this.headerGroupName = headerGroupName;
    } 


    /**
     * Pre-fills totalColumn null slots, so that addColumnCell can fill them left to right.
     */
    public void initColumns(int totalColumn){
        this.columns = new ArrayList<Cell>();
        for(int i=0;i<totalColumn;i++){
            this.columns.add(null);
        } 
    } 

    /**
     * Puts the cell into the first empty slot, so with slots [a, null, null] it lands at 1. The
     * cell takes that slot's index only if its own index is still -1. If no slot is empty, the
     * cell is not placed.
     */
    public void addColumnCell(Cell cell){
        Cell tempCell = null;
        for(int i=0;i<this.columns.size();i++){
            tempCell = this.columns.get(i);
            if(tempCell == null){
                this.columns.set(i, cell);
                if(cell.getColumnIndex() == -1){
                    cell.setColumnIndex(i);
                } 
                break;
            } 
        } 
    } 
    /**
     * Inserts before the first cell whose columnIndex is at least columnIndex, then shifts the
     * cells after it. With cells at 0, 1, 2, addCell(1, x) puts x at 1 and moves the others to 2
     * and 3. If the list is empty or no index is that high, nothing is added.
     */
    public void addCell(int columnIndex,Cell cell){
        Cell tempCell = null;
        int addCellIndex = -1;
        for(int i=0;i<this.cells.size();i++){
            tempCell = this.cells.get(i);
            if(columnIndex <= tempCell.getColumnIndex()){
                addCellIndex = i;
                cell.setColumnIndex(columnIndex);
                this.cells.add(addCellIndex, cell);
                this.columns.add(columnIndex, cell);
                updateCellColumnIndex(cell);
                break;
            } 
        } 
    } 
    /**
     * A single insertion moves each later cell right by one.
     */
    public void updateCellColumnIndex(Cell insertCell){
       updateCellColumnIndex(insertCell, 1);
    } 
    
    /**
     * Finds insertCell by reference, not by equals, and adds offset to the column index of every
     * cell after it.
     */
    public void updateCellColumnIndex(Cell insertCell,int offset){
        Cell cell = null;
        int beginIndex = -1;
        for (int i=0;i<this.cells.size();i++) {
            cell = this.cells.get(i);
            if(cell == insertCell){
                beginIndex = i + 1;
                break;
            } 
        } 
        for (int i=beginIndex; i<this.cells.size();i++) {
            cell = this.cells.get(i);
            cell.setColumnIndex(cell.getColumnIndex() + offset);
        } 
    } 
    
    /**
     * Writes <tr style='...' > followed by each cell's own markup in list order.
     */
    public void render(StringBuilder out) {
        out.append("<tr ");
        super.renderAttribute(out);
        out.append(" >");

        if(cells!=null && !cells.isEmpty()) {
            for (Cell cell : cells) {
                cell.render(out);
            } 
        } 

        out.append("</tr>");
    } 

    /**
     * Builds a new row with a copied attribute map and cloned cells re-parented to it. Parent,
     * report, header flag and group name are carried over. rowIndex, columns and the data record
     * are not copied.
     */
    public Row clone(boolean isCloneDataSource){
        Row row = new Row();
        if(getAttributes()!=null){
            Map<String,String> atts = new HashMap<String, String>();
            for (Map.Entry<String, String> entry : getAttributes().entrySet()) {
                atts.put(entry.getKey(), entry.getValue());
            } 
            row.setAttributes(atts);
        } 
        
        if(cells!=null && !cells.isEmpty()){
            List<Cell> tempCells = new ArrayList<Cell>();
            Cell newCell = null;
            for(Cell cel: cells){
                newCell = cel.clone();
                newCell.setParent(row);
                tempCells.add(newCell);
            } 
            row.setCells(tempCells);
        } 
        row.setIsHeader(this.isHeader);
        row.setHeaderGroupName(headerGroupName);
        row.setParent(getParent());
        row.setReport(getReport());
        // Loop is copied only together with the data source, so a clone made without a data source
        // never repeats itself in parse.
        if(isCloneDataSource && dataSource!=null){
            DataSource newDataSource = new DataSource();
            newDataSource.setAggs(dataSource.getAggs());  
            newDataSource.setCross(dataSource.getCross());
            newDataSource.setFilter(dataSource.getFilter());
            newDataSource.setGroup(dataSource.getGroup());
            newDataSource.setName(dataSource.getName());
            newDataSource.setOrder(dataSource.getOrder());
            newDataSource.setSourceName(dataSource.getSourceName());
            newDataSource.setMaster(dataSource.getMaster());
            row.setLoop(this.loop);
            row.setDataSource(newDataSource);
        } 
        return row;
    } 

    
    /**
     * Needs a parent, because each cell takes its report from getParent().getReport().
     */
    public void init() {
        if(cells!=null && !cells.isEmpty()){
            for(Cell cell : cells){
                cell.setReport(getParent().getReport());
                cell.setParent(this);
                cell.init();
            } 
        } 
    } 

    /**
     * Runs only when the row has both cells and a data source, and casts the parent to Table.
     */
    public void initDataSource(){
        if(cells!=null && !cells.isEmpty() && dataSource!=null){
            getReport().builderDataSource(dataSource, this);
            // An empty result on a master data source (master == 1) drops the whole parent table
            // from the report.
            if(dataSource.getDataTable().size()==0 && dataSource.getMaster() == 1){
                getReport().getTables().remove((Table)getParent());
            } 
        } 
    } 

    public void parse(){
        if(cells!=null && !cells.isEmpty()){
            if(dataSource!=null && dataSource.getDataTable()!=null && !dataSource.getDataTable().isEmpty()){
                // a looping row is repeated once per data item, the copies inserted after it
                if(loop == 1){
                    Row tempRow = null;
                    // This row keeps record 0, so the loop below only creates copies for records 1
                    // to size-1.
                    this.setDataItem(dataSource.getDataTable().get(0));
                    Table table = (Table)getParent();
                    int currentIndex = table.getRowIndex(this);
                    for(int i=1; i<dataSource.getDataTable().size();i++){
                        // Copies are made without a data source, which keeps later passes from
                        // expanding them again.
                        tempRow = this.clone(false);
                        tempRow.setDataItem(dataSource.getDataTable().get(i));
                        // With three records and currentIndex 4, the copies go to table positions
                        // 4 and 5.
                        table.addRow(currentIndex - 1 + i,tempRow);
                    } 
                    // Renumbers the table's rows after the inserts, because the copies shift every
                    // later row.
                    table.updateRowIndex();
                } else { 
                    this.setDataItem(dataSource.getDataTable().get(0));
                } 
            } 
        } 
    } 

    
    /**
     * Gives every cell this row's record, which parse set, before the cell's own preRender.
     */
    public void preRender() {
        if(cells!=null && !cells.isEmpty()){
            for(Cell cell : cells){
                cell.setDataItem(getDataItem());
                cell.preRender();
            } 
        } 
    } 


    /**
     * Matches by reference and returns -1 when the cell is not in this row.
     */
    public int getCellIndex(Cell cell){
        for (int i = 0; i < cells.size(); i++) {
            if(cell == cells.get(i)){
                return i;
            } 
        } 
        return -1;
    } 

    
    /**
     * Adds one merge range per spanning cell, with rows offset by the report's sheet start row.
     * With a start row of 2, rowIndex 3, column 1, colspan 3 and rowspan 2, the range covers rows
     * 5 to 6 and columns 1 to 3.
     */
    public void fillMergeCell(List<CellRangeAddress> cellRangeList){
        Cell tempCell = null;
        CellRangeAddress rangeAddress = null;
        int currentRowIndex = -1;
        for (int i = 0; i < cells.size(); i++) {
            tempCell = cells.get(i);
            currentRowIndex = getReport().getSheetStartRowIndex() + rowIndex;
            // colspan takes precedence and its range also covers the rowspan. A rowspan-only cell
            // gets a single-column range.
            if(tempCell.getColspan()>1){
                rangeAddress = new CellRangeAddress(currentRowIndex, currentRowIndex + tempCell.getRowspan() - 1, (short) (tempCell.getColumnIndex()), (short) (tempCell.getColumnIndex()+ tempCell.getColspan() - 1));             
                cellRangeList.add(rangeAddress);
            } else if(tempCell.getRowspan()>1){
                rangeAddress = new CellRangeAddress(currentRowIndex, currentRowIndex + tempCell.getRowspan() - 1, (short) (tempCell.getColumnIndex()), (short) (tempCell.getColumnIndex()));             
                cellRangeList.add(rangeAddress);
            } 
        } 
    } 
    
    /**
     * Sums the numeric text of the other cells whose name ends with this cell's value. With value
     * "amt", cells named a_amt "1.5" and b_amt "2" give 3.50. Cells with empty text are skipped.
     */
    public BigDecimal getAggSumValue(Cell cell){
        if(cells!=null && !cells.isEmpty()){
            // Starting from 0.00 keeps at least two decimal places in the sum's scale.
            BigDecimal returnVal  = new BigDecimal("0.00");
            for (Cell cel : cells) {
                if(cel.getCellName() != null && cel.getCellName().endsWith(cell.getValue()) && cell != cel && !StringUtils.isEmpty(cel.getCellText())){
                    returnVal = returnVal.add(new BigDecimal(cel.getCellText()));
                } 
            } 
            return returnVal;
        } 
        // A row with no cells returns 0 with scale 0.
        return BigDecimal.ZERO;
    } 

	@Override
	public int getIndex() {
		return rowIndex;
	}
	@Override
	public void export(HSSFWorkbook wb, Sheet sheet) {
		
		 if (cells != null && !cells.isEmpty()) {
	            for(Cell cell: cells) {
	                cell.export(wb,sheet);
	            } 
	        } 
	}

}
