/*
 * Builds grid column descriptions from entity classes by reflection. getDataColumns walks a
 * class's declared fields, and getDataColumnByEntityNameAndFieldName handles one field of an
 * entity found through ObjectDefines. Both map the Java type to an alignment and a FieldDataType,
 * then let the FeildAttribute annotation override the label and, through its length, the data type
 * or the control. The other methods reshape results into maps.
 */
package com.web.base;

import com.netty.web.server.annotaction.FeildAttribute;
import com.web.domain.DataItem;
import com.web.domain.DataSource;
import com.web.domain.FieldDefine;
import com.web.domain.ObjectDefine;
import com.web.enums.ControlType;
import com.web.enums.FieldDataType;
import com.web.ui.BaseEditor;
import com.web.ui.DataGridColumn;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UiHelper {
	
	/**
	 * Returns null for a null class. Only fields declared on this class are read, not inherited
	 * ones.
	 */
	public static List<DataGridColumn> getDataColumns(Class<?> entityClass,boolean enableEdit) {
		
		if(entityClass==null){
			return null;
		}
	
		Field[] fields = entityClass.getDeclaredFields();
		FeildAttribute feildAttr =null;
		List<DataGridColumn> columnList=new ArrayList<DataGridColumn>();
		DataGridColumn column=null;
		Class<?> clzss=null;
		FieldDataType dataType=null;
		int diplayWidth=0;
		ControlType controlType=null;
		BaseEditor editor=null;
		for (Field field : fields){
			if(field.getName().equals(UiConst.serialVersionUID)){
				continue;
			}
			column=new DataGridColumn();
			column.setDataKey(field.getName());
			clzss=field.getType();
			// The checks run in this order and the first match wins: String, boolean, floating and
			// BigDecimal, then a name ending in Time or a Date type, then long, and anything else
			// counts as Int. So a String field named createTime stays String, but a Long field
			// named updateTime becomes Date.
			if(clzss==String.class){
				column.setAlign(UiConst.stringAlign);
				dataType= FieldDataType.String;
			}else if(clzss==Boolean.class||clzss==boolean.class){
				column.setAlign(UiConst.booleanAlign);
				dataType=	FieldDataType.Bool;
			}
			else	if(clzss==Float.class||clzss==float.class||clzss==Double.class
					||clzss==double.class||clzss==BigDecimal.class){
				column.setAlign(UiConst.decimalAlign);
				dataType=	FieldDataType.Decimal;
			}else{
				column.setAlign(UiConst.intAlign);
			
				if(field.getName().endsWith("Time")||Date.class.isAssignableFrom(clzss)){
					dataType=	FieldDataType.Date;
					column.setFormat(UiConst.defaultDateTimeFormat);
				}
				else
				if(clzss==Long.class||clzss==long.class){
					dataType=	FieldDataType.Long;
				
				}else {
					dataType=	FieldDataType.Int;
				}
			
			}
			// The control type is taken here, before the annotation may switch dataType to Enum,
			// so an Enum column keeps the control of its Java type while its width and type value
			// come from Enum.
			controlType=dataType.getControlType();
			feildAttr=field.getAnnotation(FeildAttribute.class);
			if(feildAttr!=null){
				column.setName(feildAttr.displayName());
				// Length 1 marks an enum field; a length of 500 or more keeps the data type but
				// switches the control to TextArea.
				if(feildAttr.length()==1){
					dataType=FieldDataType.Enum;
				}else if(feildAttr.length()>=UiConst.textAreaStringLength){
					controlType=ControlType.TextArea;
				}
			}else{
				column.setName(field.getName());	
			}
			diplayWidth=dataType.getDisplayWidth();
			
			if(enableEdit){
				// Editors are built only when editing is enabled, one new instance per column, and
				// take nullability and maximum length from the annotation when it is present.
				editor=controlType.getDefaultEditor().newInstane();
				if(feildAttr!=null){
					editor.setIsNull(feildAttr.isNull());
					editor.setMaxLength(feildAttr.length());
				}
				column.setEditor(editor);
			}
			column.setType(dataType.getValue());
			column.setWidth(diplayWidth);
			columnList.add(column);
		}
		return columnList;
	}

	/**
	 * A missing definition, or a field not declared directly on the entity class, prints a message
	 * and returns null.
	 */
	public static DataGridColumn getDataColumnByEntityNameAndFieldName(String entityName,String fieldName) {
		ObjectDefine objectDefine = ObjectDefines.getObjectDefine(entityName);
		Class<?> entityClzss = objectDefine==null ? null : objectDefine.getType();
		if(entityClzss==null){
			System.err.println("getDataColumnByEntityNameAndFieldName:"+entityName+"is not found!");
			return null;
		}
		Field field=null;
		try {
			field = entityClzss.getDeclaredField(fieldName);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		if(field==null){
			System.err.println("getDataColumnByEntityNameAndFieldName:"+entityName+"."+fieldName+"is not found!");
			return null;
		}
		
		DataGridColumn column=null;
		Class<?> clzss=null;
		FieldDataType dataType=null;
		int diplayWidth=0;

		column=new DataGridColumn();
		clzss=field.getType();
		// Same type rules as getDataColumns, but no editor is attached.
		if(clzss==String.class){
			column.setAlign(UiConst.stringAlign);
			dataType= FieldDataType.String;
		}else if(clzss==Boolean.class||clzss==boolean.class){
			column.setAlign(UiConst.booleanAlign);
			dataType=	FieldDataType.Bool;
		}
		else	if(clzss==Float.class||clzss==float.class||clzss==Double.class
				||clzss==double.class||clzss==BigDecimal.class){
			column.setAlign(UiConst.decimalAlign);
			dataType=	FieldDataType.Decimal;
		}else{
			column.setAlign(UiConst.intAlign);
		
			if(field.getName().endsWith("Time")||Date.class.isAssignableFrom(clzss)){
				dataType=	FieldDataType.Date;
				column.setFormat(UiConst.defaultDateTimeFormat);
			}
			else
			if(clzss==Long.class||clzss==long.class){
				dataType=	FieldDataType.Long;
			
			}else {
				dataType=	FieldDataType.Int;
			}
		
		}
		ControlType controlType=dataType.getControlType();
		FeildAttribute feildAttr=field.getAnnotation(FeildAttribute.class);
		if(feildAttr!=null){
			column.setName(feildAttr.displayName());
			if(feildAttr.length()==1){
				dataType=FieldDataType.Enum;
			}else if(feildAttr.length()>=UiConst.textAreaStringLength){
				controlType=ControlType.TextArea;
			}
		}else{
			column.setName(field.getName());	
		}
		diplayWidth=dataType.getDisplayWidth();
			column.setType(dataType.getValue());
		column.setWidth(diplayWidth);
		// Joins entity and field with a colon, e.g. "user" and "name" give "user:name", where
		// getDataColumns uses the bare field name.
		column.setDataKey(entityName+":"+fieldName);
			return column;
	}
	

	/**
	 * Columns that share a data key collapse to the last one in the list.
	 */
	public static Map<String, DataGridColumn> convertColumnListToColumnMap(List<DataGridColumn> columnList) {
		Map<String,DataGridColumn> columnMap=new HashMap<String,DataGridColumn>();
		for(DataGridColumn column:columnList){
			columnMap.put(column.getDataKey(),column);
		}
		return columnMap;
	}

	/**
	 * For each data source, the first field definition whose object id equals the source id
	 * receives the source's items under its field name; the inner loop then stops, so one source
	 * fills at most one field. Items map value to text, or text to value when swapped: value "1"
	 * with text "Yes" gives {"1":"Yes"} or {"Yes":"1"}.
	 */
	public static Map<String, Map<String, Object>> convertDataSourceToMap(List<DataSource> dataSourceList,
			List<FieldDefine> fieldDefines, boolean isSwapKeyValue) {
		Map<String,Map<String,Object>> map=new HashMap<String,Map<String,Object>>();
		Map<String,Object> tempMap=null;
		for(DataSource dataSource:dataSourceList){
			for(FieldDefine fd:fieldDefines){
				if(dataSource.getDataSourceId().equals(fd.getObjectId())){
					tempMap=new HashMap<String,Object>();
					map.put(fd.getFieldName(), tempMap);
				for(DataItem di:dataSource.getItems()){
					if(isSwapKeyValue){
						tempMap.put(di.getText(), di.getValue());
					}else{
						tempMap.put(di.getValue(), di.getText());
					}
				}
				break;
				}
			}
		}
		return map;
	}
	

}
