/*
 * Static helpers that take an object id from the request's "_objectId" parameter and use the
 * object's metadata for several jobs. They build grid and tree descriptors, turn JSON filter text
 * and "field:direction" order text into query parts, and turn ids into value/text DataItem lists.
 * getObjectDefine is the entry point for most request-based methods and throws when the parameter
 * is missing. getObjectDataSource loads display text for ids. It then hands items to
 * initDisplayNameByFieldDefine and initJoinFieldValues, which replace stored ids with readable
 * values and recurse through display field defines and the join-object map. The only state is in
 * static registries such as ObjectDefines, ObjectTypes, EntityContainer and EnumDataSource.
 */
package com.web.base;

import com.alibaba.fastjson.JSON;
import com.data.access.common.Utils;
import com.data.access.core.BaseDao;
import com.data.access.core.EntityContainer;
import com.data.access.core.OrderDataField;
import com.data.access.core.StatementFactory;
import com.data.access.expression.Expression;
import com.data.access.inter.IDataField;
import com.data.access.inter.IExpression;
import com.data.access.inter.IParamValue;
import com.data.access.option.LogicalOptions;
import com.data.access.option.OrderByOptions;
import com.data.access.statement.SelectStatement;
import com.netty.web.server.core.ObjectType;
import com.netty.web.server.core.ObjectTypes;
import com.netty.web.server.exception.WebException;
import com.netty.web.server.inter.IRequest;
import com.web.domain.DataItem;
import com.web.domain.DataSource;
import com.web.domain.DefaultDataField;
import com.web.domain.FieldDefine;
import com.web.domain.FilterItem;
import com.web.domain.ObjectDefine;
import com.web.domain.ObjectJoinInfo;
import com.web.enums.ControlType;
import com.web.enums.FieldDataType;
import com.web.exception.AddException;
import com.web.exception.NotFoundException;
import com.web.id.generator.NoneGenerator;
import com.web.inter.IFilterValue;
import com.web.ui.DataGrid;
import com.web.ui.DataGridColumn;
import com.web.ui.FormEditor;
import com.web.ui.TreeGrid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebService {

	/**
	 * 获取DataGrid对象实例
	 * @param request
	 */
	public static DataGrid getDataGrid(IRequest request) {
		// The entity class comes from the request's "_objectId", and the define is then looked up
		// again by that class.
		Class<?> clzss = getEntityClassByObjectId(request);
		ObjectDefine objectDefine = ObjectDefines.getObjectDefine(clzss);
		DataGrid dataGrid = new DataGrid();
		dataGrid.setObjectId(objectDefine.getObjectId());
		dataGrid.setObjectName(objectDefine.getObjectName());
		// The id and display field names are set only when a primary key exists; the display field
		// is read inside the same check.
		if(objectDefine.getPrimaryKeyField()!=null) {
			dataGrid.setIdFieldName(objectDefine.getPrimaryKeyField().fieldName());
			dataGrid.setDisplayFieldName(objectDefine.getDisplayField().fieldName());
		}
		// getDataColumns reads "_objectId" from the same request again, so the columns belong to
		// the same object as the grid.
		List<DataGridColumn> columns = getDataColumns(request);
		dataGrid.setColumns(columns);
		return dataGrid;
	}
	/**
	 * 获取树DataGrid对象实例
	 * @param request
	 */
	public static TreeGrid getTreeGrid(IRequest request) {
		Class<?> clzss = getEntityClassByObjectId(request);
		ObjectDefine objectDefine = ObjectDefines.getObjectDefine(clzss);
		// A tree needs a parent key, so the NotFoundException is thrown before any grid state is
		// built.
		if(objectDefine.getParentKeyField()==null) {
			throw new NotFoundException(clzss.getName()+" parentKeyField is not found！");
		}
		TreeGrid treeGrid=new TreeGrid();
		treeGrid.setObjectId(objectDefine.getObjectId());
		treeGrid.setObjectName(objectDefine.getObjectName());
		// Unlike getDataGrid, the primary key and display field are read here with no null check.
		treeGrid.setIdFieldName(objectDefine.getPrimaryKeyField().fieldName());
		treeGrid.setDisplayFieldName(objectDefine.getDisplayField().fieldName());
		treeGrid.setPidFieldName(objectDefine.getParentKeyField().fieldName());
		List<DataGridColumn> columns = getDataColumns(request);
		treeGrid.setColumns(columns);
		return treeGrid;
	}
	/**
	 * Builds the column list from UiHelper, drops the generated primary key column, then applies
	 * each FieldDefine in order: a join column, an editor from the control type, and enum or
	 * object editors.
	 */
	public static List<DataGridColumn> getDataColumns(IRequest request){
		Class<?> clzss = getEntityClassByObjectId(request);
		List<DataGridColumn> columnList = UiHelper.getDataColumns(clzss, true);
		// The map gives each FieldDefine a lookup of its column by field name.
		Map<String, DataGridColumn> columMap = UiHelper.convertColumnListToColumnMap(columnList);
		ObjectDefine objectDefine = ObjectDefines.getObjectDefine(clzss);
		Object controlTypeName = null;
		ControlType controlType = null;
		DataGridColumn dataGridColumn = null;
		if(objectDefine.getPrimaryKeyField()!=null) {
			dataGridColumn = columMap.get(objectDefine.getPrimaryKeyField().fieldName());
			// The primary key column stays when some FieldDefine names it, or when its generator
			// is a NoneGenerator. For example, a NoneGenerator key with no FieldDefine is still
			// shown so it can be typed in.
			boolean isRemovePrimaryKey=true;
			if(objectDefine.getFieldDefines()!=null) {
				for (FieldDefine fd : objectDefine.getFieldDefines()) {
					if(fd.getFieldName().equals(objectDefine.getPrimaryKeyField().fieldName())) {
						isRemovePrimaryKey=false;
					}
				}
			}
			if(isRemovePrimaryKey&&!(objectDefine.getPrimaryKeyGenerator() instanceof NoneGenerator)) {
				columnList.remove(dataGridColumn);
			}
		}
		if(objectDefine.getFieldDefines()!=null&&objectDefine.getFieldDefines().size()>0) {
			String[] tempArray = null;
			for (FieldDefine fieldDefine : objectDefine.getFieldDefines()) {
				dataGridColumn = columMap.get(fieldDefine.getFieldName());
				// A FieldDefine with no matching column is skipped entirely.
				if(dataGridColumn==null) {
					continue;
				}
				if(fieldDefine.getEditorAttributes()!=null) {
					// A "joinFeild" value such as "A:b" splits on the colon into ["A","b"] and
					// adds a column taken from field b of entity A, tagged with this field's name.
					// The continue skips the editor steps below, even when the split does not give
					// exactly two parts.
					if(fieldDefine.getEditorAttributes().containsKey("joinFeild")) {
						tempArray = fieldDefine.getEditorAttributes().get("joinFeild").toString().split("\\:");
						if(tempArray.length==2) {
							dataGridColumn = UiHelper.getDataColumnByEntityNameAndFieldName(tempArray[0], tempArray[1]);
							dataGridColumn.setJoinFieldName(fieldDefine.getFieldName());
							if(fieldDefine.getOrder()==-1) {
								columnList.add(dataGridColumn);
							}else {
								// List.add(index, e) throws IndexOutOfBoundsException when the
								// order is above the current list size.
								columnList.add(fieldDefine.getOrder(), dataGridColumn);
							}
						}
						continue;
					}
					// The control type name is looked up with ControlType.getByName. An unknown
					// name leaves the column's editor and width as UiHelper set them. A known name
					// sets the default editor and a width of 192.
					controlTypeName = fieldDefine.getEditorAttributes().get("controlType");
					if(controlTypeName!=null && controlTypeName.toString().length()>0) {
						controlType=ControlType.getByName(controlTypeName.toString());
						if(controlType!=null) {
							dataGridColumn.setEditor(controlType.getDefaultEditor().newInstane());
							dataGridColumn.setWidth(192d);
						}
					}
				}
				
				// 0: enum object, -1: no object
				if(fieldDefine.getObjectType()==0) {
					// Object type 0 marks an enum field, and its select box editor replaces any
					// editor chosen from controlType above.
					dataGridColumn.setType(FieldDataType.Enum.getValue());
					dataGridColumn.setEnumId(fieldDefine.getObjectId());
					dataGridColumn.setEditor(ControlType.SelectBox.getDefaultEditor().newInstane());
				}
				else if(fieldDefine.getObjectType()!=-1) {
					// Any object type other than 0 and -1 is a reference to another object, edited
					// through a select window.
					dataGridColumn.setType(FieldDataType.Object.getValue());
					dataGridColumn.setObjectId(fieldDefine.getObjectId());
					dataGridColumn.setEditor(ControlType.SelectWindowBox.getDefaultEditor().newInstane());
				}
				// With -1 and no control type, the editor here is the one UiHelper created for the
				// column.
				dataGridColumn.getEditor().setObjectType(fieldDefine.getObjectType());
				dataGridColumn.getEditor().setEditorAttributes(fieldDefine);
			}
		}
		return columnList;
	}
	public static FormEditor getFormEditor() {
		return null;
	}
	/**
	 * The object id is read with getParameter, and a missing value throws NotFoundException before
	 * any lookup is made.
	 */
	public static ObjectDefine getObjectDefine(IRequest request) {
		String value = request.getParameter("_objectId");
		if(value==null) {
			throw new NotFoundException("request parameters not found name is [_objectId] parameter！");	
		}
		return ObjectDefines.getObjectDefine(value);
	}
	public static Class<?> getEntityClassByObjectId(IRequest request) {
    	ObjectDefine define = getObjectDefine(request);
		return define.getType();
    }
    
    /**
     * Builds an entity instance from the whole parameter map of the class named by the first
     * "_objectId" value. A missing or empty value throws AddException.
     */
    public static Object getEntityByObjectId(IRequest request) {
    	Map<String,List<String>> paramMap = request.getParameterMap();
    	List<String> values = paramMap.get("_objectId");
    	if(values==null||values.size()==0) {
    		throw new AddException("request parameters not found name is [_objectId] parameter！");	
    	}
    	Class<?> entityClzss  = ObjectDefines.getObjectDefine(values.get(0)).getType();
    	// An unregistered class is added to ObjectTypes on first use and then read again. The
    	// second null check covers the case where adding still gives no type.
    	ObjectType objectType = ObjectTypes.getObjectType(entityClzss);
    	if(objectType==null) {
			ObjectTypes.add(entityClzss);
			objectType = ObjectTypes.getObjectType(entityClzss);
		}
		if(objectType==null) {
			throw new AddException(entityClzss.getName()+" ObjectType is null!");
		}
		return objectType.values(paramMap, null);
	}
    /**
     * Follows the same steps as getEntityByObjectId, but throws WebException when no type exists
     * and builds the result with values2.
     */
    public static Object getEntityByObjectId2(IRequest request) {
    	Map<String,List<String>> paramMap = request.getParameterMap();
    	List<String> values = paramMap.get("_objectId");
    	if(values==null||values.size()==0) {
    		throw new AddException("request parameters not found name is [_objectId] parameter！");	
    	}
    	Class<?> entityClzss  = ObjectDefines.getObjectDefine(values.get(0)).getType();
    	ObjectType objectType = ObjectTypes.getObjectType(entityClzss);
    	if(objectType==null) {
			ObjectTypes.add(entityClzss);
			objectType = ObjectTypes.getObjectType(entityClzss);
		}
		if(objectType==null) {
			throw new WebException(entityClzss.getName()+" ObjectType is null!");
		}
		return objectType.values2(paramMap, null);
	}

	/**
	 * Parses a JSON array of FilterItem and builds one expression per item whose dataKey names a
	 * field of the DAO's data object. Each later expression is passed to the first one's and
	 * method, and that first expression is returned. The result is null when no item matches.
	 */
	public static IExpression parseExpression(BaseDao entityDao,String filter) {
		List<FilterItem> filterItems = JSON.parseArray(filter, FilterItem.class);
		IExpression tempExpression = null;
		IExpression itemExpression = null;
		IDataField tempField = null;
		LogicalOptions logicalOption =null;
		Map<String, IDataField> fieldMap = entityDao.getDataObject().getDataFieldMap();
		for (FilterItem item : filterItems) {
			tempField = fieldMap.get(item.getDataKey());
			// Unknown data keys are dropped without error.
			if(tempField==null) continue;
			// With no value, op "IsEmptyString" compares to ""; any other op must be a
			// LogicalOptions constant name. ISNULL gives isNull and every other op gives
			// isNotNull. Enum.valueOf throws IllegalArgumentException for an unknown name.
			if(item.getValue()==null) {
				if(item.getOp().equals("IsEmptyString")) {
					itemExpression = tempField.eqValue("");
				}else {
					logicalOption = LogicalOptions.valueOf(item.getOp());
					itemExpression = logicalOption==LogicalOptions.ISNULL?tempField.isNull():tempField.isNotNull();
				}
			}else {
				logicalOption =LogicalOptions.valueOf(item.getOp());
				// BetweenAnd uses value[0] and value[1] as parameters named after the field. For
				// field age with ["18","30"] this gives ageBegin and ageEnd, each converted by the
				// field type's getObject.
				if(logicalOption==LogicalOptions.BetweenAnd) {
					itemExpression = tempField.betweenAnd(tempField.newDynamicParamValue(tempField.fieldName()+"Begin", tempField.type().getObject(item.getValue()[0])), tempField.newDynamicParamValue(tempField.fieldName()+"End", tempField.type().getObject(item.getValue()[1])));
				}else if(logicalOption==LogicalOptions.In) {
					// In and NotIn convert every element with the field type before building the
					// list.
					Object[] values=new Object[item.getValue().length];
					for(int i=0;i<item.getValue().length;i++) {
						values[i]=tempField.type().getObject(item.getValue()[i]);
					}
					itemExpression = tempField.in(values);
				}else if(logicalOption==LogicalOptions.NotIn) {
					Object[] values=new Object[item.getValue().length];
					for(int i=0;i<item.getValue().length;i++) {
						values[i]=tempField.type().getObject(item.getValue()[i]);
					}
					itemExpression = tempField.notIn(values);
				}else {
					// Every other operator uses only the first value, bound to a parameter named
					// after the field.
					itemExpression = new Expression(tempField, logicalOption, new IParamValue[] {tempField.newDynamicParamValue(tempField.fieldName(), tempField.type().getObject(item.getValue()[0]))});
				}
			}
			if(tempExpression==null) {
				tempExpression=itemExpression;
			}else {
				tempExpression.and(itemExpression);
			}
		}
		return tempExpression;
	}
	
	/**
	 * Takes "field:direction", for example "name:asc". Text that does not split into exactly two
	 * parts returns null. Any direction that is not exactly OrderByOptions.asc.toString() gives
	 * descending order.
	 */
	public static OrderDataField parseOrderField(BaseDao entityDao,String order) {
		String[] items = order.split(":");
		if(items.length!=2) {
			return null;
		}
		IDataField dataFiled = entityDao.getDataObject().getDataFieldMap().get(items[0]);
		if(items[1].equals(OrderByOptions.asc.toString())){
			return dataFiled.asc();
		}else {
			return dataFiled.desc();
		}
	}
	public static List<DataSource> getEnumDataDataSource(String...enumIds){
		return EnumDataSource.getDataSourceList(enumIds);
	}
	public static List<DataSource> getEnumDataDataSource(List<String> enumIds){
		return EnumDataSource.getDataSourceList(enumIds);
	}
	/**
	 * For each object id, turns its id strings into key values and loads the key, the display
	 * field and any join fields in one query. It makes one DataSource per object, then resolves
	 * chained display text and join object values.
	 */
	public static List<DataSource> getObjectDataSource(Map<String, String[]> objectIdToIdMap,ObjectJoinInfo objectJoinInfo){
		List<DataSource> dataSourceList = new ArrayList<>();
		ObjectDefine objectDefine=null;
		DataSource dataSource=null;
		List<Object> ids=null;Object id=null;List<Map<String, Object>> mapList=null;List<DataItem> dataItems=null;DataItem item=null;Object val=null;FieldDefine displayFieldDefine=null;
		List<IDataField> selectFields=null;
		for (Map.Entry<String, String[]> entry : objectIdToIdMap.entrySet()) {
			objectDefine = ObjectDefines.getObjectDefine(entry.getKey());
			ids=new ArrayList<>();
			// An unknown object id throws before any query. An object whose primary key is a
			// DefaultDataField is skipped and gets no DataSource.
			if(objectDefine==null) throw new NotFoundException("not found objectId["+entry.getKey()+"] ObjectDefine instance！");
			if(objectDefine.getPrimaryKeyField() instanceof DefaultDataField) continue;
			for(String idStr:entry.getValue()) {
				id = objectDefine.getPrimaryKeyField().type().getObject(idStr);
				ids.add(id);
			}
			selectFields = new ArrayList<>();
			selectFields.add(objectDefine.getPrimaryKeyField());
			selectFields.add(objectDefine.getDisplayField());
			List<IDataField> joinFields = null;
			// objectJoinInfo is used here without a null check, so callers must pass one.
			if(objectJoinInfo.getJoinFieldMap().containsKey(entry.getKey())) {
				joinFields=objectJoinInfo.getJoinFieldMap().get(entry.getKey());
				selectFields.addAll(joinFields);
			}
			mapList = objectDefine.getObjectDao().selectMapListByIds(ids, selectFields.toArray(new IDataField[0]));
			dataItems = new ArrayList<>();
			dataSource = new DataSource(entry.getKey(), dataItems);
			dataSourceList.add(dataSource);
			for (Map<String, Object> map : mapList) {
				item = new DataItem();
				// The item value is the key as a string; text is set only when the display value
				// is not null.
				item.setValue(map.get(objectDefine.getPrimaryKeyField().fieldName()).toString());
				val = map.get(objectDefine.getDisplayField().fieldName());
				if(val!=null) {
					item.setText(val.toString());
				}
				// Removing the key and display columns leaves only join field columns, which
				// become the item's join data when any remain.
				map.remove(objectDefine.getPrimaryKeyField().fieldName());
				map.remove(objectDefine.getDisplayField().fieldName());
				if(map.size()>0) {
					item.setJoinData(map);
				}
				dataItems.add(item);
			}
			// A display FieldDefine means the text just loaded holds ids of another object, which
			// the next call replaces with that object's display value.
			displayFieldDefine = objectDefine.getDisplayFieldDefine();
			if(displayFieldDefine!=null) {
				initDisplayNameByFieldDefine(displayFieldDefine, dataItems,objectJoinInfo);
			}
			if(joinFields!=null) {
				for(IDataField dataField:joinFields) {
					if(objectJoinInfo.getJoinObjectMap()!=null&&objectJoinInfo.getJoinObjectMap().containsKey(dataField.fieldName())) {
						initJoinFieldValues(dataField.fieldName(), dataItems,objectJoinInfo);
					}
				}
			}
		}
		return dataSourceList;
	}
	/**
	 * Each item's text holds one id, or several joined by joinChar, of the object fieldDefine
	 * points to. All are loaded in one query and the text is replaced with their display values,
	 * with join field data merged in. For example, text "3,5" with display values "A" and "B"
	 * becomes "A,B".
	 */
	static void initDisplayNameByFieldDefine(FieldDefine fieldDefine,List<DataItem> dataItems,ObjectJoinInfo objectJoinInfo) {
		Map<String, String[]> valueToTextIds=new HashMap<>();
		ObjectDefine objectDefine = ObjectDefines.getObjectDefine(fieldDefine.getObjectId());
		List<Object> ids = new ArrayList<>();
		Object id=null;
		String[] tempArray=null;
		Object value = null;
		List<Map<String,Object>> mapList=null;
		StringBuilder builder = null;
		for(DataItem item:dataItems) {
			// Items with empty text are skipped, so they keep their text and add no ids to the
			// query.
			if(Utils.isEmpty(item.getText())) continue;
			if(fieldDefine.getEditorAttributes()!=null&&fieldDefine.getEditorAttributes().get("joinChar")!=null) {
				// String.split treats joinChar as a regular expression, so a character such as "|"
				// or "." splits differently from its literal form.
				tempArray = item.getText().split(fieldDefine.getEditorAttributes().get("joinChar").toString());
			}else {
				tempArray=new String[] {item.getText()};
			}
			for (int i=0;i<tempArray.length; i++) {
				id = objectDefine.getPrimaryKeyField().type().getObject(tempArray[i]);
				ids.add(id);
			}
			// Keyed by item value, so items sharing a value share the last split array.
			valueToTextIds.put(item.getValue(), tempArray);
		}
		List<IDataField> selectFields = new ArrayList<>();
		selectFields.add(objectDefine.getPrimaryKeyField());
		selectFields.add(objectDefine.getDisplayField());
		List<IDataField> joinFields = null;
		// getSimpleDataSource passes null here, and then no join fields are selected.
		if(objectJoinInfo!=null && objectJoinInfo.getJoinFieldMap().containsKey(fieldDefine.getObjectId())) {
			joinFields=objectJoinInfo.getJoinFieldMap().get(fieldDefine.getObjectId());
			selectFields.addAll(joinFields);
		}
		mapList = objectDefine.getObjectDao().selectMapListByIds(ids, selectFields.toArray(new IDataField[0]));
		Map<String, Map<String, Object>> idToValue = new HashMap<>();
		for (Map<String, Object> map : mapList) {
			// Rows are keyed by the key's toString so they match the split tokens: the key 3
			// matches token "3", but a token " 3" with a space does not.
			idToValue.put(map.get(objectDefine.getPrimaryKeyField().fieldName()).toString(), map);
		}
		for(DataItem item:dataItems) {
			tempArray = valueToTextIds.get(item.getValue());
			if(tempArray==null) continue;
			Map<String, Object> tempItemMap=null;
			// Join data is created here only when join fields are selected and the item has none
			// yet.
			if(joinFields!=null&&item.getJoinData()==null) {
				item.setJoinData(new HashMap<>());
			}
			// For a single id, a missing target row sets the text to "". A found row with a null
			// display value leaves the text unchanged.
			if(tempArray.length==1) {
				tempItemMap = idToValue.get(tempArray[0]);
				if(tempItemMap==null) {
					value="";
				}else {
					value = tempItemMap.get(objectDefine.getDisplayField().fieldName());
				}
				if(value!=null) {
					item.setText(value.toString());
				}
				// putAll copies every selected column of the target row, key and display field
				// included, into the item's join data.
				if(joinFields!=null&&tempItemMap!=null) {//所有连接字段的值
					item.getJoinData().putAll(tempItemMap);
				}
			}else {
				//逗号或 fieldDefine.getEditorAttributes().get("joinChar") 分隔符连接
				builder = new StringBuilder();
				for(String tempIdStr:tempArray) {
					tempItemMap = idToValue.get(tempIdStr);
					if(tempItemMap==null) continue;
					value = tempItemMap.get(objectDefine.getDisplayField().fieldName());
					if(value!=null) {
						if(builder.length()>0) {
							if(fieldDefine.getEditorAttributes()!=null&&fieldDefine.getEditorAttributes().get("joinChar")!=null) {
								builder.append(fieldDefine.getEditorAttributes().get("joinChar"));
							}else {
								builder.append(",");
							}
						}
						builder.append(value.toString());
					}
				}
				item.setText(builder.toString());
				// Each join field gets its own joined string built the same way, stored under the
				// field's name.
				if(joinFields!=null) {//取多值连接
					for(IDataField dataField:joinFields) {
						builder = new StringBuilder();
						for(String tempIdStr:tempArray) {
							tempItemMap = idToValue.get(tempIdStr);
							if(tempItemMap==null) continue;
							value = tempItemMap.get(dataField.fieldName());
							if(value!=null) {
								if(builder.length()>0) {
									if(fieldDefine.getEditorAttributes()!=null&&fieldDefine.getEditorAttributes().get("joinChar")!=null) {
										builder.append(fieldDefine.getEditorAttributes().get("joinChar"));
									}else {
										builder.append(",");
									}
								}
								builder.append(value.toString());
							}
						}
						item.getJoinData().put(dataField.fieldName(), builder.toString());
					}
				}
			}
		}
		// The target object's own display define is then applied to the same items, whose text now
		// holds the target's display values. The recursion ends when an object has no display
		// field define.
		FieldDefine displayFieldDefine = objectDefine.getDisplayFieldDefine();
		if(displayFieldDefine!=null) {
			initDisplayNameByFieldDefine(displayFieldDefine, dataItems,objectJoinInfo);
		}
		// Join fields of the target that are themselves join objects are resolved last, on the
		// join data just filled.
		if(joinFields!=null) {
			for(IDataField dataField:joinFields) {
				if(objectJoinInfo.getJoinObjectMap()!=null&&objectJoinInfo.getJoinObjectMap().containsKey(dataField.fieldName())) {
					initJoinFieldValues(dataField.fieldName(), dataItems,objectJoinInfo);
				}
			}
		}
	}
	/**
	 * Replaces the id or enum code stored in each item's join data under joinObjectFieldName with
	 * a readable value. Enum codes map to enum text, and object ids map to the target's display
	 * field or to a same-named column, then recurse into nested join objects.
	 */
	static void initJoinFieldValues(String joinObjectFieldName,List<DataItem> dataItems,ObjectJoinInfo objectJoinInfo) {
		Object value = null;String tempString=null;boolean isPrimaryKey=false;
		FieldDefine fieldDefine = objectJoinInfo.getJoinObjectMap().get(joinObjectFieldName);
		// The key counts as a primary key reference when it equals the define's owner object id, a
		// colon and its field name. For example, key "a:b" with owner "a" and field "b" gives
		// true.
		tempString = fieldDefine.getOwnerObjectDefine().getObjectId()+":"+fieldDefine.getFieldName();
		if(tempString.equals(joinObjectFieldName)) {
			isPrimaryKey=true;
		}
		// 0: enum object
		if(fieldDefine.getObjectType()==0) {
			// For enum fields each code is replaced by its enum text with no query. A code missing
			// from the enum map becomes null, and every item must already have join data.
			DataSource enumDataSource = EnumDataSource.getDataSource(fieldDefine.getObjectId());
			Map<String, String> enumMap=new HashMap<>();
			for(DataItem eitem:enumDataSource.getItems()) {
				enumMap.put(eitem.getValue(), eitem.getText());
			}
			for(DataItem item:dataItems) {
				value = item.getJoinData().get(joinObjectFieldName);
				if(value!=null) {
					tempString = value.toString();
					item.getJoinData().put(joinObjectFieldName, enumMap.get(tempString));
				}
			}
			return;
		}
		Map<String, String[]> valueToTextIds=new HashMap<>();
		ObjectDefine objectDefine = ObjectDefines.getObjectDefine(fieldDefine.getObjectId());
		List<Object> ids = new ArrayList<>();
		Object id=null;
		String[] tempArray=null;
		List<Map<String,Object>> mapList=null;
		String selectedFieldName=null;
		StringBuilder builder = null;
		for(DataItem item:dataItems) {
			value = item.getJoinData().get(joinObjectFieldName);
			// Items whose join data lacks the key are skipped and add no ids.
			if(value==null) continue;
			if(fieldDefine.getEditorAttributes()!=null&&fieldDefine.getEditorAttributes().get("joinChar")!=null) {
				tempArray = value.toString().split(fieldDefine.getEditorAttributes().get("joinChar").toString());
			}else {
				tempArray=new String[] {value.toString()};
			}
			for (int i=0;i<tempArray.length; i++) {
				id = objectDefine.getPrimaryKeyField().type().getObject(tempArray[i]);
				ids.add(id);
			}
			valueToTextIds.put(item.getValue(), tempArray);
		}
		List<IDataField> selectFields = new ArrayList<>();
		selectFields.add(objectDefine.getPrimaryKeyField());
		selectFields.add(objectDefine.getDisplayField());
		List<IDataField> joinFields = null;
		if(objectJoinInfo!=null && objectJoinInfo.getJoinFieldMap().containsKey(fieldDefine.getObjectId())) {
			joinFields=objectJoinInfo.getJoinFieldMap().get(fieldDefine.getObjectId());
			selectFields.addAll(joinFields);
		}
		mapList = objectDefine.getObjectDao().selectMapListByIds(ids, selectFields.toArray(new IDataField[0]));
		Map<String, Map<String, Object>> idToValue = new HashMap<>();
		for (Map<String, Object> map : mapList) {
			idToValue.put(map.get(objectDefine.getPrimaryKeyField().fieldName()).toString(), map);
		}
		for(DataItem item:dataItems) {
			tempArray = valueToTextIds.get(item.getValue());
			if(tempArray==null) continue;
			Map<String, Object> tempItemMap=null;
			//是主键则用显示值,不是主键则用当前字段值
			if(isPrimaryKey) {
				selectedFieldName = objectDefine.getDisplayField().fieldName(); 
			}else {
				selectedFieldName =joinObjectFieldName; 
			}
			if(tempArray.length==1) {
				tempItemMap = idToValue.get(tempArray[0]);
				// A single id with no matching row stores "", while a null column value leaves the
				// old id in place.
				if(tempItemMap==null) {
					value=""; 
				}else {
					value = tempItemMap.get(selectedFieldName);
				}
				if(value!=null) {
					item.getJoinData().put(joinObjectFieldName,value);
				}
				if(joinFields!=null&&tempItemMap!=null) {//所有连接字段的值
					item.getJoinData().putAll(tempItemMap);
				}
			}else {
				//逗号或 fieldDefine.getEditorAttributes().get("joinChar") 分隔符连接
				builder = new StringBuilder();
				for(String tempIdStr:tempArray) {
					tempItemMap = idToValue.get(tempIdStr);
					if(tempItemMap==null) continue;
					value = tempItemMap.get(selectedFieldName);
					if(value!=null) {
						if(builder.length()>0) {
							if(fieldDefine.getEditorAttributes()!=null&&fieldDefine.getEditorAttributes().get("joinChar")!=null) {
								builder.append(fieldDefine.getEditorAttributes().get("joinChar").toString());
							}else {
								builder.append(",");
							}
						}
						builder.append(value.toString());
					}
				}
				item.getJoinData().put(joinObjectFieldName, builder.toString());
				if(joinFields!=null) {//取多值连接
					for(IDataField dataField:joinFields) {
						builder = new StringBuilder();
						for(String tempIdStr:tempArray) {
							tempItemMap = idToValue.get(tempIdStr);
							if(tempItemMap==null) continue;
							value = tempItemMap.get(dataField.fieldName());
							if(value!=null) {
								if(builder.length()>0) {
									if(fieldDefine.getEditorAttributes()!=null&&fieldDefine.getEditorAttributes().get("joinChar")!=null) {
										builder.append(fieldDefine.getEditorAttributes().get("joinChar").toString());
									}else {
										builder.append(",");
									}
								}
								builder.append(value.toString());
							}
						}
						item.getJoinData().put(dataField.fieldName(), builder.toString());
					}
				}
			}
		}
		// Unlike initDisplayNameByFieldDefine, this method applies no display field define; it
		// recurses only for join fields found in the join object map.
		if(joinFields!=null) {
			for(IDataField dataField:joinFields) {
				if(objectJoinInfo.getJoinObjectMap()!=null&&objectJoinInfo.getJoinObjectMap().containsKey(dataField.fieldName())) {
					initJoinFieldValues(dataField.fieldName(), dataItems, objectJoinInfo);
				}
			}
		}
	}
	/**
	 * Selects the primary key as "value" and the display field as "text", with an optional JSON
	 * filter and a "field:direction" order. It returns null instead of an empty list when nothing
	 * matches, and resolves chained display names with no join info.
	 */
	public static List<DataItem> getSimpleDataSource(IRequest request) {
		String filter = request.getParameter("filter");
		String order = request.getParameter("order");
		ObjectDefine objectDefine = getObjectDefine(request);
		BaseDao entityDao = objectDefine.getObjectDao();
		IExpression expression = null;
		OrderDataField orderField=null;
		if(!Utils.isEmpty(filter)) {
			expression = parseExpression(entityDao,filter);
		}
		SelectStatement selectStatement = StatementFactory.select(entityDao.getDataObject(), expression, new IDataField[] {objectDefine.getPrimaryKeyField().as("value"),objectDefine.getDisplayField().as("text")});
		if(!Utils.isEmpty(order)) {
			orderField = parseOrderField(entityDao,order);
			selectStatement.orderBy(new OrderDataField[] {orderField});
		}
		List<DataItem> dataItems = new ArrayList<>();
		List<Map<String, Object>> mapList = entityDao.selectMaps(selectStatement.build());
		if(mapList==null||mapList.size()==0) return null;
		DataItem item = null;
		Object value = null;
		for (Map<String, Object> map : mapList) {
			item = new DataItem();
			// The key column must not be null, since it is converted with toString.
			item.setValue(map.get("value").toString());
			value=map.get("text");
			if(value!=null) {
				item.setText(value.toString());
			}
			dataItems.add(item);
		}
		FieldDefine displayFieldDefine = objectDefine.getDisplayFieldDefine();
		if(displayFieldDefine!=null) {
			initDisplayNameByFieldDefine(displayFieldDefine, dataItems,null);
		}
		return dataItems;
	}
	/**
	 * Maps each id, as a string, to its display value, querying in batches of 50. For example, 120
	 * ids run three queries of 50, 50 and 20. Ids with no row are absent from the map.
	 */
	public static Map<String, Object> getForeignKeyDataSource(String objectId, List<Object> foreignIds){
		ObjectDefine define = ObjectDefines.getObjectDefine(objectId);
		if(define==null) throw new NotFoundException("not found objectId="+objectId+" EntityClass instance！");
		// The DAO is taken from EntityContainer by the entity class, and a missing one throws
		// NotFoundException.
		BaseDao entityDao = EntityContainer.objectContainer.get(define.getType());
		if(entityDao==null) throw new NotFoundException("not found "+define.getType()+" BaseDao instance！");
		Map<String, Object> returnMap=new HashMap<String, Object>();
		List<Object> tempIds = new ArrayList<>();
		List<Map<String, Object>> tempDataList = null;
		for(int i=0;i<foreignIds.size();i++) {
			tempIds.add(foreignIds.get(i));
			if(tempIds.size()==50) {
				tempDataList = entityDao.selectMapListByIds(tempIds, define.getPrimaryKeyField(),define.getDisplayField());
				for (Map<String, Object> map : tempDataList) {
					returnMap.put(map.get(define.getPrimaryKeyField().fieldName()).toString(), map.get(define.getDisplayField().fieldName()));
				}
				tempIds = new ArrayList<Object>();
			}
		}
		// The final partial batch is queried after the loop, and an empty input runs no query.
		if(tempIds.size()>0) {
			tempDataList = entityDao.selectMapListByIds(tempIds, define.getPrimaryKeyField(),define.getDisplayField());
			for (Map<String, Object> map : tempDataList) {
				returnMap.put(map.get(define.getPrimaryKeyField().fieldName()).toString(), map.get(define.getDisplayField().fieldName()));
			}
		}
		return returnMap;
	}
	/**
	 * The reverse of getForeignKeyDataSource: maps display text to the key string, in batches of
	 * 50 using an IN filter. When several rows share a display name, the last row read wins, and
	 * rows with a null display value are left out.
	 */
	public static Map<String, Object> getForeignKeyDataSourceByDisplayNames(String objectId, List<Object> displayNames){
		ObjectDefine define = ObjectDefines.getObjectDefine(objectId);
		if(define==null) throw new NotFoundException("not found objectId="+objectId+" EntityClass instance！");
		BaseDao entityDao = EntityContainer.objectContainer.get(define.getType());
		if(entityDao==null) throw new NotFoundException("not found "+define.getType()+" BaseDao instance！");
		Map<String, Object> returnMap=new HashMap<String, Object>();
		List<Object> tempNames = new ArrayList<>();
		List<Map<String, Object>> tempDataList = null;
		IExpression filter=null;
		Object tempDisplayValue = null;
		for(int i=0;i<displayNames.size();i++) {
			tempNames.add(displayNames.get(i));
			if(tempNames.size()==50) {
				filter = define.getDisplayField().inValue(tempNames.toArray());
				tempDataList = entityDao.selectMapList(filter, define.getPrimaryKeyField(),define.getDisplayField());
				for (Map<String, Object> map : tempDataList) {
					tempDisplayValue = map.get(define.getDisplayField().fieldName());
					if(tempDisplayValue!=null)returnMap.put(tempDisplayValue.toString(), map.get(define.getPrimaryKeyField().fieldName()).toString());
				}
				tempNames = new ArrayList<Object>();
			}
		}
		if(tempNames.size()>0) {
			filter = define.getDisplayField().inValue(tempNames.toArray());
			tempDataList = entityDao.selectMapList(filter, define.getPrimaryKeyField(),define.getDisplayField());
			for (Map<String, Object> map : tempDataList) {
				tempDisplayValue = map.get(define.getDisplayField().fieldName());
				if(tempDisplayValue!=null)returnMap.put(tempDisplayValue.toString(), map.get(define.getPrimaryKeyField().fieldName()).toString());
			}
		}
		return returnMap;
	}
	/**
	 * Collects parameter names whose list is null or whose first value is an empty string. For
	 * example, "a=&b=1" gives ["a"].
	 */
	public static List<String> getNullFieldNames(IRequest request){
		Map<String, List<String>> map = request.getParameterMap();
		List<String> nullFields = new ArrayList<String>();
		for (Map.Entry<String, List<String>> entry : map.entrySet()) {
			if(entry.getValue()==null||entry.getValue().get(0).length()==0) {
				nullFields.add(entry.getKey());
			}
		}
		return nullFields;
	}
	/**
	 * Builds an AND of the define's filters that apply to the request. Each IFilterValue first
	 * decides with isFilter whether it applies. No values gives isNull, one value gives an
	 * equality test, and several give an IN list. The result is null when there are no filters or
	 * none apply.
	 */
	public static IExpression getObjectFilter(ObjectDefine define,IRequest request) {
		if(define.getFilter()==null||define.getFilter().isEmpty()) return null;
		IExpression filter = null;List<Object> values = null;
		for (Map.Entry<IDataField,IFilterValue> entry : define.getFilter().entrySet()) {
			if(!entry.getValue().isFilter(request)) continue;
			values = entry.getValue().values(request);
			if(values==null||values.isEmpty()) {
				if(filter == null) {
					filter = entry.getKey().isNull();
				}else {
					filter.and(entry.getKey().isNull());
				}
			}else if(values.size()==1) {
				if(filter == null) {
					filter = entry.getKey().eqValue(values.get(0));
				}else {
					filter.and(entry.getKey().eqValue(values.get(0)));
				}
			}else {
				if(filter == null) {
					filter = entry.getKey().inValue(values.toArray());
				}else {
					filter.and(entry.getKey().inValue(values.toArray()));
				}
			}
		}
		return filter;
	}
}
