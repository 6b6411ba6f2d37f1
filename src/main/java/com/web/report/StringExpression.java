/*
 * Compiles a template string into a String.format pattern plus a list of bound fields, then fills
 * the pattern for a given cell and data record. The constructor replaces each match of
 * ReportService.filterExpressionRegex with %s and builds a BindFiled from the comma-separated
 * parts of the match's first group. getValue asks every field, in match order, for its value and
 * formats those values into the pattern. Each field chooses where to read its key from by scope,
 * then passes the raw string through its DataFormatType formatter.
 */
package com.web.report;

import com.tsc9526.monalisa.core.query.datatable.DataMap;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class StringExpression {

	private String formatString;
    private List<BindFiled> dynamicFields;

    public StringExpression(String expression) {
        this.dynamicFields = new ArrayList<BindFiled>();
        // Percent signs are doubled first so that literal % in the text survives String.format.
        // The captured part is un-doubled again before splitting.
        Matcher m = ReportService.filterExpressionRegex.matcher(expression.replace("%", "%%"));
        StringBuffer sb = new StringBuffer();
        String[] tempArray = null;
        BindFiled filed = null;
        while (m.find()) {
            tempArray = m.group(1).replace("%%", "%").split(",");
            // Dots in the key become underscores, so a.b is looked up as a_b.
            tempArray[0] = tempArray[0].replaceAll("\\.", "_");
            filed = new BindFiled();
            dynamicFields.add(filed);
            // One part gives a key in plain format with scope 0, and two parts add a format type
            // code. Four parts also add a format string and a scope, so x,1,fmt,2 gives key x,
            // type code 1, format fmt and scope 2. Any other count leaves the field with no key or
            // type.
            if (tempArray.length == 1) {
                filed.setDataKey(tempArray[0]);
                filed.setDataFormatType(DataFormatType.plain);
                filed.setScope(0);
            } else if (tempArray.length == 2) {
                filed.setDataKey(tempArray[0]);
                filed.setDataFormatType(DataFormatType.getItemByValue(Integer.valueOf(tempArray[1])));
                filed.setScope(0);
            } else if (tempArray.length == 4) {
                filed.setDataKey(tempArray[0]);
                filed.setDataFormatType(DataFormatType.getItemByValue(Integer.valueOf(tempArray[1])));
                filed.setFormat(tempArray[2]);
                filed.setScope(Integer.parseInt(tempArray[3]));
            } 
            m.appendReplacement(sb, "%s");
        } 
        m.appendTail(sb);
        // Without any match, the original text is kept, because the doubled % would only be
        // collapsed by String.format, which getValue skips in that case.
        this.formatString = dynamicFields.isEmpty() ? expression : sb.toString();
    } 

    public String getValue(Cell cell, DataMap dataItem) {
        if (dynamicFields != null && !dynamicFields.isEmpty()) {
            Object[] dynamicValues = new String[dynamicFields.size()];
            for (int i = 0; i < dynamicFields.size(); i++) {
                dynamicValues[i] = dynamicFields.get(i).getValue(cell,dataItem);
            } 
            // Values fill the %s slots in the same order as the matches appeared.
            return String.format(formatString, dynamicValues);
        } else {
            return formatString;
        } 
    } 
    
    public class BindFiled{
        private String dataKey;
        private DataFormatType dataFormatType;
        private int scope;
        private String format;

        public String getDataKey() {
            return dataKey;
        } 

        public void setDataKey(String dataKey) {
            this.dataKey = dataKey;
        } 

        public DataFormatType getDataFormatType() {
            return dataFormatType;
        } 

        public void setDataFormatType(DataFormatType dataFormatType) {
            this.dataFormatType = dataFormatType;
        } 

        public int getScope() {
            return scope;
        } 

        public void setScope(int scope) {
            this.scope = scope;
        } 

        public String getFormat() {
            return format;
        } 

        public void setFormat(String format) {
            this.format = format;
        } 
        
        /**
         * Scope 0 reads the passed record, scope 1 reads the record of the cell's parent's parent,
         * scope 2 reads the report's record, and scope 3 reads the report's filter item. Any other
         * scope leaves the raw value null.
         */
        public Object getValue(Cell cell,DataMap dataItem) {
            String val = null;
            switch(scope){
                case 0:if(dataItem == null)System.out.println("222"); val =dataItem.getString(dataKey);break;
                case 1:val =cell.getParent().getParent().getDataItem().getString(dataKey);break;
                case 2:val =cell.getReport().getDataItem().getString(dataKey);break;
                case 3:
                    // key form "name$index" selects an entry of the filter item, default index 0
                    String[] tempArray = dataKey.split("\\$");
                    if(tempArray.length == 2){
                        val = cell.getReport().getFilterDataItem(tempArray[0])[Integer.parseInt(tempArray[1])];
                     } else{
                        val = cell.getReport().getFilterDataItem(tempArray[0])[0];
                    } 
                    break;
            } 
            // The raw string, or null, is formatted with this field's format string through the
            // formatter of its format type.
            return dataFormatType.getFormator().format(val,null, format);
        } 

    }

}
