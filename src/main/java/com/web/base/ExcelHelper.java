/*
 * Writes lists of beans or maps to .xlsx workbooks with Apache POI, and reads uploaded .xlsx
 * sheets back into entity objects. A column-based export writes a bold header row and then one
 * typed, styled row per map. A template export finds the first row holding ${...} placeholders
 * through readExcelInfo, clones it with copyRows once per record, and fills the cells. The entity
 * exports query or receive rows, swap enum and foreign-key values for display text, may insert
 * day, month and year subtotal rows and a grand total, derive columns from the entity's grid
 * columns, and then pass everything to the column-based exportMaps. The imports find the header
 * row by matching cell text to column display names, turn every later row into a string map, map
 * display text back to stored values, and build objects through ObjectTypes before batch inserting
 * them.
 */
package com.web.base;

import com.data.access.common.Utils;
import com.data.access.core.BaseDao;
import com.data.access.core.EntityContainer;
import com.data.access.core.OrderDataField;
import com.data.access.inter.IDataField;
import com.data.access.inter.IDataObject;
import com.data.access.inter.IExpression;
import com.data.access.statement.SelectStatement;
import com.data.access.transaction.TransactionManager;
import com.netty.web.server.core.ObjectType;
import com.netty.web.server.core.ObjectTypes;
import com.netty.web.server.exception.WebException;
import com.netty.web.server.inter.IRequest;
import com.netty.web.server.inter.IResponse;
import com.web.domain.DataSource;
import com.web.domain.ExcelColumn;
import com.web.domain.ExcelInfo;
import com.web.domain.ExcelSummaryConfig;
import com.web.domain.ExtendColumn;
import com.web.domain.FieldDefine;
import com.web.domain.ObjectDefine;
import com.web.exception.NotFoundException;
import com.web.inter.IDataImportExport;
import com.web.ui.DataGridColumn;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.util.StringUtils;

/**
 * Holds only static members, so every method gets its state from its arguments apart from the
 * shared date formats and the type table.
 */
public class ExcelHelper {

    /**
     * Each SimpleDateFormat lives in a ThreadLocal because one instance must not be shared between
     * threads; this one builds the per-day key that groups rows for daily subtotals.
     */
    static ThreadLocal<SimpleDateFormat> yearMonthDayDateFormat = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd"));
    /**
     * Builds the year-month key that groups rows for monthly subtotals; its pass runs when the
     * summary type is 2 or 3.
     */
    static ThreadLocal<SimpleDateFormat> yearMonthDateFormat = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM"));
    /**
     * Builds the year key for yearly subtotals, which is computed for every row that has a time
     * value whenever a summary config is given.
     */
    static ThreadLocal<SimpleDateFormat> yearDateFormat = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy"));
    /**
     * Same pattern as the day format, but used by the template export to render dates as text
     * inside cells that hold more than one placeholder.
     */
    static ThreadLocal<SimpleDateFormat> simpleDateFormat = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd"));

    /**
     * Maps the type word written after '#' in a template placeholder, such as ${amount#Number}, to
     * the class readExcelInfo stores on the column; any word not in this table falls back to
     * String.
     */
    static Map<String, Class> types = new HashMap<>();

    static {
        types.put("Number", Number.class);
        types.put("Date", Date.class);
        types.put("String", String.class);
    }

    /**
     * Reads every JavaBean property except "class" through its getter into a new HashMap, keeping
     * null values as entries so exportMaps later leaves those cells empty. A null bean gives null.
     * If a getter throws, or a property has no read method, the exception is caught and printed,
     * and the map holds only the properties read before that point.
     */
    static Map<String, Object> transBean2Map(Object obj) {

        if (obj == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            BeanInfo beanInfo = Introspector.getBeanInfo(obj.getClass());
            PropertyDescriptor[] propertyDescriptors = beanInfo.getPropertyDescriptors();
            for (PropertyDescriptor property : propertyDescriptors) {
                String key = property.getName();
                if (!key.equals("class")) {
                    Method getter = property.getReadMethod();
                    Object value = getter.invoke(obj);
                    if (value != null) {
                        map.put(key, value);
                    } else {
                        map.put(key, null);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("transBean2Map Error " + e);
        }
        return map;
    }

    /**
     * Turns each bean into a property map and delegates to the column-based exportMaps, so each
     * ExcelColumn name has to equal a bean property name for its cells to be filled.
     */
    public static void exportEntitys(ExcelInfo excelInfo, List<Object> dataSource, OutputStream outputStream) throws IOException {

        List<Map<String, Object>> dataMaps = new ArrayList<>();
        for (Object obj : dataSource) {
            dataMaps.add(transBean2Map(obj));
        }
        exportMaps(excelInfo, dataMaps, outputStream);
    }

    /**
     * Builds one sheet named sheet1: row 0 holds each column's text in a bold centred style, and
     * each map becomes the next row, with one cell per column in column order. Widths and
     * per-column formats are gathered while the header is written and then applied to the data
     * rows. With a null or empty dataSource only the header is written and widths are not applied.
     * The workbook is written to outputStream and then closed.
     */
    public static void exportMaps(ExcelInfo excelInfo, List<Map<String, Object>> dataSource, OutputStream outputStream) throws IOException {

        Workbook wb = new XSSFWorkbook();
        Sheet sheet = null;
        Row row = null;
        Cell cell = null;
        CellStyle tempCellStyle = null;

        // The five default styles are created once per workbook and shared by every data cell that
        // uses them, instead of one style per cell.
        CellStyle titleStyle = wb.createCellStyle();
        CellStyle dateCellStyle = wb.createCellStyle();
        CellStyle moneyCellStyle = wb.createCellStyle();
        CellStyle cellStyle = wb.createCellStyle();
        CellStyle numberCellStyle = wb.createCellStyle();

        Font font = wb.createFont();
        font.setBoldweight(Font.BOLDWEIGHT_BOLD);

        titleStyle.setFont(font);
        titleStyle.setAlignment(XSSFCellStyle.ALIGN_CENTER);
        titleStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_CENTER);

        cellStyle.setAlignment(XSSFCellStyle.ALIGN_LEFT);
        cellStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_CENTER);

        moneyCellStyle.setAlignment(XSSFCellStyle.ALIGN_RIGHT);
        moneyCellStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_CENTER);
        // The money style shows two decimals with thousands separators, so 1234.5 displays as
        // 1,234.50.
        DataFormat formatDouble = wb.createDataFormat();
        moneyCellStyle.setDataFormat(formatDouble.getFormat("#,##0.00"));

        dateCellStyle.setAlignment(XSSFCellStyle.ALIGN_RIGHT);
        dateCellStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_CENTER);
        DataFormat formatDate = wb.createDataFormat();
        // The date style uses Excel format codes for year/month/day plus hours and minutes; here
        // the "mm" after "hh" means minutes.
        dateCellStyle.setDataFormat(formatDate.getFormat("yyyy/mm/dd hh:mm"));

        numberCellStyle.setAlignment(XSSFCellStyle.ALIGN_RIGHT);
        numberCellStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_CENTER);
        DataFormat formatNumber = wb.createDataFormat();
        // Format "0" shows whole numbers, so a long 42 displays as 42 with no decimal part.
        numberCellStyle.setDataFormat(formatNumber.getFormat("0"));
        // cellIndex walks the columns of the current row and rowIndex walks the rows; both are
        // reset as the header and then each data row is written.
        int cellIndex = 0;
        int rowIndex = 0;

        Object val = null;
        Date date = null;
        // One Calendar is reused for every date cell; it only turns a millisecond value or a Date
        // into the Date that is written.
        Calendar calender = Calendar.getInstance();

        sheet = wb.createSheet();
        wb.setSheetName(0, "sheet1");

        row = sheet.createRow(rowIndex);
        List<Integer> widths = new ArrayList<Integer>();
        // Columns that define their own format get a dedicated style, keyed by the ExcelColumn
        // object itself; it later replaces the default style chosen for the value.
        Map<ExcelColumn, CellStyle> customizCellStyles = new HashMap<ExcelColumn, CellStyle>();
        for (ExcelColumn column : excelInfo.getColumns()) {
            cell = row.createCell(cellIndex);
            cell.setCellStyle(titleStyle);
            cell.setCellValue(column.getText());
            cellIndex++;
            // A missing width is stored as -1 so updateColumnsWidth leaves that column at the
            // default width; widths holds exactly one entry per column, in header order, which
            // keeps it aligned with the header cells.
            if (column.getWidth() == null) {
                widths.add(new Integer(-1));
            } else {
                widths.add(column.getWidth());
            }
            // A custom style's alignment follows the declared data type: Number columns are
            // right-aligned, while Date, String and untyped columns are left-aligned.
            if (column.getFormat() != null) {
                tempCellStyle = wb.createCellStyle();
                if (column.getDataType() != null) {
                    if (column.getDataType() == Date.class) {
                        tempCellStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_CENTER);
                        tempCellStyle.setAlignment(XSSFCellStyle.ALIGN_LEFT);
                    } else if (column.getDataType() == Number.class) {
                        tempCellStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_CENTER);
                        tempCellStyle.setAlignment(XSSFCellStyle.ALIGN_RIGHT);
                    } else {
                        tempCellStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_CENTER);
                        tempCellStyle.setAlignment(XSSFCellStyle.ALIGN_LEFT);
                    }
                } else {
                    tempCellStyle.setVerticalAlignment(XSSFCellStyle.VERTICAL_CENTER);
                    tempCellStyle.setAlignment(XSSFCellStyle.ALIGN_LEFT);
                }
                // The column's format string is registered as an Excel number format, so it must
                // use Excel format codes rather than Java date patterns.
                formatDate = wb.createDataFormat();
                tempCellStyle.setDataFormat(formatDate.getFormat(column.getFormat()));
                customizCellStyles.put(column, tempCellStyle);
            }
        }
        // Data starts at row 1 because row 0 holds the header.
        if (dataSource != null && dataSource.size() > 0) {
            rowIndex++;
            cellIndex = 0;
            for (Map<String, Object> data : dataSource) {
                row = sheet.createRow(rowIndex);
                cellIndex = 0;

                for (ExcelColumn column : excelInfo.getColumns()) {
                    tempCellStyle = null;
                    // The cell is created and cellIndex moved on before the null check, so a
                    // missing value leaves an empty cell and later values still land in their own
                    // columns.
                    cell = row.createCell(cellIndex);
                    cellIndex++;
                    val = data.get(column.getName());
                    if (val == null) {
                        continue;
                    }
                    // The convert map is read with Map.get, so keys must equal the raw value
                    // exactly: a map {1 → "Yes"} keyed by Integer turns Integer 1 into "Yes" but
                    // does not match Long 1 or the text "1".
                    if (column.getConvertMap() != null) {
                        val = column.getConvertMap().get(val);
                    }
                    // This check comes first, so any String value is written as left-aligned text
                    // whatever the column's declared type, including a date text in a Date column.
                    if (val instanceof String) {
                        cell.setCellValue(val.toString());
                        tempCellStyle = cellStyle;
                    } else if (column.getDataType() == Date.class) {
                        date = null;
                        if (val instanceof Number) {
                            calender.setTimeInMillis(((Number) val).longValue());
                            date = calender.getTime();
                        } else if (val instanceof String) {
                            try {
                                calender.setTimeInMillis(java.sql.Date.valueOf(val.toString()).getTime());
                                date = calender.getTime();
                            } catch (Exception e) {
                            }
                        } else if (val instanceof Date) {
                            calender.setTimeInMillis(((Date) val).getTime());
                            date = calender.getTime();
                        }
                        if (date != null) {
                            cell.setCellValue(date);
                            tempCellStyle = dateCellStyle;
                        }
                    } else if (column.getDataType() == Number.class) {
                        if (column.isDecimal()) {
                            cell.setCellValue(((Number) val).doubleValue());
                            cell.setCellType(XSSFCell.CELL_TYPE_NUMERIC);
                            tempCellStyle = moneyCellStyle;
                        } else {
                            cell.setCellValue(((Number) val).longValue());
                            tempCellStyle = numberCellStyle;
                        }
                    } else if (val instanceof Number) {
                        if (val instanceof Double || val instanceof Float || val instanceof BigDecimal) {
                            cell.setCellValue(((Number) val).doubleValue());
                            cell.setCellType(XSSFCell.CELL_TYPE_NUMERIC);
                            tempCellStyle = moneyCellStyle;
                        } else {
                            cell.setCellValue(((Number) val).longValue());
                            tempCellStyle = numberCellStyle;
                        }
                    }
                    // A column's custom format wins over the default style picked above, whatever
                    // the value's type.
                    if (customizCellStyles.containsKey(column)) {
                        tempCellStyle = customizCellStyles.get(column);
                    }
                    cell.setCellStyle(tempCellStyle);
                }
                rowIndex++;
            }
            // Widths are applied only after the data rows exist, and only when there was data to
            // write.
            updateColumnsWidth(sheet, widths);
        }
        // The workbook is written in one piece to the given stream and then closed.
        wb.write(outputStream);
        wb.close();
    }

    /**
     * Sets the download headers from excelInfo's file name before the body is written, then
     * streams the bean export into the response.
     */
    public static void exportEntitys(ExcelInfo excelInfo, List dataSource, IRequest request, IResponse response) throws IOException {

        setResponseInfo(request, response, excelInfo.getFileName());
        exportEntitys(excelInfo, dataSource, response.getOutputStream());
    }

    /**
     * Map-list counterpart of the response export above: headers first, then the column-based
     * export into the response body.
     */
    public static void exportMaps(ExcelInfo excelInfo, List<Map<String, Object>> dataSource, IRequest request, IResponse response) throws IOException {

        setResponseInfo(request, response, excelInfo.getFileName());
        exportMaps(excelInfo, dataSource, response.getOutputStream());
    }

    /**
     * Turns beans into property maps and fills the template with them, so template placeholder
     * names must equal bean property names.
     */
    public static void exportEntitys(String templateFile, List<Object> dataSource, OutputStream outputStream) throws IOException {

        List<Map<String, Object>> dataMaps = new ArrayList<>();
        for (Object obj : dataSource) {
            dataMaps.add(transBean2Map(obj));
        }
        exportMaps(templateFile, dataMaps, outputStream);
    }

    /**
     * Loads templateFile from the classpath, resolved relative to this class unless it starts with
     * '/', and fills its first sheet. The first row holding ${...} placeholders gets record 0, and
     * records 1..n-1 go into copies of that row at the following row indexes. Cells with one
     * placeholder get a typed value; cells with several get text built from the cell's template. A
     * template with no placeholder is written back unchanged, and with an empty dataSource the
     * template row keeps its placeholder text.
     */
    public static void exportMaps(String templateFile, List<Map<String, Object>> dataSource, OutputStream outputStream) throws IOException {
        Workbook wb;
        // The template stream is closed as soon as the workbook has been parsed into memory; only
        // the in-memory workbook is changed, never the template file.
        try (InputStream input = ExcelHelper.class.getResource(templateFile).openStream()) {
            wb = new XSSFWorkbook(input);
        }
        Sheet sheet = wb.getSheetAt(0);

        Row row = null;
        Cell cell = null;
        Object val = null;
        Map<String, Object> map = null;
        Calendar calendar = Calendar.getInstance();

        Map<Integer, List<ExcelColumn>> excelColumnMaps = new HashMap<>();
        List<ExcelColumn> excelColumns = null;
        ExcelColumn column = null;

        // readExcelInfo supplies the template row index and one ExcelColumn per placeholder, each
        // carrying its column index, name, type and optional convert map.
        ExcelInfo excel = readExcelInfo(wb);
        if (excel.getTemplateRowIndex() == -1) {
            wb.write(outputStream);
            wb.close();
            return;
        }

        // The loop starts at 1 because the template row itself holds record 0; with three records
        // the template row is copied to indexes t+1 and t+2. Copies take styles and cell types but
        // not values, since isCopyValue is false.
        for (int i = 1; i < dataSource.size(); i++) {
            copyRows(wb, sheet.getSheetName(), sheet.getSheetName(), excel.getTemplateRowIndex(), excel.getTemplateRowIndex(), excel.getTemplateRowIndex() + i, false);
        }
        // Groups placeholders by the column they sit in; placeholders from one cell share a column
        // index, so they land in one list in the order they appear in the cell text.
        for (ExcelColumn column1 : excel.getColumns()) {
            excelColumns = excelColumnMaps.get(column1.getColumnIndex());
            if (excelColumns == null) {
                excelColumns = new ArrayList<>();
                excelColumnMaps.put(column1.getColumnIndex(), excelColumns);
            }
            excelColumns.add(column1);
        }
        for (int i = 0; i < dataSource.size(); i++) {
            map = dataSource.get(i);
            // Rows past the template row are the ones copyRows created; cells with no placeholder
            // keep whatever the template gave them.
            row = sheet.getRow(excel.getTemplateRowIndex() + i);
            for (Entry<Integer, List<ExcelColumn>> columns : excelColumnMaps.entrySet()) {
                if (columns.getValue().size() == 1) {
                    column = columns.getValue().get(0);
                    val = map.get(column.getName());
                    cell = row.getCell(column.getColumnIndex());
                    // A missing value clears the placeholder text by making the cell blank.
                    if (val == null) {
                        cell.setCellType(XSSFCell.CELL_TYPE_BLANK);
                        continue;
                    }

                    // Matching here compares toString forms, so Integer 1 matches the key "1" that
                    // readExcelInfo stores. A value with no matching key keeps its raw value, and
                    // a key mapped to null prints as an empty string.
                    if (column.getConvertMap() != null) {
                        for (Map.Entry<Object, Object> entry : column.getConvertMap().entrySet()) {
                            if (entry.getKey().toString().equals(val.toString())) {
                                val = entry.getValue();
                                break;
                            }
                        }
                        if (val == null) {
                            val = "";
                        }
                        cell.setCellValue(val.toString());
                    } else if (column.getDataType() == Number.class) {
                        if (val instanceof String) {
                            try {
                                cell.setCellValue(Double.parseDouble(val.toString()));
                            } catch (Exception e) {
                                cell.setCellValue(val.toString());
                            }
                        } else {
                            cell.setCellValue(((Number) val).doubleValue());
                        }
                    } else if (column.getDataType() == Date.class) {
                        if (val instanceof Number) {
                            try {
                                calendar.setTimeInMillis(((Number) val).longValue());
                                cell.setCellValue(calendar.getTime());
                            } catch (Exception e) {
                            }
                        } else if (val instanceof Date) {
                            cell.setCellValue((Date) val);
                        } else if (val instanceof java.sql.Date) {
                            calendar.setTimeInMillis(((java.sql.Date) val).getTime());
                            cell.setCellValue(calendar.getTime());
                        } else if (val instanceof String) {
                            cell.setCellValue(val.toString());
                        }
                    } else {
                        cell.setCellValue(val.toString());
                    }
                } else {
                    // Several placeholders share this cell, so each value is turned into text in
                    // placeholder order and passed to String.format with the cell template;
                    // "${qty} ${unit}" becomes "%s %s", and values 5 and "kg" give "5 kg".
                    cell = row.getCell(columns.getKey().intValue());

                    Object[] objs = new Object[columns.getValue().size()];
                    for (int j = 0; j < objs.length; j++) {

                        column = columns.getValue().get(j);
                        val = map.get(column.getName());
                        // A non-null value with a convert map is translated by toString match;
                        // otherwise Date columns turn millisecond Numbers and Dates into
                        // yyyy-MM-dd text, and other values reach String.format unchanged.
                        if (val != null && column.getConvertMap() != null) {
                            for (Map.Entry<Object, Object> entry : column.getConvertMap().entrySet()) {
                                if (entry.getKey().toString().equals(val.toString())) {
                                    val = entry.getValue();
                                    break;
                                }
                            }
                        } else if (column.getDataType() == Date.class) {
                            if (val instanceof Number) {
                                try {
                                    calendar.setTimeInMillis(((Number) val).longValue());
                                    val = simpleDateFormat.get().format(calendar.getTime());
                                } catch (Exception e) {
                                }
                            } else if (val instanceof Date) {
                                val = simpleDateFormat.get().format((Date) val);
                            } else if (val instanceof java.sql.Date) {
                                calendar.setTimeInMillis(((java.sql.Date) val).getTime());
                                val = simpleDateFormat.get().format(calendar.getTime());
                            }
                        }
                        // Null values become empty strings so %s does not print the word null.
                        if (val == null) {
                            val = "";
                        }
                        objs[j] = val;
                    }
                    // column now points at the cell's last placeholder, which is where
                    // readExcelInfo stored the cell template; any cell with more than one
                    // placeholder has one.
                    cell.setCellValue(String.format(column.getCellTemplate(), objs));
                }
            }
        }
        // The filled workbook goes to the caller's stream and is then closed.
        wb.write(outputStream);
        wb.close();

    }

    /**
     * Sets the download headers with the given file name and streams the bean-based template
     * export into the response.
     */
    public static void exportEntitys(String templateFile, String fileName, List dataSource, IRequest request, IResponse response) throws IOException {

        setResponseInfo(request, response, fileName);
        exportEntitys(templateFile, dataSource, response.getOutputStream());
    }

    /**
     * Map-based template export into the response, with headers set before any bytes are written.
     */
    public static void exportMaps(String templateFile, String fileName, List dataSource, IRequest request, IResponse response) throws IOException {

        setResponseInfo(request, response, fileName);
        exportMaps(templateFile, dataSource, response.getOutputStream());
    }

    /**
     * Sets an attachment Content-disposition header and an Excel content type. User-Agents
     * containing MSIE or Trident get the name URL-encoded as UTF-8; for other clients the UTF-8
     * bytes are re-read as ISO-8859-1, so each byte becomes one header char and a three-byte UTF-8
     * character turns into three Latin-1 chars. The request must carry a User-Agent header, since
     * contains is called on it directly.
     */
    public static void setResponseInfo(IRequest request, IResponse response, String fileName) {

        String userAgent = request.getHeader("User-Agent");
        try {
            if (userAgent.contains("MSIE") || userAgent.contains("Trident")) {
                fileName = URLEncoder.encode(fileName, "UTF-8");
            } else {
                fileName = new String(fileName.getBytes("UTF-8"), "ISO-8859-1");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        response.setHeader("Content-disposition", String.format("attachment; filename=\"%s\"", fileName));
        response.setContentType("application/vnd.ms-excel;");
    }

    /**
     * Exports an in-memory list: every element becomes a map, extend columns fill their values,
     * subtotal rows and a grand total are inserted when summaryConfig asks for them, columns are
     * derived from the first element's class, and the workbook is sent as fileName.xlsx. A null or
     * empty list goes straight to exportMaps without any column list being set.
     */
    public static void export(IRequest request, IResponse response, String fileName, List<?> dataSource, ExcelSummaryConfig summaryConfig, ExtendColumn... extendColums) throws IOException {
        // Headers are set before the empty check, so even the early return sends the response as
        // an attachment.
        setResponseInfo(request, response, fileName + ".xlsx");
        ExcelInfo excel = new ExcelInfo();
        excel.setFileName(fileName);
        if (dataSource == null || dataSource.isEmpty()) {
            exportMaps(excel, null, response.getOutputStream());
            return;
        }
        /**
         * 数据源
         */
        List<Map<String, Object>> listSource = new ArrayList<>();
        for (Object obj : dataSource) {
            listSource.add(transBean2Map(obj));
        }
        /**
         * 远数据列
         */
        List<DataGridColumn> dataColumns = UiHelper.getDataColumns(dataSource.get(0).getClass(), false);
        ExcelColumn tempExcelColumn = null;
        /**
         * 扩展列映射
         */
        Map<String, ExcelColumn> extendColumnMap = new HashMap<>();
        /**
         * 扩展列
         */
        if (extendColums != null) {
            for (ExtendColumn extendColumn : extendColums) {
                tempExcelColumn = new ExcelColumn();
                tempExcelColumn.setCellTemplate(extendColumn.getCellTemplate());
                tempExcelColumn.setDataType(extendColumn.getDataType());
                tempExcelColumn.setDecimal(extendColumn.isDecimal());
                tempExcelColumn.setFormat(extendColumn.getFormat());
                tempExcelColumn.setName(extendColumn.getName());
                tempExcelColumn.setText(extendColumn.getText());
                tempExcelColumn.setWidth(extendColumn.getWidth());
                extendColumnMap.put(extendColumn.getPreviousColumn(), tempExcelColumn);
                // fill writes each extend column's values into the row maps before subtotals are
                // computed, so summary columns can include extend columns.
                extendColumn.getFillData().fill(listSource, extendColumn);
            }
        }
        // Subtotal state: the pre* strings hold the open day, month and year keys, the *List
        // buckets hold the rows of each open group, index counts original rows, and offset counts
        // subtotal rows already inserted, so index + offset is the current row's position in
        // listSource.
        String preYmd = null;
        String preYm = null;
        String preY = null;
        List<Map<String, Object>> ymdList = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> ymList = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> yList = new ArrayList<Map<String, Object>>();
        Calendar tempCalendar = Calendar.getInstance();
        String tempTimeKey = null;
        int index = 0;
        int offset = 0;
        Map<String, Object> tempMap = null;
        Map<String, BigDecimal> summarmMap = null;
        String tempSumVal = null;
        boolean isEndSummmary = false;
        boolean isAppend = false;
        // Captured before any insert, so (index + 1) == sumCount still picks out the last original
        // row after subtotals have grown listSource.
        int sumCount = listSource.size();
        // Iterates over this snapshot because subtotal rows are inserted into listSource during
        // the loop; adding to a list while a for-each walks it throws
        // ConcurrentModificationException.
        List<Map<String, Object>> tempDataSource = new ArrayList<>();
        for (Map<String, Object> map : listSource) {
            tempDataSource.add(map);
        }
        for (Map<String, Object> map : tempDataSource) {
            // Without a summary config the loop only counts rows and nothing is inserted.
            if (summaryConfig != null) {
                // Rows with no time value join no group and are never summed into a subtotal.
                if (map.get(summaryConfig.getTimeColumn()) == null) {
                    index++;
                    continue;
                }
                // The time column must hold a Long of epoch milliseconds; any other type fails
                // this cast.
                tempCalendar.setTimeInMillis((Long) map.get(summaryConfig.getTimeColumn()));

                // Type 3 adds daily subtotals on top of the monthly and yearly ones, type 2 adds
                // monthly and yearly, and any other type gives yearly subtotals only.
                if (summaryConfig.getType() == 3) {
                    tempTimeKey = yearMonthDayDateFormat.get().format(tempCalendar.getTime());
                    // A key change closes the open group without adding this row to it; after the
                    // subtotal is written, the row starts the new group.
                    if (preYmd != null && !preYmd.equals(tempTimeKey)) {
                        isEndSummmary = true;
                    } else {
                        ymdList.add(map);
                        isEndSummmary = false;
                    }
                    // The last row always forces a close, so the final group's subtotal is written
                    // too.
                    if ((index + 1) == sumCount) {
                        isEndSummmary = true;
                        isAppend = true;
                    }
                    // With day keys D1, D1, D2 over three rows: rows 0 and 1 fill the bucket; at
                    // row 2 the key changes and it is also the last row, so the first pass inserts
                    // the D1 subtotal at index + offset = 2, just before the D2 row, and offset
                    // becomes 1. Since the bucket lacked row 2, the loop runs again with the
                    // bucket reset to [row 2] and appends the D2 subtotal at the end.
                    while (isEndSummmary) {
                        summarmMap = new HashMap<>();
                        // Sums start at zero, so a group where a summary column is always null
                        // reports 0.0 instead of leaving the column out.
                        for (String sumColumn : summaryConfig.getSummaryColumns()) {
                            summarmMap.put(sumColumn, new BigDecimal("0.0"));
                        }
                        for (Map<String, Object> ymdmap : ymdList) {
                            for (String sumColumn : summaryConfig.getSummaryColumns()) {
                                if (ymdmap.get(sumColumn) != null) {
                                    // Values are summed through their toString, so any Number or
                                    // numeric text works, while non-numeric text makes the
                                    // BigDecimal constructor throw NumberFormatException.
                                    tempSumVal = ymdmap.get(sumColumn).toString();
                                    summarmMap.put(sumColumn, summarmMap.get(sumColumn).add(new BigDecimal(tempSumVal)));
                                }
                            }
                        }
                        tempMap = new HashMap<String, Object>();
                        // A subtotal row holds only the group key in the name column plus the
                        // sums; every other column is absent and exports as an empty cell.
                        tempMap.put(summaryConfig.getNameColumn(), preYmd);
                        for (String sumColumn : summaryConfig.getSummaryColumns()) {
                            tempMap.put(sumColumn, summarmMap.get(sumColumn));
                        }
                        // Appending at the end is used only for the last group while it still
                        // holds the current row; every other subtotal goes just before the current
                        // row.
                        if (isAppend && ymdList.contains(map)) {
                            listSource.add(tempMap);
                        } else {
                            listSource.add(index + offset, tempMap);
                            offset += 1;
                        }
                        // Repeats exactly once more when the last row opened a new group, so that
                        // one-row group also gets its subtotal.
                        isEndSummmary = isAppend && !ymdList.contains(map);
                        ymdList = new ArrayList<>();
                        ymdList.add(map);
                        preYmd = tempTimeKey;
                    }
                    // The key is stored even when no subtotal was written, so the next row
                    // compares against this row's day.
                    preYmd = tempTimeKey;
                    isEndSummmary = false;
                }
                // The month pass runs after the day pass for the same row, so at a month boundary
                // the daily subtotal is inserted first and the monthly one lands right after it,
                // both before the row.
                if (summaryConfig.getType() == 2 || summaryConfig.getType() == 3) {
                    tempTimeKey = yearMonthDateFormat.get().format(tempCalendar.getTime());
                    if (preYm != null && !preYm.equals(tempTimeKey)) {
                        isEndSummmary = true;
                    } else {
                        ymList.add(map);
                        isEndSummmary = false;
                    }
                    // As in the day pass, reaching the last row closes the open month group.
                    if ((index + 1) == sumCount) {
                        isEndSummmary = true;
                        isAppend = true;
                    }
                    // Same two-step close as the daily loop, using the month bucket and key, and
                    // sharing offset so positions stay correct after daily inserts.
                    while (isEndSummmary) {
                        summarmMap = new HashMap<>();
                        for (String sumColumn : summaryConfig.getSummaryColumns()) {
                            summarmMap.put(sumColumn, new BigDecimal("0.0"));
                        }
                        for (Map<String, Object> ymmap : ymList) {
                            for (String sumColumn : summaryConfig.getSummaryColumns()) {
                                if (ymmap.get(sumColumn) != null) {
                                    tempSumVal = ymmap.get(sumColumn).toString();
                                    summarmMap.put(sumColumn, summarmMap.get(sumColumn).add(new BigDecimal(tempSumVal)));
                                }
                            }
                        }
                        tempMap = new HashMap<String, Object>();
                        tempMap.put(summaryConfig.getNameColumn(), preYm);
                        for (String sumColumn : summaryConfig.getSummaryColumns()) {
                            tempMap.put(sumColumn, summarmMap.get(sumColumn));
                        }
                        if (isAppend && ymList.contains(map)) {
                            listSource.add(tempMap);
                        } else {
                            listSource.add(index + offset, tempMap);
                            offset += 1;
                        }
                        isEndSummmary = isAppend && !ymList.contains(map);
                        ymList = new ArrayList<>();
                        ymList.add(map);
                        preYm = tempTimeKey;
                    }
                    preYm = tempTimeKey;
                    isEndSummmary = false;
                }
                // The yearly pass runs last for each timed row, so at a year boundary the yearly
                // subtotal follows any daily and monthly subtotals inserted for the same row.
                tempTimeKey = yearDateFormat.get().format(tempCalendar.getTime());
                if (preY != null && !preY.equals(tempTimeKey)) {
                    isEndSummmary = true;
                } else {
                    yList.add(map);
                    isEndSummmary = false;
                }
                if ((index + 1) == sumCount) {
                    isEndSummmary = true;
                    isAppend = true;
                }
                // Same close loop as the day and month passes, writing the year key into the name
                // column.
                while (isEndSummmary) {
                    summarmMap = new HashMap<>();
                    for (String sumColumn : summaryConfig.getSummaryColumns()) {
                        summarmMap.put(sumColumn, new BigDecimal("0.0"));
                    }
                    for (Map<String, Object> ymap : yList) {
                        for (String sumColumn : summaryConfig.getSummaryColumns()) {
                            if (ymap.get(sumColumn) != null) {
                                tempSumVal = ymap.get(sumColumn).toString();
                                summarmMap.put(sumColumn, summarmMap.get(sumColumn).add(new BigDecimal(tempSumVal)));
                            }
                        }
                    }
                    tempMap = new HashMap<String, Object>();
                    tempMap.put(summaryConfig.getNameColumn(), preY);
                    for (String sumColumn : summaryConfig.getSummaryColumns()) {
                        tempMap.put(sumColumn, summarmMap.get(sumColumn));
                    }
                    // The shared isAppend flag is already true on the last row, so this pass also
                    // appends its final group's total at the end.
                    if (isAppend && yList.contains(map)) {
                        listSource.add(tempMap);
                    } else {
                        listSource.add(index + offset, tempMap);
                        offset += 1;
                    }
                    isEndSummmary = isAppend && !yList.contains(map);
                    yList = new ArrayList<>();
                    yList.add(map);
                    preY = tempTimeKey;
                }
                preY = tempTimeKey;
            }
            index++;
        }

        // The grand total sums only the original rows in tempDataSource, so subtotal rows are
        // never counted twice; it is appended after everything else with the fixed total label in
        // the name column.
        if (summaryConfig != null && summaryConfig.getIsAllSummary() == 1) {
            tempMap = new HashMap<String, Object>();
            tempMap.put(summaryConfig.getNameColumn(), "总计");
            summarmMap = new HashMap<>();
            for (String sumColumn : summaryConfig.getSummaryColumns()) {
                summarmMap.put(sumColumn, new BigDecimal("0.0"));
            }

            for (Map<String, Object> map : tempDataSource) {
                for (String sumColumn : summaryConfig.getSummaryColumns()) {
                    if (map.get(sumColumn) != null) {
                        tempSumVal = map.get(sumColumn).toString();
                        summarmMap.put(sumColumn, summarmMap.get(sumColumn).add(new BigDecimal(tempSumVal)));
                    }
                }
            }
            for (String sumColumn : summaryConfig.getSummaryColumns()) {
                tempMap.put(sumColumn, summarmMap.get(sumColumn));
            }

            listSource.add(tempMap);
        }

        // Builds one ExcelColumn per grid column, using the display name as header text and the
        // data key as the map key.
        List<ExcelColumn> excelColumns = new ArrayList<ExcelColumn>();
        excel.setColumns(excelColumns);
        for (DataGridColumn dataGridColumn : dataColumns) {
            tempExcelColumn = new ExcelColumn();
            tempExcelColumn.setText(dataGridColumn.getName());
            tempExcelColumn.setName(dataGridColumn.getDataKey());
            // The grid column's type code chooses the cell handling in exportMaps; the decimal
            // flag set in the float case makes exportMaps keep fractions with the money style.
            switch (dataGridColumn.getType()) {
                case 5://date time
                    tempExcelColumn.setDataType(Date.class);
                    break;
                case 3://long
                case 2://int
                    tempExcelColumn.setDataType(Number.class);
                    break;
                case 7://float
                    tempExcelColumn.setDataType(Number.class);
                    tempExcelColumn.setDecimal(true);
                    break;
                default:
                    tempExcelColumn.setDataType(String.class);
                    break;
            }
            // Any data key ending in "Time" is treated as a date column whatever its type code, so
            // epoch-millisecond longs in such fields print as dates.
            if (dataGridColumn.getDataKey().endsWith("Time")) {
                tempExcelColumn.setDataType(Date.class);
            }
            excelColumns.add(tempExcelColumn);
            // An extend column is placed right after the grid column it names as its previous
            // column.
            if (extendColumnMap.containsKey(dataGridColumn.getDataKey())) {
                excelColumns.add(extendColumnMap.get(dataGridColumn.getDataKey()));
            }

        }
        // The same headers are set again just before the body is written.
        setResponseInfo(request, response, excel.getFileName() + ".xlsx");
        exportMaps(excel, listSource, response.getOutputStream());
    }

    /**
     * Exports the entity named by the request: filter and order parameters plus the user-id data
     * rule build a select over all data fields, enum and foreign-key values are swapped for
     * display text, and then the list export's extend-column, subtotal and column steps follow.
     * The primary key column is left out, and the file is named after the object's name.
     */
    @SuppressWarnings("rawtypes")
    public static void export(IRequest request, IResponse response, IDataImportExport dataImportExport, ExcelSummaryConfig summaryConfig, ExtendColumn... extendColums) throws IOException {

        ObjectDefine objectDefine = WebService.getObjectDefine(request);
        List<DataGridColumn> dataColumns = null;

        String filter = request.getParameter("filter");
        String order = request.getParameter("order");
        Class<?> entityClass = WebService.getEntityClassByObjectId(request);
        // Each entity class must have a BaseDao registered in EntityContainer; otherwise the
        // export stops with NotFoundException.
        BaseDao entityDao = EntityContainer.objectContainer.get(entityClass);

        if (entityDao == null) {
            throw new NotFoundException("not found " + entityClass.getClass() + " BaseDao instance！");
        }
        IDataObject dataObject = entityDao.getDataObject();
        IExpression expression = null;
        OrderDataField orderField = null;
        // The filter text is parsed only when present, so an empty parameter means no condition
        // from the client.
        if (!Utils.isEmpty(filter)) {
            expression = WebService.parseExpression(entityDao, filter);
        }
        //数据权限
        if (objectDefine.getUserIdField() != null) {
            if (expression == null) {
                expression = objectDefine.getUserIdFieldMacro().filter(request, objectDefine);
            } else {
                expression = expression.and(objectDefine.getUserIdFieldMacro().filter(request, objectDefine));
            }
        }
        if (!Utils.isEmpty(order)) {
            orderField = WebService.parseOrderField(entityDao, order);
        }
        // The import/export hook receives the raw filter and order strings before the query runs;
        // nothing it returns is used here.
        dataImportExport.export(request, filter, order);
        // Selects every data field of the object, with the combined condition and the optional
        // sort.
        SelectStatement selectStatement = new SelectStatement(entityDao.getDataObject()).where(expression).select(dataObject.dataFields());
        if (orderField != null) {
            selectStatement.orderBy(orderField);
        }
        List<Map<String, Object>> listSource = entityDao.selectMaps(selectStatement.build(), null, null);

        List<FieldDefine> fieldDefines = objectDefine.getFieldDefines();
        List<FieldDefine> enumDataSource = new ArrayList<>();
        Map<FieldDefine, List<Object>> foreginDataSourceMap = new HashMap<>();
        Object tempKey = null;
        Object tempValue = null;
        // Fields that name a linked object are split into enum-backed fields (object type 0),
        // which are looked up by enum id, and the rest, which are resolved as foreign keys; fields
        // with no object id keep their stored values.
        if (fieldDefines != null && fieldDefines.size() > 0) {
            for (FieldDefine field : fieldDefines) {
                if (StringUtils.isEmpty(field.getObjectId())) {
                    continue;
                }
                if (field.getObjectType() == 0) {
                    enumDataSource.add(field);
                } else {
                    foreginDataSourceMap.put(field, new ArrayList<Object>());
                }
            }
        }
        //灌数据源
        for (Map<String, Object> map : listSource) {
            for (Entry<FieldDefine, List<Object>> entry : foreginDataSourceMap.entrySet()) {
                tempValue = map.get(entry.getKey().getFieldName());
                if (tempValue == null) continue;
                if (!entry.getValue().contains(tempValue)) {
                    entry.getValue().add(tempValue);
                }
            }
        }
        Map<String, Map<String, Object>> foreignDataSourceMap = new HashMap<>();
        //枚举
        Map<String, Map<String, Object>> tempDataSourceMap = null;
        //外键
        Map<String, Object> tempDataMap = null;
        // All enum-backed fields are looked up in one call, and the false flag asks
        // convertDataSourceToMap for the maps used on export, keyed by field name.
        if (enumDataSource.size() > 0) {
            String[] enumIds = new String[enumDataSource.size()];
            for (int i = 0; i < enumDataSource.size(); i++) {
                enumIds[i] = enumDataSource.get(i).getObjectId();
            }
            List<DataSource> dataSourceList = WebService.getEnumDataDataSource(enumIds);
            tempDataSourceMap = UiHelper.convertDataSourceToMap(dataSourceList, enumDataSource, false);
            foreignDataSourceMap.putAll(tempDataSourceMap);
        }
        // One foreign-key lookup per field, each returning a map from stored value to display text
        // that is stored under the field name.
        if (foreginDataSourceMap.size() > 0) {
            for (Entry<FieldDefine, List<Object>> entry : foreginDataSourceMap.entrySet()) {
                tempDataMap = WebService.getForeignKeyDataSource(entry.getKey().getObjectId(), entry.getValue());
                foreignDataSourceMap.put(entry.getKey().getFieldName(), tempDataMap);
            }
        }
        // Export columns come from the metadata class of the object's DAO rather than from the row
        // maps.
        dataColumns = UiHelper.getDataColumns(objectDefine.getObjectDao().getDataObject().getMetaObjectClass(), false);
        ExcelColumn tempExcelColumn = null;

        /**
         * 扩展列映射
         */
        Map<String, ExcelColumn> extendColumnMap = new HashMap<>();
        /**
         * 扩展列
         */
        if (extendColums != null) {
            // Extend columns are mapped and filled just as in the list export, here over the
            // queried rows.
            for (ExtendColumn extendColumn : extendColums) {
                tempExcelColumn = new ExcelColumn();
                tempExcelColumn.setCellTemplate(extendColumn.getCellTemplate());
                tempExcelColumn.setDataType(extendColumn.getDataType());
                tempExcelColumn.setDecimal(extendColumn.isDecimal());
                tempExcelColumn.setFormat(extendColumn.getFormat());
                tempExcelColumn.setName(extendColumn.getName());
                tempExcelColumn.setText(extendColumn.getText());
                tempExcelColumn.setWidth(extendColumn.getWidth());
                extendColumnMap.put(extendColumn.getPreviousColumn(), tempExcelColumn);
                extendColumn.getFillData().fill(listSource, extendColumn);
            }
        }
        String preYmd = null;
        String preYm = null;
        String preY = null;
        List<Map<String, Object>> ymdList = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> ymList = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> yList = new ArrayList<Map<String, Object>>();
        Calendar tempCalendar = Calendar.getInstance();
        String tempTimeKey = null;
        int index = 0;
        int offset = 0;
        Map<String, Object> tempMap = null;
        Map<String, BigDecimal> summarmMap = null;
        String tempSumVal = null;
        boolean isEndSummmary = false;
        boolean isAppend = false;
        int sumCount = listSource.size();
        List<Map<String, Object>> tempDataSource = new ArrayList<>();
        for (Map<String, Object> map : listSource) {
            tempDataSource.add(map);
        }
        // Translation runs in the same pass as grouping: each stored value is looked up by its
        // toString in its field's map and replaced when a text is found, so cells show the text
        // and unmatched values stay raw.
        for (Map<String, Object> map : tempDataSource) {
            //如果是枚举或外键类型
            for (Map.Entry<String, Map<String, Object>> entry : foreignDataSourceMap.entrySet()) {
                tempKey = map.get(entry.getKey());
                if (tempKey == null) continue;
                tempValue = entry.getValue().get(tempKey.toString());
                if (tempValue != null) {
                    map.put(entry.getKey(), tempValue);
                }
            }
            // From here the subtotal passes match the list export; they run after translation, so
            // they see the translated rows.
            if (summaryConfig != null) {
                if (map.get(summaryConfig.getTimeColumn()) == null) {
                    index++;
                    continue;
                }
                tempCalendar.setTimeInMillis((Long) map.get(summaryConfig.getTimeColumn()));

                if (summaryConfig.getType() == 3) {
                    tempTimeKey = yearMonthDayDateFormat.get().format(tempCalendar.getTime());
                    if (preYmd != null && !preYmd.equals(tempTimeKey)) {
                        isEndSummmary = true;
                    } else {
                        ymdList.add(map);
                        isEndSummmary = false;
                    }
                    // The last-row close uses sumCount from before any insert, just as in the list
                    // export.
                    if ((index + 1) == sumCount) {
                        isEndSummmary = true;
                        isAppend = true;
                    }
                    // Daily close loop, inserting at index + offset or appending for the final
                    // group.
                    while (isEndSummmary) {
                        summarmMap = new HashMap<>();
                        for (String sumColumn : summaryConfig.getSummaryColumns()) {
                            summarmMap.put(sumColumn, new BigDecimal("0.0"));
                        }
                        for (Map<String, Object> ymdmap : ymdList) {
                            for (String sumColumn : summaryConfig.getSummaryColumns()) {
                                if (ymdmap.get(sumColumn) != null) {
                                    tempSumVal = ymdmap.get(sumColumn).toString();
                                    summarmMap.put(sumColumn, summarmMap.get(sumColumn).add(new BigDecimal(tempSumVal)));
                                }
                            }
                        }
                        tempMap = new HashMap<String, Object>();
                        tempMap.put(summaryConfig.getNameColumn(), preYmd);
                        for (String sumColumn : summaryConfig.getSummaryColumns()) {
                            tempMap.put(sumColumn, summarmMap.get(sumColumn));
                        }
                        if (isAppend && ymdList.contains(map)) {
                            listSource.add(tempMap);
                        } else {
                            listSource.add(index + offset, tempMap);
                            offset += 1;
                        }
                        isEndSummmary = isAppend && !ymdList.contains(map);
                        ymdList = new ArrayList<>();
                        ymdList.add(map);
                        preYmd = tempTimeKey;
                    }
                    preYmd = tempTimeKey;
                    isEndSummmary = false;
                }
                if (summaryConfig.getType() == 2 || summaryConfig.getType() == 3) {
                    tempTimeKey = yearMonthDateFormat.get().format(tempCalendar.getTime());
                    if (preYm != null && !preYm.equals(tempTimeKey)) {
                        isEndSummmary = true;
                    } else {
                        ymList.add(map);
                        isEndSummmary = false;
                    }
                    if ((index + 1) == sumCount) {
                        isEndSummmary = true;
                        isAppend = true;
                    }
                    // Monthly close loop, sharing offset with the daily pass.
                    while (isEndSummmary) {
                        summarmMap = new HashMap<>();
                        for (String sumColumn : summaryConfig.getSummaryColumns()) {
                            summarmMap.put(sumColumn, new BigDecimal("0.0"));
                        }
                        for (Map<String, Object> ymmap : ymList) {
                            for (String sumColumn : summaryConfig.getSummaryColumns()) {
                                if (ymmap.get(sumColumn) != null) {
                                    tempSumVal = ymmap.get(sumColumn).toString();
                                    summarmMap.put(sumColumn, summarmMap.get(sumColumn).add(new BigDecimal(tempSumVal)));
                                }
                            }
                        }
                        tempMap = new HashMap<String, Object>();
                        tempMap.put(summaryConfig.getNameColumn(), preYm);
                        for (String sumColumn : summaryConfig.getSummaryColumns()) {
                            tempMap.put(sumColumn, summarmMap.get(sumColumn));
                        }
                        if (isAppend && ymList.contains(map)) {
                            listSource.add(tempMap);
                        } else {
                            listSource.add(index + offset, tempMap);
                            offset += 1;
                        }
                        isEndSummmary = isAppend && !ymList.contains(map);
                        ymList = new ArrayList<>();
                        ymList.add(map);
                        preYm = tempTimeKey;
                    }
                    preYm = tempTimeKey;
                    isEndSummmary = false;
                }
                tempTimeKey = yearDateFormat.get().format(tempCalendar.getTime());
                if (preY != null && !preY.equals(tempTimeKey)) {
                    isEndSummmary = true;
                } else {
                    yList.add(map);
                    isEndSummmary = false;
                }
                if ((index + 1) == sumCount) {
                    isEndSummmary = true;
                    isAppend = true;
                }
                // Yearly close loop, which runs for every summary type.
                while (isEndSummmary) {
                    summarmMap = new HashMap<>();
                    for (String sumColumn : summaryConfig.getSummaryColumns()) {
                        summarmMap.put(sumColumn, new BigDecimal("0.0"));
                    }
                    for (Map<String, Object> ymap : yList) {
                        for (String sumColumn : summaryConfig.getSummaryColumns()) {
                            if (ymap.get(sumColumn) != null) {
                                tempSumVal = ymap.get(sumColumn).toString();
                                summarmMap.put(sumColumn, summarmMap.get(sumColumn).add(new BigDecimal(tempSumVal)));
                            }
                        }
                    }
                    tempMap = new HashMap<String, Object>();
                    tempMap.put(summaryConfig.getNameColumn(), preY);
                    for (String sumColumn : summaryConfig.getSummaryColumns()) {
                        tempMap.put(sumColumn, summarmMap.get(sumColumn));
                    }
                    if (isAppend && yList.contains(map)) {
                        listSource.add(tempMap);
                    } else {
                        listSource.add(index + offset, tempMap);
                        offset += 1;
                    }
                    isEndSummmary = isAppend && !yList.contains(map);
                    yList = new ArrayList<>();
                    yList.add(map);
                    preY = tempTimeKey;
                }
                preY = tempTimeKey;
            }
            index++;
        }

        // The grand total again sums only the queried rows, never subtotals.
        if (summaryConfig != null && summaryConfig.getIsAllSummary() == 1) {
            tempMap = new HashMap<String, Object>();
            tempMap.put(summaryConfig.getNameColumn(), "总计");
            summarmMap = new HashMap<>();
            for (String sumColumn : summaryConfig.getSummaryColumns()) {
                summarmMap.put(sumColumn, new BigDecimal("0.0"));
            }

            for (Map<String, Object> map : tempDataSource) {
                for (String sumColumn : summaryConfig.getSummaryColumns()) {
                    if (map.get(sumColumn) != null) {
                        tempSumVal = map.get(sumColumn).toString();
                        summarmMap.put(sumColumn, summarmMap.get(sumColumn).add(new BigDecimal(tempSumVal)));
                    }
                }
            }
            for (String sumColumn : summaryConfig.getSummaryColumns()) {
                tempMap.put(sumColumn, summarmMap.get(sumColumn));
            }

            listSource.add(tempMap);
        }
        // The sheet and file name come from the object definition's name.
        ExcelInfo excel = new ExcelInfo();
        excel.setFileName(objectDefine.getObjectName());
        List<ExcelColumn> excelColumns = new ArrayList<ExcelColumn>();
        excel.setColumns(excelColumns);
        for (DataGridColumn dataGridColumn : dataColumns) {
            // The primary key column is never exported.
            if (dataGridColumn.getDataKey().equals(objectDefine.getPrimaryKeyField().fieldName())) continue;
            tempExcelColumn = new ExcelColumn();
            tempExcelColumn.setText(dataGridColumn.getName());
            tempExcelColumn.setName(dataGridColumn.getDataKey());
            switch (dataGridColumn.getType()) {
                case 5://date time
                    tempExcelColumn.setDataType(Date.class);
                    break;
                case 3://long
                case 2://int
                    tempExcelColumn.setDataType(Number.class);
                    break;
                case 7://float
                    tempExcelColumn.setDataType(Number.class);
                    tempExcelColumn.setDecimal(true);
                    break;
                default:
                    tempExcelColumn.setDataType(String.class);
                    break;
            }
            if (dataGridColumn.getDataKey().endsWith("Time")) {
                tempExcelColumn.setDataType(Date.class);
            }
            excelColumns.add(tempExcelColumn);
            if (extendColumnMap.containsKey(dataGridColumn.getDataKey())) {
                excelColumns.add(extendColumnMap.get(dataGridColumn.getDataKey()));
            }

        }
        // Headers are set once here, just before the workbook is streamed into the response.
        setResponseInfo(request, response, excel.getFileName() + ".xlsx");
        exportMaps(excel, listSource, response.getOutputStream());
    }

    /**
     * Same pipeline as the request export, but the object comes from ObjectDefines by id, filter
     * and order are already-built objects, no user-id rule or hook is applied, columns named in
     * withoutColumns are also skipped, and the workbook is written to the file at saveFile.
     */
    @SuppressWarnings("rawtypes")
    public static void export(String objectId, IExpression filter, OrderDataField orderField, String saveFile, List<String> withoutColumns, ExcelSummaryConfig summaryConfig, ExtendColumn... extendColums) throws IOException {

        ObjectDefine objectDefine = ObjectDefines.getObjectDefine(objectId);
        List<DataGridColumn> dataColumns = null;

        Class<?> entityClass = objectDefine.getType();
        // As in the request export, the class must have a registered BaseDao or NotFoundException
        // is thrown.
        BaseDao entityDao = EntityContainer.objectContainer.get(entityClass);
        if (entityDao == null) {
            throw new NotFoundException("not found " + entityClass.getClass() + " BaseDao instance！");
        }
        IDataObject dataObject = entityDao.getDataObject();
        // The given filter and order go straight into the select, with no data-permission
        // condition added.
        SelectStatement selectStatement = new SelectStatement(entityDao.getDataObject()).where(filter).select(dataObject.dataFields());
        if (orderField != null) {
            selectStatement.orderBy(orderField);
        }
        List<Map<String, Object>> listSource = entityDao.selectMaps(selectStatement.build(), null, null);

        // Enum and foreign-key fields are collected and resolved as in the request export.
        List<FieldDefine> fieldDefines = objectDefine.getFieldDefines();
        List<FieldDefine> enumDataSource = new ArrayList<>();
        Map<FieldDefine, List<Object>> foreginDataSourceMap = new HashMap<>();
        Object tempKey = null;
        Object tempValue = null;
        if (fieldDefines != null && fieldDefines.size() > 0) {
            for (FieldDefine field : fieldDefines) {
                if (StringUtils.isEmpty(field.getObjectId())) {
                    continue;
                }
                if (field.getObjectType() == 0) {
                    enumDataSource.add(field);
                } else {
                    foreginDataSourceMap.put(field, new ArrayList<Object>());
                }
            }
        }
        //灌数据源
        for (Map<String, Object> map : listSource) {
            for (Entry<FieldDefine, List<Object>> entry : foreginDataSourceMap.entrySet()) {
                tempValue = map.get(entry.getKey().getFieldName());
                if (tempValue == null) continue;
                if (!entry.getValue().contains(tempValue)) {
                    entry.getValue().add(tempValue);
                }
            }
        }
        Map<String, Map<String, Object>> foreignDataSourceMap = new HashMap<>();
        //枚举
        Map<String, Map<String, Object>> tempDataSourceMap = null;
        //外键
        Map<String, Object> tempDataMap = null;
        if (enumDataSource.size() > 0) {
            String[] enumIds = new String[enumDataSource.size()];
            for (int i = 0; i < enumDataSource.size(); i++) {
                enumIds[i] = enumDataSource.get(i).getObjectId();
            }
            List<DataSource> dataSourceList = WebService.getEnumDataDataSource(enumIds);
            tempDataSourceMap = UiHelper.convertDataSourceToMap(dataSourceList, enumDataSource, false);
            foreignDataSourceMap.putAll(tempDataSourceMap);
        }
        // One lookup per foreign-key field maps stored values to display text.
        if (foreginDataSourceMap.size() > 0) {
            for (Entry<FieldDefine, List<Object>> entry : foreginDataSourceMap.entrySet()) {
                tempDataMap = WebService.getForeignKeyDataSource(entry.getKey().getObjectId(), entry.getValue());
                foreignDataSourceMap.put(entry.getKey().getFieldName(), tempDataMap);
            }
        }
        dataColumns = UiHelper.getDataColumns(objectDefine.getObjectDao().getDataObject().getMetaObjectClass(), false);
        ExcelColumn tempExcelColumn = null;

        /**
         * 扩展列映射
         */
        Map<String, ExcelColumn> extendColumnMap = new HashMap<>();
        /**
         * 扩展列
         */
        if (extendColums != null) {
            for (ExtendColumn extendColumn : extendColums) {
                tempExcelColumn = new ExcelColumn();
                tempExcelColumn.setCellTemplate(extendColumn.getCellTemplate());
                tempExcelColumn.setDataType(extendColumn.getDataType());
                tempExcelColumn.setDecimal(extendColumn.isDecimal());
                tempExcelColumn.setFormat(extendColumn.getFormat());
                tempExcelColumn.setName(extendColumn.getName());
                tempExcelColumn.setText(extendColumn.getText());
                tempExcelColumn.setWidth(extendColumn.getWidth());
                extendColumnMap.put(extendColumn.getPreviousColumn(), tempExcelColumn);
                // Extend columns fill their values into the queried rows before subtotals are
                // computed.
                extendColumn.getFillData().fill(listSource, extendColumn);
            }
        }
        String preYmd = null;
        String preYm = null;
        String preY = null;
        List<Map<String, Object>> ymdList = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> ymList = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> yList = new ArrayList<Map<String, Object>>();
        Calendar tempCalendar = Calendar.getInstance();
        String tempTimeKey = null;
        int index = 0;
        int offset = 0;
        Map<String, Object> tempMap = null;
        Map<String, BigDecimal> summarmMap = null;
        String tempSumVal = null;
        boolean isEndSummmary = false;
        boolean isAppend = false;
        int sumCount = listSource.size();
        List<Map<String, Object>> tempDataSource = new ArrayList<>();
        for (Map<String, Object> map : listSource) {
            tempDataSource.add(map);
        }
        // Display-text swap and subtotal passes, as in the request export.
        for (Map<String, Object> map : tempDataSource) {
            //如果是枚举或外键类型
            for (Entry<String, Map<String, Object>> entry : foreignDataSourceMap.entrySet()) {
                tempKey = map.get(entry.getKey());
                if (tempKey == null) continue;
                tempValue = entry.getValue().get(tempKey.toString());
                if (tempValue != null) {
                    map.put(entry.getKey(), tempValue);
                }
            }
            if (summaryConfig != null) {
                if (map.get(summaryConfig.getTimeColumn()) == null) {
                    index++;
                    continue;
                }
                // As elsewhere, the time column must hold a Long of epoch milliseconds.
                tempCalendar.setTimeInMillis((Long) map.get(summaryConfig.getTimeColumn()));

                if (summaryConfig.getType() == 3) {
                    tempTimeKey = yearMonthDayDateFormat.get().format(tempCalendar.getTime());
                    if (preYmd != null && !preYmd.equals(tempTimeKey)) {
                        isEndSummmary = true;
                    } else {
                        ymdList.add(map);
                        isEndSummmary = false;
                    }
                    if ((index + 1) == sumCount) {
                        isEndSummmary = true;
                        isAppend = true;
                    }
                    while (isEndSummmary) {
                        summarmMap = new HashMap<>();
                        for (String sumColumn : summaryConfig.getSummaryColumns()) {
                            summarmMap.put(sumColumn, new BigDecimal("0.0"));
                        }
                        for (Map<String, Object> ymdmap : ymdList) {
                            for (String sumColumn : summaryConfig.getSummaryColumns()) {
                                if (ymdmap.get(sumColumn) != null) {
                                    tempSumVal = ymdmap.get(sumColumn).toString();
                                    summarmMap.put(sumColumn, summarmMap.get(sumColumn).add(new BigDecimal(tempSumVal)));
                                }
                            }
                        }
                        tempMap = new HashMap<String, Object>();
                        tempMap.put(summaryConfig.getNameColumn(), preYmd);
                        for (String sumColumn : summaryConfig.getSummaryColumns()) {
                            tempMap.put(sumColumn, summarmMap.get(sumColumn));
                        }
                        if (isAppend && ymdList.contains(map)) {
                            listSource.add(tempMap);
                        } else {
                            listSource.add(index + offset, tempMap);
                            offset += 1;
                        }
                        isEndSummmary = isAppend && !ymdList.contains(map);
                        ymdList = new ArrayList<>();
                        ymdList.add(map);
                        preYmd = tempTimeKey;
                    }
                    preYmd = tempTimeKey;
                    isEndSummmary = false;
                }
                if (summaryConfig.getType() == 2 || summaryConfig.getType() == 3) {
                    tempTimeKey = yearMonthDateFormat.get().format(tempCalendar.getTime());
                    if (preYm != null && !preYm.equals(tempTimeKey)) {
                        isEndSummmary = true;
                    } else {
                        ymList.add(map);
                        isEndSummmary = false;
                    }
                    if ((index + 1) == sumCount) {
                        isEndSummmary = true;
                        isAppend = true;
                    }
                    while (isEndSummmary) {
                        summarmMap = new HashMap<>();
                        for (String sumColumn : summaryConfig.getSummaryColumns()) {
                            summarmMap.put(sumColumn, new BigDecimal("0.0"));
                        }
                        for (Map<String, Object> ymmap : ymList) {
                            for (String sumColumn : summaryConfig.getSummaryColumns()) {
                                if (ymmap.get(sumColumn) != null) {
                                    tempSumVal = ymmap.get(sumColumn).toString();
                                    summarmMap.put(sumColumn, summarmMap.get(sumColumn).add(new BigDecimal(tempSumVal)));
                                }
                            }
                        }
                        tempMap = new HashMap<String, Object>();
                        tempMap.put(summaryConfig.getNameColumn(), preYm);
                        for (String sumColumn : summaryConfig.getSummaryColumns()) {
                            tempMap.put(sumColumn, summarmMap.get(sumColumn));
                        }
                        if (isAppend && ymList.contains(map)) {
                            listSource.add(tempMap);
                        } else {
                            listSource.add(index + offset, tempMap);
                            offset += 1;
                        }
                        isEndSummmary = isAppend && !ymList.contains(map);
                        ymList = new ArrayList<>();
                        ymList.add(map);
                        preYm = tempTimeKey;
                    }
                    preYm = tempTimeKey;
                    isEndSummmary = false;
                }
                tempTimeKey = yearDateFormat.get().format(tempCalendar.getTime());
                if (preY != null && !preY.equals(tempTimeKey)) {
                    isEndSummmary = true;
                } else {
                    yList.add(map);
                    isEndSummmary = false;
                }
                if ((index + 1) == sumCount) {
                    isEndSummmary = true;
                    isAppend = true;
                }
                while (isEndSummmary) {
                    summarmMap = new HashMap<>();
                    for (String sumColumn : summaryConfig.getSummaryColumns()) {
                        summarmMap.put(sumColumn, new BigDecimal("0.0"));
                    }
                    for (Map<String, Object> ymap : yList) {
                        for (String sumColumn : summaryConfig.getSummaryColumns()) {
                            if (ymap.get(sumColumn) != null) {
                                tempSumVal = ymap.get(sumColumn).toString();
                                summarmMap.put(sumColumn, summarmMap.get(sumColumn).add(new BigDecimal(tempSumVal)));
                            }
                        }
                    }
                    tempMap = new HashMap<String, Object>();
                    tempMap.put(summaryConfig.getNameColumn(), preY);
                    for (String sumColumn : summaryConfig.getSummaryColumns()) {
                        tempMap.put(sumColumn, summarmMap.get(sumColumn));
                    }
                    if (isAppend && yList.contains(map)) {
                        listSource.add(tempMap);
                    } else {
                        listSource.add(index + offset, tempMap);
                        offset += 1;
                    }
                    isEndSummmary = isAppend && !yList.contains(map);
                    yList = new ArrayList<>();
                    yList.add(map);
                    preY = tempTimeKey;
                }
                preY = tempTimeKey;
            }
            index++;
        }

        // The grand total sums only the queried rows.
        if (summaryConfig != null && summaryConfig.getIsAllSummary() == 1) {
            tempMap = new HashMap<String, Object>();
            tempMap.put(summaryConfig.getNameColumn(), "总计");
            summarmMap = new HashMap<>();
            for (String sumColumn : summaryConfig.getSummaryColumns()) {
                summarmMap.put(sumColumn, new BigDecimal("0.0"));
            }

            for (Map<String, Object> map : tempDataSource) {
                for (String sumColumn : summaryConfig.getSummaryColumns()) {
                    if (map.get(sumColumn) != null) {
                        tempSumVal = map.get(sumColumn).toString();
                        summarmMap.put(sumColumn, summarmMap.get(sumColumn).add(new BigDecimal(tempSumVal)));
                    }
                }
            }
            for (String sumColumn : summaryConfig.getSummaryColumns()) {
                tempMap.put(sumColumn, summarmMap.get(sumColumn));
            }

            listSource.add(tempMap);
        }
        ExcelInfo excel = new ExcelInfo();
        excel.setFileName(objectDefine.getObjectName());
        List<ExcelColumn> excelColumns = new ArrayList<ExcelColumn>();
        excel.setColumns(excelColumns);
        for (DataGridColumn dataGridColumn : dataColumns) {
            // Skips the primary key and any data key listed in withoutColumns; a null list skips
            // only the key.
            if (dataGridColumn.getDataKey().equals(objectDefine.getPrimaryKeyField().fieldName()) || (withoutColumns != null && withoutColumns.contains(dataGridColumn.getDataKey())))
                continue;
            tempExcelColumn = new ExcelColumn();
            tempExcelColumn.setText(dataGridColumn.getName());
            tempExcelColumn.setName(dataGridColumn.getDataKey());
            switch (dataGridColumn.getType()) {
                case 5://date time
                    tempExcelColumn.setDataType(Date.class);
                    break;
                case 3://long
                case 2://int
                    tempExcelColumn.setDataType(Number.class);
                    break;
                case 7://float
                    tempExcelColumn.setDataType(Number.class);
                    tempExcelColumn.setDecimal(true);
                    break;
                default:
                    tempExcelColumn.setDataType(String.class);
                    break;
            }
            if (dataGridColumn.getDataKey().endsWith("Time")) {
                tempExcelColumn.setDataType(Date.class);
            }
            excelColumns.add(tempExcelColumn);
            if (extendColumnMap.containsKey(dataGridColumn.getDataKey())) {
                excelColumns.add(extendColumnMap.get(dataGridColumn.getDataKey()));
            }
        }
        // FileOutputStream creates or truncates saveFile, and try-with-resources closes it even if
        // the export throws.
        try (FileOutputStream fos = new FileOutputStream(saveFile)) {
            exportMaps(excel, listSource, fos);
        }
    }

    /**
     * Like the file export above, but rows come from dataList instead of a query; the definition
     * still supplies the columns and lookups. A null or empty list gives a file with the header
     * row, plus a grand-total row of zeros if one is configured.
     */
    @SuppressWarnings({"rawtypes"})
    public static void export(String objectId, List<?> dataList, String saveFile, List<String> withoutColumns, ExcelSummaryConfig summaryConfig, ExtendColumn... extendColums) throws IOException {

        ObjectDefine objectDefine = ObjectDefines.getObjectDefine(objectId);
        List<DataGridColumn> dataColumns = null;

        Class<?> entityClass = objectDefine.getType();

        List<Map<String, Object>> listSource = new ArrayList<>();
        if (dataList != null && !dataList.isEmpty()) {
            // The first element decides the handling: if it is a Map every element is cast to a
            // map, otherwise every element goes through transBean2Map, so a list must not mix the
            // two kinds.
            if (dataList.get(0) instanceof Map) {
                for (Object dataItem : dataList) {
                    listSource.add((Map<String, Object>) dataItem);
                }
            } else {
                for (Object dataItem : dataList) {
                    listSource.add(transBean2Map(dataItem));
                }
            }
        }

        // Enum and foreign-key fields are classified exactly as in the query-based exports.
        List<FieldDefine> fieldDefines = objectDefine.getFieldDefines();
        List<FieldDefine> enumDataSource = new ArrayList<>();
        Map<FieldDefine, List<Object>> foreginDataSourceMap = new HashMap<>();
        Object tempKey = null;
        Object tempValue = null;
        if (fieldDefines != null && fieldDefines.size() > 0) {
            for (FieldDefine field : fieldDefines) {
                if (StringUtils.isEmpty(field.getObjectId())) {
                    continue;
                }
                if (field.getObjectType() == 0) {
                    enumDataSource.add(field);
                } else {
                    foreginDataSourceMap.put(field, new ArrayList<Object>());
                }
            }
        }
        //灌数据源
        for (Map<String, Object> map : listSource) {
            for (Entry<FieldDefine, List<Object>> entry : foreginDataSourceMap.entrySet()) {
                tempValue = map.get(entry.getKey().getFieldName());
                if (tempValue == null) continue;
                if (!entry.getValue().contains(tempValue)) {
                    entry.getValue().add(tempValue);
                }
            }
        }
        Map<String, Map<String, Object>> foreignDataSourceMap = new HashMap<>();
        //枚举
        Map<String, Map<String, Object>> tempDataSourceMap = null;
        //外键
        Map<String, Object> tempDataMap = null;
        if (enumDataSource.size() > 0) {
            String[] enumIds = new String[enumDataSource.size()];
            for (int i = 0; i < enumDataSource.size(); i++) {
                enumIds[i] = enumDataSource.get(i).getObjectId();
            }
            List<DataSource> dataSourceList = WebService.getEnumDataDataSource(enumIds);
            tempDataSourceMap = UiHelper.convertDataSourceToMap(dataSourceList, enumDataSource, false);
            foreignDataSourceMap.putAll(tempDataSourceMap);
        }
        // Resolves each foreign-key field's values to display text with one call per field.
        if (foreginDataSourceMap.size() > 0) {
            for (Entry<FieldDefine, List<Object>> entry : foreginDataSourceMap.entrySet()) {
                tempDataMap = WebService.getForeignKeyDataSource(entry.getKey().getObjectId(), entry.getValue());
                foreignDataSourceMap.put(entry.getKey().getFieldName(), tempDataMap);
            }
        }
        dataColumns = UiHelper.getDataColumns(objectDefine.getObjectDao().getDataObject().getMetaObjectClass(), false);
        ExcelColumn tempExcelColumn = null;

        /**
         * 扩展列映射
         */
        Map<String, ExcelColumn> extendColumnMap = new HashMap<String, ExcelColumn>();
        /**
         * 扩展列
         */
        if (extendColums != null) {
            for (ExtendColumn extendColumn : extendColums) {
                tempExcelColumn = new ExcelColumn();
                tempExcelColumn.setCellTemplate(extendColumn.getCellTemplate());
                tempExcelColumn.setDataType(extendColumn.getDataType());
                tempExcelColumn.setDecimal(extendColumn.isDecimal());
                tempExcelColumn.setFormat(extendColumn.getFormat());
                tempExcelColumn.setName(extendColumn.getName());
                tempExcelColumn.setText(extendColumn.getText());
                tempExcelColumn.setWidth(extendColumn.getWidth());
                extendColumnMap.put(extendColumn.getPreviousColumn(), tempExcelColumn);
                // Extend columns fill their values into the supplied rows.
                extendColumn.getFillData().fill(listSource, extendColumn);
            }
        }
        String preYmd = null;
        String preYm = null;
        String preY = null;
        List<Map<String, Object>> ymdList = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> ymList = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> yList = new ArrayList<Map<String, Object>>();
        Calendar tempCalendar = Calendar.getInstance();
        String tempTimeKey = null;
        int index = 0;
        int offset = 0;
        Map<String, Object> tempMap = null;
        Map<String, BigDecimal> summarmMap = null;
        String tempSumVal = null;
        boolean isEndSummmary = false;
        boolean isAppend = false;
        int sumCount = listSource.size();
        List<Map<String, Object>> tempDataSource = new ArrayList<>();
        for (Map<String, Object> map : listSource) {
            tempDataSource.add(map);
        }
        // Translation modifies the row maps in place, so map elements passed in by the caller are
        // changed as well.
        for (Map<String, Object> map : tempDataSource) {
            //如果是枚举或外键类型
            for (Entry<String, Map<String, Object>> entry : foreignDataSourceMap.entrySet()) {
                tempKey = map.get(entry.getKey());
                if (tempKey == null) continue;
                tempValue = entry.getValue().get(tempKey.toString());
                if (tempValue != null) {
                    map.put(entry.getKey(), tempValue);
                }
            }
            if (summaryConfig != null) {
                if (map.get(summaryConfig.getTimeColumn()) == null) {
                    index++;
                    continue;
                }
                // The time column must hold a Long of epoch milliseconds.
                tempCalendar.setTimeInMillis((Long) map.get(summaryConfig.getTimeColumn()));

                if (summaryConfig.getType() == 3) {
                    tempTimeKey = yearMonthDayDateFormat.get().format(tempCalendar.getTime());
                    if (preYmd != null && !preYmd.equals(tempTimeKey)) {
                        isEndSummmary = true;
                    } else {
                        ymdList.add(map);
                        isEndSummmary = false;
                    }
                    if ((index + 1) == sumCount) {
                        isEndSummmary = true;
                        isAppend = true;
                    }
                    while (isEndSummmary) {
                        summarmMap = new HashMap<>();
                        for (String sumColumn : summaryConfig.getSummaryColumns()) {
                            summarmMap.put(sumColumn, new BigDecimal("0.0"));
                        }
                        for (Map<String, Object> ymdmap : ymdList) {
                            for (String sumColumn : summaryConfig.getSummaryColumns()) {
                                if (ymdmap.get(sumColumn) != null) {
                                    tempSumVal = ymdmap.get(sumColumn).toString();
                                    summarmMap.put(sumColumn, summarmMap.get(sumColumn).add(new BigDecimal(tempSumVal)));
                                }
                            }
                        }
                        tempMap = new HashMap<String, Object>();
                        tempMap.put(summaryConfig.getNameColumn(), preYmd);
                        for (String sumColumn : summaryConfig.getSummaryColumns()) {
                            tempMap.put(sumColumn, summarmMap.get(sumColumn));
                        }
                        if (isAppend && ymdList.contains(map)) {
                            listSource.add(tempMap);
                        } else {
                            listSource.add(index + offset, tempMap);
                            offset += 1;
                        }
                        isEndSummmary = isAppend && !ymdList.contains(map);
                        ymdList = new ArrayList<>();
                        ymdList.add(map);
                        preYmd = tempTimeKey;
                    }
                    preYmd = tempTimeKey;
                    isEndSummmary = false;
                }
                if (summaryConfig.getType() == 2 || summaryConfig.getType() == 3) {
                    tempTimeKey = yearMonthDateFormat.get().format(tempCalendar.getTime());
                    if (preYm != null && !preYm.equals(tempTimeKey)) {
                        isEndSummmary = true;
                    } else {
                        ymList.add(map);
                        isEndSummmary = false;
                    }
                    if ((index + 1) == sumCount) {
                        isEndSummmary = true;
                        isAppend = true;
                    }
                    while (isEndSummmary) {
                        summarmMap = new HashMap<>();
                        for (String sumColumn : summaryConfig.getSummaryColumns()) {
                            summarmMap.put(sumColumn, new BigDecimal("0.0"));
                        }
                        for (Map<String, Object> ymmap : ymList) {
                            for (String sumColumn : summaryConfig.getSummaryColumns()) {
                                if (ymmap.get(sumColumn) != null) {
                                    tempSumVal = ymmap.get(sumColumn).toString();
                                    summarmMap.put(sumColumn, summarmMap.get(sumColumn).add(new BigDecimal(tempSumVal)));
                                }
                            }
                        }
                        tempMap = new HashMap<String, Object>();
                        tempMap.put(summaryConfig.getNameColumn(), preYm);
                        for (String sumColumn : summaryConfig.getSummaryColumns()) {
                            tempMap.put(sumColumn, summarmMap.get(sumColumn));
                        }
                        if (isAppend && ymList.contains(map)) {
                            listSource.add(tempMap);
                        } else {
                            listSource.add(index + offset, tempMap);
                            offset += 1;
                        }
                        isEndSummmary = isAppend && !ymList.contains(map);
                        ymList = new ArrayList<>();
                        ymList.add(map);
                        preYm = tempTimeKey;
                    }
                    preYm = tempTimeKey;
                    isEndSummmary = false;
                }
                tempTimeKey = yearDateFormat.get().format(tempCalendar.getTime());
                if (preY != null && !preY.equals(tempTimeKey)) {
                    isEndSummmary = true;
                } else {
                    yList.add(map);
                    isEndSummmary = false;
                }
                if ((index + 1) == sumCount) {
                    isEndSummmary = true;
                    isAppend = true;
                }
                while (isEndSummmary) {
                    summarmMap = new HashMap<>();
                    for (String sumColumn : summaryConfig.getSummaryColumns()) {
                        summarmMap.put(sumColumn, new BigDecimal("0.0"));
                    }
                    for (Map<String, Object> ymap : yList) {
                        for (String sumColumn : summaryConfig.getSummaryColumns()) {
                            if (ymap.get(sumColumn) != null) {
                                tempSumVal = ymap.get(sumColumn).toString();
                                summarmMap.put(sumColumn, summarmMap.get(sumColumn).add(new BigDecimal(tempSumVal)));
                            }
                        }
                    }
                    tempMap = new HashMap<String, Object>();
                    tempMap.put(summaryConfig.getNameColumn(), preY);
                    for (String sumColumn : summaryConfig.getSummaryColumns()) {
                        tempMap.put(sumColumn, summarmMap.get(sumColumn));
                    }
                    if (isAppend && yList.contains(map)) {
                        listSource.add(tempMap);
                    } else {
                        listSource.add(index + offset, tempMap);
                        offset += 1;
                    }
                    isEndSummmary = isAppend && !yList.contains(map);
                    yList = new ArrayList<>();
                    yList.add(map);
                    preY = tempTimeKey;
                }
                preY = tempTimeKey;
            }
            index++;
        }

        // The grand total covers only the supplied rows.
        if (summaryConfig != null && summaryConfig.getIsAllSummary() == 1) {
            tempMap = new HashMap<String, Object>();
            tempMap.put(summaryConfig.getNameColumn(), "总计");
            summarmMap = new HashMap<>();
            for (String sumColumn : summaryConfig.getSummaryColumns()) {
                summarmMap.put(sumColumn, new BigDecimal("0.0"));
            }

            for (Map<String, Object> map : tempDataSource) {
                for (String sumColumn : summaryConfig.getSummaryColumns()) {
                    if (map.get(sumColumn) != null) {
                        tempSumVal = map.get(sumColumn).toString();
                        summarmMap.put(sumColumn, summarmMap.get(sumColumn).add(new BigDecimal(tempSumVal)));
                    }
                }
            }
            for (String sumColumn : summaryConfig.getSummaryColumns()) {
                tempMap.put(sumColumn, summarmMap.get(sumColumn));
            }

            listSource.add(tempMap);
        }
        ExcelInfo excel = new ExcelInfo();
        excel.setFileName(objectDefine.getObjectName());
        List<ExcelColumn> excelColumns = new ArrayList<ExcelColumn>();
        excel.setColumns(excelColumns);
        // The primary key and withoutColumns are skipped, as in the file export.
        for (DataGridColumn dataGridColumn : dataColumns) {
            if (dataGridColumn.getDataKey().equals(objectDefine.getPrimaryKeyField().fieldName()) || (withoutColumns != null && withoutColumns.contains(dataGridColumn.getDataKey())))
                continue;
            tempExcelColumn = new ExcelColumn();
            tempExcelColumn.setText(dataGridColumn.getName());
            tempExcelColumn.setName(dataGridColumn.getDataKey());
            switch (dataGridColumn.getType()) {
                case 5://date time
                    tempExcelColumn.setDataType(Date.class);
                    break;
                case 3://long
                case 2://int
                    tempExcelColumn.setDataType(Number.class);
                    break;
                case 7://float
                    tempExcelColumn.setDataType(Number.class);
                    tempExcelColumn.setDecimal(true);
                    break;
                default:
                    tempExcelColumn.setDataType(String.class);
                    break;
            }
            if (dataGridColumn.getDataKey().endsWith("Time")) {
                tempExcelColumn.setDataType(Date.class);
            }
            excelColumns.add(tempExcelColumn);
            if (extendColumnMap.containsKey(dataGridColumn.getDataKey())) {
                excelColumns.add(extendColumnMap.get(dataGridColumn.getDataKey()));
            }
        }
        // The file is written with try-with-resources, so it is closed on success and on failure.
        try (FileOutputStream fos = new FileOutputStream(saveFile)) {
            exportMaps(excel, listSource, fos);
        }
    }

    /**
     * Reads the first sheet of an .xlsx stream into objects of the definition's type without
     * saving them. The header row is found by matching cell text to grid column display names,
     * every later row becomes a string map keyed by field name, and enum and foreign-key display
     * texts are mapped back to stored values before ObjectType builds each object. The input
     * stream is closed here in every case.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <T> List<T> readImportData(InputStream input, ObjectDefine objectDefine) throws IOException {

        Workbook wb = null;
        Iterator<Row> rows = null;
        Sheet sheet = null;
        Row row = null;
        Cell cell = null;
        String tempString = null;
        IDataField tempDataField = null;
        Map<Integer, IDataField> importColumnMap = new HashMap<>();

        List<FieldDefine> fieldDefines = objectDefine.getFieldDefines();
        List<FieldDefine> enumDataSource = new ArrayList<>();
        Map<FieldDefine, List<Object>> foreginDataSourceMap = new HashMap<>();
        Object tempKey = null;
        Object tempValue = null;
        Map<String, Map<String, Object>> foreignDataSourceMap = new HashMap<>();
        Map<String, Map<String, Object>> tempDataSourceMap = null;
        Map<String, Object> tempDataMap = null;

        // The definition's class must have a registered BaseDao, whose data-field map tells which
        // grid columns can be imported.
        BaseDao baseDao = EntityContainer.objectContainer.get(objectDefine.getType());
        Map<String, IDataField> dataFieldMap = baseDao.getDataObject().getDataFieldMap();
        List<DataGridColumn> dataColumns = UiHelper.getDataColumns(objectDefine.getType(), false);
        List<Map<String, String>> importDataSource = new ArrayList<>();
        Map<String, String> dataItemMap = null;
        Map<String, IDataField> textToNameMap = new HashMap<>();

        Date date = null;

        try {
            wb = new XSSFWorkbook(input);
            sheet = wb.getSheetAt(0);
            rows = sheet.rowIterator();
            if (fieldDefines != null && fieldDefines.size() > 0) {
                for (FieldDefine field : fieldDefines) {
                    if (StringUtils.isEmpty(field.getObjectId())) continue;
                    if (field.getObjectType() == 0) {
                        enumDataSource.add(field);
                    } else {
                        foreginDataSourceMap.put(field, new ArrayList<Object>());
                    }
                }
            }
            if (enumDataSource.size() > 0) {
                String[] enumIds = new String[enumDataSource.size()];
                for (int i = 0; i < enumDataSource.size(); i++) {
                    enumIds[i] = enumDataSource.get(i).getObjectId();
                }
                List<DataSource> dataSourceList = WebService.getEnumDataDataSource(enumIds);
                // The enum maps are built with the flag set to true here, where the exports pass
                // false.
                tempDataSourceMap = UiHelper.convertDataSourceToMap(dataSourceList, enumDataSource, true);
                foreignDataSourceMap.putAll(tempDataSourceMap);
            }
            // Maps header text to a data field for every grid column backed by a real field; if
            // two columns share a display name, the later one wins.
            for (DataGridColumn col : dataColumns) {
                if (dataFieldMap.containsKey(col.getDataKey())) textToNameMap.put(col.getName(), dataFieldMap.get(col.getDataKey()));
            }
            // Rows are scanned until one holds at least one string cell equal to a known column
            // name; that row is the header and rows above it are ignored. If no row matches, the
            // iterator runs out and the column check after the try throws.
            while (rows.hasNext()) {
                row = rows.next();
                for (Iterator<Cell> cells = row.cellIterator(); cells.hasNext(); ) {
                    cell = cells.next();
                    if (cell.getCellType() == Cell.CELL_TYPE_STRING) {
                        tempString = cell.getStringCellValue();
                        tempDataField = textToNameMap.get(tempString);
                        if (tempDataField != null) {
                            importColumnMap.put(cell.getColumnIndex(), tempDataField);
                        }
                    }
                }
                if (importColumnMap.size() > 0) break;
            }

            // Every row after the header becomes a map, blank rows included, which give an empty
            // map; cells in columns that are not mapped are ignored.
            while (rows.hasNext()) {
                row = rows.next();
                Iterator<Cell> cells = row.cellIterator();
                dataItemMap = new HashMap<>();
                importDataSource.add(dataItemMap);
                while (cells.hasNext()) {
                    cell = cells.next();
                    tempDataField = importColumnMap.get(cell.getColumnIndex());
                    if (tempDataField != null) {
                        if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
                            // For Long fields a date-formatted cell becomes epoch milliseconds in
                            // the JVM's default time zone, and other numbers are truncated, so
                            // 12.9 becomes "12".
                            if (tempDataField.type().getJavaType() == Long.class) {
                                if (!DateUtil.isCellDateFormatted(cell)) {
                                    tempString = Long.toString(Double.valueOf(cell.getNumericCellValue()).longValue());
                                } else {
                                    date = cell.getDateCellValue();
                                    if (date != null) {
                                        tempString = Long.toString(cell.getDateCellValue().getTime());
                                    } else {
                                        tempString = null;
                                    }
                                }
                            } else if (tempDataField.type().getJavaType() == Integer.class || tempDataField.type().getJavaType() == Short.class
                                    || tempDataField.type().getJavaType() == Byte.class) {
                                // Integer, Short and Byte fields truncate through an int cast, so
                                // 7.8 becomes "7".
                                tempString = (int) cell.getNumericCellValue() + "";
                            } else {
                                // Other field types keep Double.toString output, so a whole number
                                // 3 becomes "3.0".
                                tempString = Double.toString(cell.getNumericCellValue());
                            }
                        } else {
                            // Non-numeric cells are read as text; a cell type with no string value
                            // makes POI throw, which the catch below turns into the invalid-file
                            // error.
                            tempString = cell.getStringCellValue();
                        }

                        dataItemMap.put(tempDataField.fieldName(), tempString);
                    }
                }
            }
        } catch (Exception ex) {
            throw new WebException("无效的Excel文件！");
        } finally {
            // The caller's stream is closed here whether or not reading succeeded.
            input.close();
            if (wb != null) {
                wb.close();
            }
        }
        // No header row matched any known column name.
        if (importColumnMap.size() == 0) {
            throw new WebException("导入的Excel文件数据列不正确！");
        }
        // A header was found but no row followed it.
        if (importDataSource.size() == 0) {
            throw new WebException("导入的Excel文件行记录为0！");
        }

        // Collects the distinct display texts per foreign-key field so each field needs one
        // lookup.
        for (Map<String, String> map : importDataSource) {
            for (Entry<FieldDefine, List<Object>> entry : foreginDataSourceMap.entrySet()) {
                tempValue = map.get(entry.getKey().getFieldName());
                if (tempValue == null) continue;
                if (!entry.getValue().contains(tempValue)) {
                    entry.getValue().add(tempValue);
                }
            }
        }
        if (foreginDataSourceMap.size() > 0) {
            for (Entry<FieldDefine, List<Object>> entry : foreginDataSourceMap.entrySet()) {
                // Looks up records by their display text, giving a map from text to stored key.
                tempDataMap = WebService.getForeignKeyDataSourceByDisplayNames(entry.getKey().getObjectId(), entry.getValue());
                foreignDataSourceMap.put(entry.getKey().getFieldName(), tempDataMap);
            }
        }
        // Replaces each display text with its stored key by toString match; texts with no match
        // stay as typed.
        for (Map<String, String> dataMap : importDataSource) {
            for (Entry<String, Map<String, Object>> entry : foreignDataSourceMap.entrySet()) {
                tempKey = dataMap.get(entry.getKey());
                if (tempKey == null) continue;
                tempValue = entry.getValue().get(tempKey.toString());
                if (tempValue != null) {
                    dataMap.put(entry.getKey(), tempValue.toString());
                }
            }
        }
        List<T> importObjectList = new ArrayList<>();
        Object tempObj = null;
        // The type is registered with ObjectTypes on first use, and NotFoundException is thrown if
        // it still cannot be found.
        ObjectType objectType = ObjectTypes.getObjectType(objectDefine.getType());
        if (objectType == null) {
            ObjectTypes.add(objectDefine.getType());
            objectType = ObjectTypes.getObjectType(objectDefine.getType());
        }
        if (objectType == null) {
            throw new NotFoundException("not found class " + objectDefine.getType() + " ObjectType instance！");
        }

        for (Map<String, String> dataMap : importDataSource) {
            // Builds each object from its string map, with ObjectType doing the conversion from
            // text to field types.
            tempObj = objectType.value(dataMap, null);
            importObjectList.add((T) tempObj);
        }
        return importObjectList;
    }

    /**
     * Reads the first uploaded file as readImportData does, then fills the user-id field, assigns
     * generated primary keys when the key is not auto-increment, passes the objects to the import
     * hook, and batch inserts them. Returns the length of the array that batchInsert returns.
     */
    @SuppressWarnings({"rawtypes", "unused", "unchecked"})
    public static int importData(IRequest request, IResponse response, IDataImportExport dataImportExport) throws IOException {
        // Only the first uploaded file is read; the request must carry at least one.
        InputStream input = request.getFiles().get(0).getInputStream();
        Workbook wb = null;
        Iterator<Row> rows = null;
        Sheet sheet = null;
        Row row = null;
        Cell cell = null;
        String tempString = null;
        IDataField tempDataField = null;
        Map<Integer, IDataField> importColumnMap = new HashMap<>();

        ObjectDefine objectDefine = WebService.getObjectDefine(request);

        List<FieldDefine> fieldDefines = objectDefine.getFieldDefines();
        List<FieldDefine> enumDataSource = new ArrayList<>();
        Map<FieldDefine, List<Object>> foreginDataSourceMap = new HashMap<>();
        Object tempKey = null;
        Object tempValue = null;
        Map<String, Map<String, Object>> foreignDataSourceMap = new HashMap<>();
        Map<String, Map<String, Object>> tempDataSourceMap = null;
        Map<String, Object> tempDataMap = null;

        BaseDao baseDao = EntityContainer.objectContainer.get(objectDefine.getType());
        Map<String, IDataField> dataFieldMap = baseDao.getDataObject().getDataFieldMap();
        List<DataGridColumn> dataColumns = UiHelper.getDataColumns(objectDefine.getType(), false);
        List<Map<String, String>> importDataSource = new ArrayList<>();
        Map<String, String> dataItemMap = null;
        Map<String, IDataField> textToNameMap = new HashMap<>();

        Date date = null;

        // Header detection and cell conversion match readImportData: the header is the first row
        // naming a known column, and later rows become string maps.
        try {
            wb = new XSSFWorkbook(input);
            sheet = wb.getSheetAt(0);
            rows = sheet.rowIterator();
            if (fieldDefines != null && fieldDefines.size() > 0) {
                for (FieldDefine field : fieldDefines) {
                    if (StringUtils.isEmpty(field.getObjectId())) continue;
                    if (field.getObjectType() == 0) {
                        enumDataSource.add(field);
                    } else {
                        foreginDataSourceMap.put(field, new ArrayList<Object>());
                    }
                }
            }
            if (enumDataSource.size() > 0) {
                String[] enumIds = new String[enumDataSource.size()];
                for (int i = 0; i < enumDataSource.size(); i++) {
                    enumIds[i] = enumDataSource.get(i).getObjectId();
                }
                List<DataSource> dataSourceList = WebService.getEnumDataDataSource(enumIds);
                tempDataSourceMap = UiHelper.convertDataSourceToMap(dataSourceList, enumDataSource, true);
                foreignDataSourceMap.putAll(tempDataSourceMap);
            }
            for (DataGridColumn col : dataColumns) {
                if (dataFieldMap.containsKey(col.getDataKey())) textToNameMap.put(col.getName(), dataFieldMap.get(col.getDataKey()));
            }
            while (rows.hasNext()) {
                row = rows.next();
                for (Iterator<Cell> cells = row.cellIterator(); cells.hasNext(); ) {
                    cell = cells.next();
                    if (cell.getCellType() == Cell.CELL_TYPE_STRING) {
                        tempString = cell.getStringCellValue();
                        tempDataField = textToNameMap.get(tempString);
                        if (tempDataField != null) {
                            importColumnMap.put(cell.getColumnIndex(), tempDataField);
                        }
                    }
                }
                if (importColumnMap.size() > 0) break;
            }

            while (rows.hasNext()) {
                row = rows.next();
                Iterator<Cell> cells = row.cellIterator();
                dataItemMap = new HashMap<>();
                importDataSource.add(dataItemMap);
                while (cells.hasNext()) {
                    cell = cells.next();
                    tempDataField = importColumnMap.get(cell.getColumnIndex());
                    if (tempDataField != null) {
                        // Long, small-integer and other numeric fields are turned into text by the
                        // same rules as readImportData.
                        if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
                            if (tempDataField.type().getJavaType() == Long.class) {
                                if (!DateUtil.isCellDateFormatted(cell)) {
                                    tempString = Long.toString(Double.valueOf(cell.getNumericCellValue()).longValue());
                                } else {
                                    date = cell.getDateCellValue();
                                    if (date != null) {
                                        tempString = Long.toString(cell.getDateCellValue().getTime());
                                    } else {
                                        tempString = null;
                                    }
                                }
                            } else if (tempDataField.type().getJavaType() == Integer.class || tempDataField.type().getJavaType() == Short.class
                                    || tempDataField.type().getJavaType() == Byte.class) {
                                tempString = (int) cell.getNumericCellValue() + "";
                            } else {
                                tempString = Double.toString(cell.getNumericCellValue());
                            }
                        } else {
                            tempString = cell.getStringCellValue();
                        }

                        dataItemMap.put(tempDataField.fieldName(), tempString);
                    }
                }
            }
        } catch (Exception ex) {
            throw new WebException("无效的Excel文件！");
        } finally {
            input.close();
            if (wb != null) {
                wb.close();
            }
        }
        if (importColumnMap.size() == 0) {
            throw new WebException("导入的Excel文件数据列不正确！");
        }
        if (importDataSource.size() == 0) {
            throw new WebException("导入的Excel文件行记录为0！");
        }

        // Display texts are collected per foreign-key field, then mapped to stored keys below.
        for (Map<String, String> map : importDataSource) {
            for (Entry<FieldDefine, List<Object>> entry : foreginDataSourceMap.entrySet()) {
                tempValue = map.get(entry.getKey().getFieldName());
                if (tempValue == null) continue;
                if (!entry.getValue().contains(tempValue)) {
                    entry.getValue().add(tempValue);
                }
            }
        }
        if (foreginDataSourceMap.size() > 0) {
            for (Entry<FieldDefine, List<Object>> entry : foreginDataSourceMap.entrySet()) {
                tempDataMap = WebService.getForeignKeyDataSourceByDisplayNames(entry.getKey().getObjectId(), entry.getValue());
                foreignDataSourceMap.put(entry.getKey().getFieldName(), tempDataMap);
            }
        }
        // Unmatched display texts are kept as typed.
        for (Map<String, String> dataMap : importDataSource) {
            for (Entry<String, Map<String, Object>> entry : foreignDataSourceMap.entrySet()) {
                tempKey = dataMap.get(entry.getKey());
                if (tempKey == null) continue;
                tempValue = entry.getValue().get(tempKey.toString());
                if (tempValue != null) {
                    dataMap.put(entry.getKey(), tempValue.toString());
                }
            }
        }
        List<Object> importObjectList = new ArrayList<>();
        Object tempObj = null;
        ObjectType objectType = ObjectTypes.getObjectType(objectDefine.getType());
        if (objectType == null) {
            ObjectTypes.add(objectDefine.getType());
            objectType = ObjectTypes.getObjectType(objectDefine.getType());
        }
        if (objectType == null) {
            throw new NotFoundException("not found class " + objectDefine.getType() + " ObjectType instance！");
        }

        for (Map<String, String> dataMap : importDataSource) {
            //填充userId
            if (objectDefine.getUserIdField() != null) {
                // The user-id macro writes its value into the string map before the object is
                // built, so the inserted record carries it.
                objectDefine.getUserIdFieldMacro().fill(request, objectDefine, dataMap, 3);
            }
            tempObj = objectType.value(dataMap, null);
            importObjectList.add(tempObj);
            // Keys that are not auto-increment are assigned before insert from the definition's
            // key generator.
            if (!baseDao.getDataObject().primaryField().isAutoIncrement()) {
                baseDao.getDataObject().setPrimaryKeyValue(tempObj, objectDefine.getPrimaryKeyGenerator().newPrimaryKey(objectDefine));
            }
        }
        // The hook runs before the insert, so it can inspect or change the objects that are saved.
        dataImportExport.importData(request, importObjectList);
        int rowcounts[] = baseDao.batchInsert(importObjectList);
        return rowcounts.length;
    }

    /**
     * Imports rows that form a tree linked by display name, where each row's parent field holds
     * its parent's display name. Rows whose parent already exists are inserted first; new rows are
     * then taken level by level from the roots down, and each level's parent names are replaced by
     * the ids of the level above. All inserts run in one transaction, which is rolled back and
     * rethrown on any failure.
     */
    @SuppressWarnings({"rawtypes", "unused", "unchecked"})
    public static int importTreeData(IRequest request, IResponse response, IDataImportExport dataImportExport) throws Exception {
        InputStream input = request.getFiles().get(0).getInputStream();
        Workbook wb = null;
        Iterator<Row> rows = null;
        Sheet sheet = null;
        Row row = null;
        Cell cell = null;
        String tempString = null;
        IDataField tempDataField = null;
        Map<Integer, IDataField> importColumnMap = new HashMap<>();

        ObjectDefine objectDefine = WebService.getObjectDefine(request);

        List<FieldDefine> fieldDefines = objectDefine.getFieldDefines();
        List<FieldDefine> enumDataSource = new ArrayList<>();
        Map<FieldDefine, List<Object>> foreginDataSourceMap = new HashMap<>();
        Object tempKey = null;
        Object tempValue = null;
        Map<String, Map<String, Object>> foreignDataSourceMap = new HashMap<>();
        Map<String, Map<String, Object>> tempDataSourceMap = null;
        Map<String, Object> tempDataMap = null;

        BaseDao baseDao = EntityContainer.objectContainer.get(objectDefine.getType());
        Map<String, IDataField> dataFieldMap = baseDao.getDataObject().getDataFieldMap();
        List<DataGridColumn> dataColumns = UiHelper.getDataColumns(objectDefine.getType(), false);
        List<Map<String, String>> importDataSource = new ArrayList<>();
        Map<String, String> dataItemMap = null;
        Map<String, IDataField> textToNameMap = new HashMap<>();

        // Level-building state: levelToDataMap holds the rows taken at each level,
        // parentNodeNameList the display names of the previous level, canImportlist the rows whose
        // parent already exists, and the two name-to-id maps hold the ids of the current and
        // previous levels.
        List<String> nameEqualParentNameList = new ArrayList<>();
        Map<Integer, List<Map<String, String>>> levelToDataMap = new HashMap<>();
        List<Map<String, String>> tempMapList = null;
        List<Map<String, String>> canImportlist = new ArrayList<>();
        List<String> parentNodeNameList = new ArrayList<>();
        Map<String, String> parentNameToParentId = new HashMap<>();
        Map<String, String> parentNameToParentId2 = new HashMap<>();

        Date date = null;

        int level = 1;
        Object objectId = null;
        int index = 0;
        List<Integer> delIndexs = null;
        String parentName = null;
        String displayName = null;
        try {
            wb = new XSSFWorkbook(input);
            sheet = wb.getSheetAt(0);
            rows = sheet.rowIterator();
            if (fieldDefines != null && fieldDefines.size() > 0) {
                for (FieldDefine field : fieldDefines) {
                    if (StringUtils.isEmpty(field.getObjectId())) {
                        continue;
                    }
                    if (field.getObjectType() == 0) {
                        enumDataSource.add(field);
                    } else {
                        foreginDataSourceMap.put(field, new ArrayList<Object>());
                    }
                }
            }
            if (enumDataSource.size() > 0) {
                String[] enumIds = new String[enumDataSource.size()];
                for (int i = 0; i < enumDataSource.size(); i++) {
                    enumIds[i] = enumDataSource.get(i).getObjectId();
                }
                List<DataSource> dataSourceList = WebService.getEnumDataDataSource(enumIds);
                tempDataSourceMap = UiHelper.convertDataSourceToMap(dataSourceList, enumDataSource, true);
                foreignDataSourceMap.putAll(tempDataSourceMap);
            }
            for (DataGridColumn col : dataColumns) {
                if (dataFieldMap.containsKey(col.getDataKey())) textToNameMap.put(col.getName(), dataFieldMap.get(col.getDataKey()));
            }
            while (rows.hasNext()) {
                row = rows.next();
                for (Iterator<Cell> cells = row.cellIterator(); cells.hasNext(); ) {
                    cell = cells.next();
                    if (cell.getCellType() == Cell.CELL_TYPE_STRING) {
                        tempString = cell.getStringCellValue();
                        tempDataField = textToNameMap.get(tempString);
                        if (tempDataField != null) {
                            importColumnMap.put(cell.getColumnIndex(), tempDataField);
                        }
                    }
                }
                if (importColumnMap.size() > 0) break;
            }

            // Data rows are read exactly as in the flat import.
            while (rows.hasNext()) {
                row = rows.next();
                Iterator<Cell> cells = row.cellIterator();
                dataItemMap = new HashMap<>();
                importDataSource.add(dataItemMap);
                while (cells.hasNext()) {
                    cell = cells.next();
                    tempDataField = importColumnMap.get(cell.getColumnIndex());
                    if (tempDataField != null) {
                        if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
                            if (tempDataField.type().getJavaType() == Long.class) {
                                if (!DateUtil.isCellDateFormatted(cell)) {
                                    tempString = Long.toString(Double.valueOf(cell.getNumericCellValue()).longValue());
                                } else {
                                    date = cell.getDateCellValue();
                                    if (date != null) {
                                        tempString = Long.toString(cell.getDateCellValue().getTime());
                                    } else {
                                        tempString = null;
                                    }
                                }
                            } else if (tempDataField.type().getJavaType() == Integer.class || tempDataField.type().getJavaType() == Short.class
                                    || tempDataField.type().getJavaType() == Byte.class) {
                                tempString = (int) cell.getNumericCellValue() + "";
                            } else {
                                tempString = Double.toString(cell.getNumericCellValue());
                            }
                        } else {
                            tempString = cell.getStringCellValue();
                        }

                        dataItemMap.put(tempDataField.fieldName(), tempString);
                    }
                }
            }
        } catch (Exception ex) {
            throw new WebException("无效的Excel文件！");
        } finally {
            input.close();
            if (wb != null) {
                wb.close();
            }
        }
        if (importColumnMap.size() == 0) {
            throw new WebException("导入的Excel文件数据列不正确！");
        }
        if (importDataSource.size() == 0) {
            throw new WebException("导入的Excel文件行记录为0！");
        }

        // Collects display texts per foreign-key field; the parent field takes part here when it
        // is defined as a foreign key.
        for (Map<String, String> map : importDataSource) {
            for (Entry<FieldDefine, List<Object>> entry : foreginDataSourceMap.entrySet()) {
                tempValue = map.get(entry.getKey().getFieldName());
                if (tempValue == null) continue;
                if (!entry.getValue().contains(tempValue)) {
                    entry.getValue().add(tempValue);
                }
            }
        }
        if (foreginDataSourceMap.size() > 0) {
            for (Entry<FieldDefine, List<Object>> entry : foreginDataSourceMap.entrySet()) {
                tempDataMap = WebService.getForeignKeyDataSourceByDisplayNames(entry.getKey().getObjectId(), entry.getValue());
                foreignDataSourceMap.put(entry.getKey().getFieldName(), tempDataMap);
            }
        }
        // Replaces display texts with stored keys; the marker written next records which fields
        // were resolved to an existing record.
        for (Map<String, String> dataMap : importDataSource) {
            for (Entry<String, Map<String, Object>> entry : foreignDataSourceMap.entrySet()) {
                tempKey = dataMap.get(entry.getKey());
                if (tempKey == null) continue;
                tempValue = entry.getValue().get(tempKey.toString());
                if (tempValue != null) {
                    dataMap.put(entry.getKey(), tempValue.toString());
                    //标记该字段已匹配到对应数据
                    dataMap.put("_" + entry.getKey(), "");
                }
            }
        }
        List<Object> importObjectList = new ArrayList<>();
        Object tempObj = null;
        ObjectType objectType = ObjectTypes.getObjectType(objectDefine.getType());
        if (objectType == null) {
            ObjectTypes.add(objectDefine.getType());
            objectType = ObjectTypes.getObjectType(objectDefine.getType());
        }
        if (objectType == null) {
            throw new NotFoundException("not found class " + objectDefine.getType() + " ObjectType instance！");
        }

        // Each pass takes the rows of one level out of importDataSource; the loop ends when no
        // rows are left or when a level takes none.
        while (importDataSource.size() > 0) {
            index = 0;
            delIndexs = new ArrayList<>();
            tempMapList = new ArrayList<>();
            nameEqualParentNameList = new ArrayList<>();
            // For levels below the roots, rows whose parent name is a name from the previous level
            // are taken. If a row's name equals that parent name, it is taken now and its siblings
            // under that name wait: with previous level [X] and rows {X under X} and {Y under X},
            // the first is taken now and Y is taken next pass, under the deeper X.
            if (level > 1) {
                for (Map<String, String> dataMap : importDataSource) {
                    parentName = dataMap.get(objectDefine.getParentKeyField().fieldName());
                    displayName = dataMap.get(objectDefine.getDisplayField().fieldName());
                    if (parentNodeNameList.contains(parentName) && displayName.equals(parentName)) {
                        nameEqualParentNameList.add(displayName);
                    }
                }

                for (Map<String, String> dataMap : importDataSource) {
                    parentName = dataMap.get(objectDefine.getParentKeyField().fieldName());
                    displayName = dataMap.get(objectDefine.getDisplayField().fieldName());
                    if (parentNodeNameList.contains(parentName)) {
                        if (displayName.equals(parentName)) {
                            tempMapList.add(dataMap);
                            delIndexs.add(index);
                        } else if (!nameEqualParentNameList.contains(parentName)) {
                            tempMapList.add(dataMap);
                            delIndexs.add(index);
                        }
                    }
                    index++;
                }
            } else {
                // At level 1, rows whose parent already exists go to canImportlist and stay out of
                // delIndexs; rows with a blank parent become roots.
                for (Map<String, String> dataMap : importDataSource) {
                    parentName = dataMap.get(objectDefine.getParentKeyField().fieldName());
                    displayName = dataMap.get(objectDefine.getDisplayField().fieldName());
                    if (!dataMap.containsKey("_" + objectDefine.getParentKeyField().fieldName())) {
                        //无父节点的作为第一层
                        if ((parentName == null || parentName.trim().length() == 0) && (!displayName.equals(parentName))) {
                            tempMapList.add(dataMap);
                            delIndexs.add(index);
                        }
                    } else {
                        canImportlist.add(dataMap);
                    }
                    index++;
                }
            }
            // Indexes are removed from the highest down so each removal leaves the lower indexes
            // still pointing at the right rows.
            Collections.reverse(delIndexs);
            for (Integer delIndex : delIndexs) {
                importDataSource.remove(delIndex.intValue());
            }
            // A level that takes no rows stops the loop; rows still in importDataSource are not
            // imported.
            if (tempMapList.size() == 0) break;
            // This level's display names become the parent names searched on the next pass.
            parentNodeNameList = new ArrayList<>();
            for (Map<String, String> dm : tempMapList) {
                parentNodeNameList.add(dm.get(objectDefine.getDisplayField().fieldName()));
            }
            levelToDataMap.put(level, tempMapList);
            level++;
        }
        int rowcount = 0;
        // One transaction covers every batch, so a failed level rolls back rows already inserted
        // at earlier levels.
        TransactionManager.beginTransaction();
        try {
            int rowcounts[] = null;
            //已存在父节点，直接先导入
            if (canImportlist.size() > 0) {
                for (Map<String, String> dataMap : canImportlist) {
                    //填充userId
                    if (objectDefine.getUserIdField() != null) {
                        objectDefine.getUserIdFieldMacro().fill(request, objectDefine, dataMap, 3);
                    }
                    tempObj = objectType.value(dataMap, null);
                    importObjectList.add(tempObj);
                    if (!baseDao.getDataObject().primaryField().isAutoIncrement()) {
                        baseDao.getDataObject().setPrimaryKeyValue(tempObj, objectDefine.getPrimaryKeyGenerator().newPrimaryKey(objectDefine));
                    }
                }
                dataImportExport.importData(request, importObjectList);
                rowcounts = baseDao.batchInsert(importObjectList);
                rowcount += rowcounts.length;
            }
            // Levels are inserted top-down so each level's parent ids are known before its
            // children are built.
            for (int l = 1; l < level; l++) {
                tempMapList = levelToDataMap.get(l);
                if (tempMapList != null) {
                    importObjectList = new ArrayList<>();
                    for (Map<String, String> dataMap : tempMapList) {
                        tempString = dataMap.get(objectDefine.getParentKeyField().fieldName());
                        // A non-blank parent name found in the previous level's map is replaced by
                        // that parent's id; roots keep their blank parent field.
                        if (tempString != null && tempString.trim().length() > 0 && parentNameToParentId2.containsKey(tempString)) {
                            dataMap.put(objectDefine.getParentKeyField().fieldName(), parentNameToParentId2.get(tempString));
                        }
                        // Prints the failing row's name and parent name, then rethrows so the
                        // transaction is rolled back.
                        try {
                            tempObj = objectType.value(dataMap, null);
                        } catch (Exception ex) {
                            System.out.println("name:" + dataMap.get(objectDefine.getDisplayField().fieldName()) + ",parentName:" + dataMap.get(objectDefine.getParentKeyField().fieldName()));
                            throw ex;
                        }
                        importObjectList.add(tempObj);
                        // Keys that are not auto-increment are generated before insert and
                        // recorded by display name for the next level; a repeated name on one
                        // level maps to the later row's id.
                        if (!baseDao.getDataObject().primaryField().isAutoIncrement()) {
                            objectId = objectDefine.getPrimaryKeyGenerator().newPrimaryKey(objectDefine);
                            baseDao.getDataObject().setPrimaryKeyValue(tempObj, objectId);
                            dataMap.put(objectDefine.getPrimaryKeyField().fieldName(), objectId.toString());
                            parentNameToParentId.put(dataMap.get(objectDefine.getDisplayField().fieldName()), objectId.toString());
                        }
                    }
                    dataImportExport.importData(request, importObjectList);
                    rowcounts = baseDao.batchInsert(importObjectList);
                    rowcount += rowcounts.length;
                    // For auto-increment keys the id is read from each object after batchInsert;
                    // tempMapList and importObjectList were filled in the same order, so index i
                    // pairs a row with its object.
                    if (baseDao.getDataObject().primaryField().isAutoIncrement()) {
                        for (int i = 0; i < tempMapList.size(); i++) {
                            parentNameToParentId.put(tempMapList.get(i).get(objectDefine.getDisplayField().fieldName()), baseDao.getDataObject().getPrimaryKeyValue(importObjectList.get(i)).toString());
                        }
                    }
                    // The ids of this level become the lookup for the next level, and a fresh map
                    // collects the next level's ids.
                    parentNameToParentId2 = parentNameToParentId;
                    parentNameToParentId = new HashMap<>();
                }
            }
            // Commits once after every level has been inserted, then returns the total of the
            // batch lengths.
            TransactionManager.commit();
            return rowcount;
        } catch (Exception ex) {
            ex.printStackTrace();
            TransactionManager.rollback();
            throw ex;
        }
    }

    /**
     * Reads the first sheet of an .xlsx file into maps keyed by header text: the first row
     * supplies the headers from its string cells, and each later row gives one map. Returns null
     * when the file does not exist, and turns any reading failure into the invalid-file
     * WebException.
     */
    public static List<Map<String, String>> readDataList(String filePath) throws IOException {
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        InputStream input = new FileInputStream(file);
        Workbook wb = null;
        Iterator<Row> rows = null;
        Sheet sheet = null;
        Row row = null;
        Cell cell = null;
        String tempString = null;

        List<Map<String, String>> dataSource = new ArrayList<>();
        Map<String, String> dataItemMap = null;
        Map<Integer, String> headerMap = new HashMap<>();
        String headerName = null;
        try {
            wb = new XSSFWorkbook(input);
            sheet = wb.getSheetAt(0);
            rows = sheet.rowIterator();
            // Only string cells in the first row name a column; cells under other header cells are
            // skipped.
            if (rows.hasNext()) {
                row = rows.next();
                for (Iterator<Cell> cells = row.cellIterator(); cells.hasNext(); ) {
                    cell = cells.next();
                    if (cell.getCellType() == Cell.CELL_TYPE_STRING) {
                        tempString = cell.getStringCellValue();
                        headerMap.put(cell.getColumnIndex(), tempString);
                    }
                }
            }

            // Every later row gives a map, blank rows included, which give an empty map.
            while (rows.hasNext()) {
                row = rows.next();
                Iterator<Cell> cells = row.cellIterator();
                dataItemMap = new HashMap<>();
                dataSource.add(dataItemMap);
                while (cells.hasNext()) {
                    cell = cells.next();
                    headerName = headerMap.get(cell.getColumnIndex());
                    if (headerName != null) {
                        // Numbers become Double.toString text, so 5 reads as "5.0"; booleans
                        // become "true" or "false"; other cells are read as text.
                        if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
                            tempString = Double.toString(cell.getNumericCellValue());
                        } else if(cell.getCellType() == Cell.CELL_TYPE_BOOLEAN) {
                            tempString = Boolean.toString(cell.getBooleanCellValue());
                        }else {
                            tempString = cell.getStringCellValue();
                        }
                        dataItemMap.put(headerName, tempString);
                    }
                }
            }
            return dataSource;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new WebException("无效的Excel文件！");
        } finally {
            // The file stream and workbook are closed in finally, after the return value has been
            // computed.
            input.close();
            if (wb != null) {
                wb.close();
            }
        }
    }

    /**
     * Copies rows startRow..endRow of one sheet to a block starting at row position, taking row
     * height, cell styles and cell types, and taking values and formulas only when isCopyValue is
     * set. A start or end of -1 means no template row and does nothing.
     */
    static void copyRows(Workbook wb, String soureSheetName, String targetSheetName, int startRow, int endRow, int position, boolean isCopyValue) {

        Row sourceRow = null;
        Row targetRow = null;
        Cell sourceCell = null;
        Cell targetCell = null;
        Sheet sourceSheet = null;
        Sheet targetSheet = null;

        if (startRow == -1 || endRow == -1) {
            return;
        }
        sourceSheet = wb.getSheet(soureSheetName);
        targetSheet = wb.getSheet(targetSheetName);
        /**
         * public CellRangeAddress(int firstRow, int lastRow, int firstCol, int
         * lastCol) firstRow and firstCol can be relative or absolute; lastRow
         * and lastCol are always absolute.
         */
        List<CellRangeAddress> cellRangeAddressList = new ArrayList<CellRangeAddress>();
        for (CellRangeAddress cellRangeAddress : cellRangeAddressList) {
            if (cellRangeAddress.getFirstRow() >= startRow && cellRangeAddress.getLastRow() <= endRow) {
                int targetRowFrom = cellRangeAddress.getFirstRow() - startRow + position;
                int targetRowTo = cellRangeAddress.getLastRow() - startRow + position;
                cellRangeAddress.setFirstRow(targetRowFrom);
                cellRangeAddress.setLastRow(targetRowTo);
                targetSheet.addMergedRegion(cellRangeAddress);
            }
        }
        // When the copy targets the top of the sheet, the first 100 columns are unhidden and given
        // the source sheet's widths.
        if (position == 0) {
            for (int j = 0; j < 100; j++) {
                targetSheet.setColumnHidden(j, false);
                targetSheet.setColumnWidth(j, sourceSheet.getColumnWidth(j));
            }
        }
        for (int i = startRow; i <= endRow; i++) {
            sourceRow = sourceSheet.getRow(i);
            if (sourceRow == null) {
                continue;
            }
            // The target index keeps each row's offset inside the block: copying template row t to
            // position t+2 creates row t+2 in the target sheet.
            targetRow = targetSheet.createRow(i - startRow + position);
            targetRow.setHeight(sourceRow.getHeight());
            // getLastCellNum is one past the last cell, so the loop stops at the last real cell;
            // missing cells are skipped.
            for (int j = sourceRow.getFirstCellNum(); j < sourceRow.getLastCellNum(); j++) {
                sourceCell = sourceRow.getCell(j);
                if (sourceCell == null) {
                    continue;
                }
                targetCell = targetRow.createCell(j);
                targetCell.setCellStyle(sourceCell.getCellStyle());
                int cType = sourceCell.getCellType();
                // The cell type is copied even without the value, so a template number cell stays
                // numeric in every copy.
                targetCell.setCellType(cType);
                if (isCopyValue) {
                    switch (cType) {
                        case XSSFCell.CELL_TYPE_BOOLEAN:
                            targetCell.setCellValue(sourceCell.getBooleanCellValue());
                            break;
                        case XSSFCell.CELL_TYPE_NUMERIC:
                            targetCell.setCellValue(sourceCell.getNumericCellValue());
                            break;
                        case XSSFCell.CELL_TYPE_STRING:
                            targetCell.setCellValue(sourceCell.getRichStringCellValue());
                            break;
                        case XSSFCell.CELL_TYPE_ERROR:
                            targetCell.setCellErrorValue(sourceCell.getErrorCellValue());
                            break;
                        case XSSFCell.CELL_TYPE_FORMULA:
                            // Formulas pass through parseFormula before they are set on the target
                            // cell.
                            targetCell.setCellFormula(parseFormula(sourceCell.getCellFormula()));
                            break;
                        default:
                            break;
                    }

                }
            }
        }
        return;
    }

    /**
     * Scans the first sheet for the first row holding ${...} placeholders and builds one
     * ExcelColumn per placeholder. ${name} binds a map key, ${name#Type} adds a type from the
     * types table, and ${name#[k:v,k:v]} adds a convert map and makes the column a String column.
     * A cell holding more than one placeholder also gets a cell template for String.format.
     */
    static ExcelInfo readExcelInfo(Workbook wb) {
        ExcelInfo excel = new ExcelInfo();
        List<ExcelColumn> columns = new ArrayList<ExcelColumn>();
        excel.setColumns(columns);
        Sheet sheet = wb.getSheetAt(0);
        Iterator<Row> rows = sheet.rowIterator();

        // Matches each ${...} lazily, so ${a}-${b} gives the two expressions a and b.
        Pattern pattern = Pattern.compile("\\$\\{(.+?)\\}");
        // Reads key:value pairs out of the bracket list: "[1:Yes,2:No]" yields the pairs 1→Yes and
        // 2→No, with keys and values kept as strings.
        Pattern subPattern = Pattern.compile("\\[?(.+?):(.+?)(,|\\])");
        Matcher matcher = null;
        Matcher subMatcher = null;
        Row row = null;
        Cell cell = null;
        String val = null;
        String[] tempArray = null;
        String expression = null;
        ExcelColumn excelColumn = null;
        Map<Object, Object> mapData = null;
        int index = 0;
        // Scanning stops after the first row that held a placeholder, because that row has moved
        // the template index above -1.
        while (rows.hasNext() && (excel.getTemplateRowIndex() <= -1)) {
            row = rows.next();
            Iterator<Cell> cells = row.cellIterator();
            while (cells.hasNext()) {
                cell = cells.next();
                if (cell.getCellType() == Cell.CELL_TYPE_STRING) {
                    val = cell.getStringCellValue();
                    matcher = pattern.matcher(val);
                    index = 0;
                    while (matcher.find()) {
                        // The row of any match becomes the template row, so placeholders are
                        // expected on one row.
                        excel.setTemplateRowIndex(cell.getRowIndex());

                        excelColumn = new ExcelColumn();
                        excelColumn.setColumnIndex(cell.getColumnIndex());
                        columns.add(excelColumn);
                        expression = matcher.group(1);
                        // A '#' at position 0 does not count as a type marker, and the whole
                        // expression is then used as the name.
                        if (expression.indexOf("#") > 0) {
                            tempArray = expression.split("#");
                            excelColumn.setName(tempArray[0]);

                            if (tempArray[1].startsWith("[")) {
                                mapData = new HashMap<>();
                                excelColumn.setConvertMap(mapData);
                                subMatcher = subPattern.matcher(tempArray[1]);
                                while (subMatcher.find()) {
                                    mapData.put(subMatcher.group(1), subMatcher.group(2));
                                }
                                excelColumn.setDataType(String.class);
                            } else if (types.containsKey(tempArray[1])) {
                                excelColumn.setDataType(types.get(tempArray[1]));
                            } else {
                                excelColumn.setDataType(String.class);
                            }
                        } else {
                            // With no type marker the column gets no data type, so the template
                            // export writes the value's toString.
                            excelColumn.setName(expression);
                        }
                        index++;
                    }
                    // Only cells with two or more placeholders get a template, stored on the last
                    // column created for the cell; every placeholder becomes %s, so "${a}/${b}"
                    // becomes "%s/%s".
                    if (index > 1) {
                        excelColumn.setCellTemplate(matcher.replaceAll("%s"));
                    }
                }
            }
        }
        return excel;
    }

    /**
     * Removes the first occurrence of "ATTR(semiVolatile)" from a formula string, so
     * "ATTR(semiVolatile)SUM(A1:A2)" becomes "SUM(A1:A2)"; any text without the marker passes
     * through as it is.
     */
    static String parseFormula(String pPOIFormula) {
        final String cstReplaceString = "ATTR(semiVolatile)"; //$NON-NLS-1$
        StringBuffer result = null;

        // 检查是否有需要特殊处理的字符串
        result = new StringBuffer();
        int index = pPOIFormula.indexOf(cstReplaceString);
        if (index >= 0) {
            result.append(pPOIFormula.substring(0, index));
            result.append(pPOIFormula.substring(index + cstReplaceString.length()));
        } else {
            result.append(pPOIFormula);
        }

        return result.toString();
    }

    /**
     * Auto-sizes every column up to the last cell of the header row; row 0 must exist.
     */
    static void autoSizeColumns(Sheet sheet) {
        Row headerRow = sheet.getRow(0);
        int l = headerRow.getLastCellNum();
        for (int i = 0; i < l; i++) {
            sheet.autoSizeColumn(i);
        }
    }

    /**
     * Applies each width of -1 or more... only widths above -1, in POI's units of 1/256 of a
     * character, to the column at the same index as its header cell; widths must hold at least one
     * entry per header cell.
     */
    static void updateColumnsWidth(Sheet sheet, List<Integer> widths) {
        Row headerRow = sheet.getRow(0);
        int l = headerRow.getLastCellNum();
        for (int i = 0; i < l; i++) {
            if (widths.get(i) > -1) {
                sheet.setColumnWidth(i, widths.get(i));
            }
        }
    }
}
