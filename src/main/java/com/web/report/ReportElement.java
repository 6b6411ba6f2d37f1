/*
 * Base class for report parts that share four pieces of state: a style map, a link to the owning
 * report, a parent element, and the current data record. Subclasses supply the lifecycle steps:
 * init, preRender, then either render to HTML or export to a POI sheet. Subclasses also define
 * getIndex. This class provides two helpers over the style map: one writes it as an inline style
 * attribute, and one hashes its values.
 */
package com.web.report;

import com.tsc9526.monalisa.core.query.datatable.DataMap;

import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;

public abstract class ReportElement{

	 /**
	  * Style properties keyed by property name; when this is null or empty, renderAttribute writes
	  * nothing at all.
	  */
	 private Map<String,String> attributes;
	    private Report report;
	    private ReportElement parent;
	    private DataMap dataItem;

	    /**
	     * Writes style='key:value;...' and turns underscores in keys into hyphens, so
	     * font_size=12px becomes style='font-size:12px;'. Values are appended exactly as stored.
	     */
	    public void renderAttribute(StringBuilder out) {

	        if (attributes != null && !attributes.isEmpty()) {
	            out.append("style='");
	            for (Map.Entry<String, String> entry : attributes.entrySet()) {
	                out.append(entry.getKey().replace('_', '-'));
	                out.append(":");
	                out.append(entry.getValue());
	                out.append(";");
	            } 
	            out.append("'");
	        } 
	    } 


	    public abstract int getIndex();
	    public abstract void init();
	    public abstract void preRender();
	    public abstract void render(StringBuilder out);
	    public abstract void export(HSSFWorkbook wb, Sheet sheet);

	    /**
	     * Adds up the hash codes of the values only, so keys and entry order don't change the
	     * result. The int sum wraps on overflow, and a null map gives 0.
	     */
	    public int attritueHashCode(){
	        int hashCode = 0;
	        if (attributes == null) {
	            return hashCode;
	        }
	        for(String val: attributes.values()){
	            hashCode+=val.hashCode();
	        } 
	        return hashCode;
	    } 

	    public Map<String,String> getAttributes() {
	        return attributes;
	    } 

	    public void setAttributes(Map<String,String> attributes) {
	        this.attributes = attributes;
	    } 
	    
	    public Report getReport() {
	        return report;
	    } 
	    
	    public void setReport(Report report) {
	        this.report = report;
	    } 
	    
	    public ReportElement getParent() {
	        return parent;
	    } 
	    
	    public void setParent(ReportElement parent) {
	        this.parent = parent;
	    } 
	    
	    public DataMap getDataItem() {
	        return dataItem;
	    } 
	    
	    public void setDataItem(DataMap dataItem) {
	        this.dataItem = dataItem;
	    } 
	

}
