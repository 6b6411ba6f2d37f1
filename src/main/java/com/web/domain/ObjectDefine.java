/*
 * Binds a short object id to an entity class, the DAO registered for that class in
 * EntityContainer, and the primary, display and optional parent fields found on that DAO's data
 * object. The main constructor resolves these in order: class by name, DAO, primary field, display
 * field, a primary key generator from IdGenerators, the parent field, and last the owner link on
 * each FieldDefine. The join methods read each FieldDefine's joinFeild editor attribute as an
 * object:field pair and resolve the other object through ObjectDefines. Filters, the user-id field
 * and its macro, and the dynamic flag are set only after construction, through setters.
 */
package com.web.domain;

import com.data.access.core.BaseDao;
import com.data.access.core.EntityContainer;
import com.data.access.inter.IDataField;
import com.netty.web.server.common.Utils;
import com.web.base.ObjectDefines;
import com.web.exception.NotFoundDataFieldException;
import com.web.exception.NotFoundException;
import com.web.id.generator.IdGenerators;
import com.web.inter.IFilterValue;
import com.web.inter.IMacroObject;
import com.web.inter.IPrimaryKeyGenerator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ObjectDefine {
	private String objectId;
	private String objectName;
	private Class<? extends Serializable> type;
	private IPrimaryKeyGenerator primaryKeyGenerator;
	private IDataField primaryKeyField;
	private IDataField parentKeyField;
	private IDataField displayField;

	private BaseDao objectDao;
	private List<FieldDefine> fieldDefines;

	/**
	 * Defaults to false until setShowMenu is called.
	 */
	private boolean isShowMenu = false;

	/**
	 * @param _objectId
	 *            对象简称
	 * @param _objectName
	 *            对象名称
	 * @param entityClassName
	 *            完全限定类名
	 * @param displayFieldName
	 *            显示字段
	 * @param idGeneratorName
	 *            手动指定主键生成器
	 * @param parentFieldName
	 *            父级关联字段
	 * @param _fieldDefines
	 *            字段定义列表
	 */
	public ObjectDefine(String _objectId, String _objectName,
						String entityClassName, String displayFieldName,
						String idGeneratorName, String parentFieldName,
						List<FieldDefine> _fieldDefines) {
		// A missing object id, class name or display field name only prints the arguments and
		// returns, leaving id, type, DAO and fields null instead of throwing.
		if (Utils.isEmpty(_objectId) || Utils.isEmpty(entityClassName)
				|| Utils.isEmpty(displayFieldName)) {
			System.err.println(String.format("ObjectDefine(_objectId=%s,_objectName=%s,entityClassName=%s,displayFieldName=%s,idGeneratorName=%s,parentFieldName=%s)", _objectId, _objectName, entityClassName, displayFieldName, idGeneratorName, parentFieldName));
			return;
		}
		objectId = _objectId;
		objectName = _objectName;
		fieldDefines = _fieldDefines;
		try {
			type = (Class<? extends Serializable>) Class
					.forName(entityClassName);
			// The DAO lookup is keyed by the loaded class; if it yields null, the display field
			// search is skipped and primaryKeyField stays null.
			objectDao = EntityContainer.objectContainer.get(type);
			if (objectDao != null) {
				primaryKeyField = objectDao.getDataObject().primaryField();
				for (IDataField dataField : objectDao.getDataObject()
						.dataFields()) {
					// Compares by field name with equals and keeps the first match.
					if (dataField.fieldName().equals(displayFieldName)) {
						displayField = dataField;
						break;
					}
				}
				if (displayField == null) {
					throw new NotFoundDataFieldException(
							String.format("ObjectDefine(_objectId=%s,_objectName=%s,entityClassName=%s,displayFieldName=%s,idGeneratorName=%s,parentFieldName=%s) displayFieldName is not DataField.", _objectId, _objectName, entityClassName, displayFieldName, idGeneratorName, parentFieldName));
				}
			}
		} catch (ClassNotFoundException e) {
			// A class that cannot be loaded is printed, and construction then continues with type
			// and DAO unset.
			e.printStackTrace();
		}
		// Example with no generator name: an auto-increment key gets dbAutoIncrement, a non-auto
		// Long key gets timeAutoIncrement, and a String key gets uuid; any other key type leaves
		// the generator null, so the check below throws NotFoundException.
		if (Utils.isEmpty(idGeneratorName)) {
			if (primaryKeyField.isAutoIncrement()) {
				primaryKeyGenerator = IdGenerators
						.getGeneratoryByName("dbAutoIncrement");
			} else if (primaryKeyField.type().getJavaType() == Long.class) {
				primaryKeyGenerator = IdGenerators
						.getGeneratoryByName("timeAutoIncrement");
			} else if (primaryKeyField.type().getJavaType() == String.class) {
				primaryKeyGenerator = IdGenerators.getGeneratoryByName("uuid");
			}
		} else {
			// An explicit generator name overrides the automatic choice; if that lookup yields
			// null, the same NotFoundException follows.
			primaryKeyGenerator = IdGenerators
					.getGeneratoryByName(idGeneratorName);
		}
		if (primaryKeyGenerator == null) {
			throw new NotFoundException(String.format("ObjectDefine(_objectId=%s,_objectName=%s,entityClassName=%s,displayFieldName=%s,idGeneratorName=%s,parentFieldName=%s) primaryKeyGenerator is not found.", _objectId, _objectName, entityClassName, displayFieldName, idGeneratorName, parentFieldName));
		}
		// The parent field is resolved like the display field; a name that matches no data field
		// throws NotFoundDataFieldException.
		if (!Utils.isEmpty(parentFieldName)) {
			for (IDataField dataField : objectDao.getDataObject().dataFields()) {
				if (dataField.fieldName().equals(parentFieldName)) {
					parentKeyField = dataField;
					break;
				}
			}
			if (parentKeyField == null) {
				throw new NotFoundDataFieldException(
						String.format("ObjectDefine(_objectId=%s,_objectName=%s,entityClassName=%s,displayFieldName=%s,idGeneratorName=%s,parentFieldName=%s) parentFieldName is not DataField.", _objectId, _objectName, entityClassName, displayFieldName, idGeneratorName, parentFieldName));
			}
		}
		// Back-links each field definition to this object only after every lookup above has
		// passed, so a constructor that throws leaves the owners unset.
		if(_fieldDefines!=null && !_fieldDefines.isEmpty()){
			for(FieldDefine def:_fieldDefines){
				def.setOwnerObjectDefine(this);
			}
		}
	}

	/**
	 * Builds a definition straight from an entity class, with no id, name, display field or field
	 * definitions, and picks the generator from the primary field alone. Unlike the main
	 * constructor, it leaves the generator null instead of throwing when no rule matches.
	 */
	public ObjectDefine(Class<? extends Serializable> entityClass) {
		type = entityClass;
		objectDao = EntityContainer.objectContainer.get(entityClass);
		primaryKeyField = objectDao.getDataObject().primaryField();
		if (primaryKeyField.isAutoIncrement()) {
			primaryKeyGenerator = IdGenerators
					.getGeneratoryByName("dbAutoIncrement");
		} else if (primaryKeyField.type().getJavaType() == Long.class) {
			primaryKeyGenerator = IdGenerators
					.getGeneratoryByName("timeAutoIncrement");
		} else if (primaryKeyField.type().getJavaType() == String.class) {
			primaryKeyGenerator = IdGenerators.getGeneratoryByName("uuid");
		}
	}

	/**
	 * The shorter constructors all delegate to the main one, filling omitted arguments with null.
	 * This one passes an empty name, and none of them passes field definitions.
	 */
	public ObjectDefine(String _objectId, String entityClassName,
			String displayFieldName) {
		this(_objectId, "", entityClassName, displayFieldName, null, null, null);
	}

	public ObjectDefine(String _objectId, String objectName, String entityClassName,
			String displayFieldName) {
		this(_objectId, objectName, entityClassName, displayFieldName, null, null,
				null);
	}

	public ObjectDefine(String _objectId, String objectName, String entityClassName,
			String displayFieldName, String parentFiledName) {
		this(_objectId, objectName, entityClassName, displayFieldName, null,
				parentFiledName, null);
	}

	/**
	 * The parent field name comes before the generator name here; the call below swaps them to
	 * match the main constructor's order.
	 */
	public ObjectDefine(String _objectId, String objectName, String entityClassName,
			String displayFieldName, String parentFiledName,
			String idGeneratorName) {
		this(_objectId, objectName, entityClassName, displayFieldName,
				idGeneratorName, parentFiledName, null);
	}

	public String getObjectId() {
		return objectId;
	}

	public Class<? extends Serializable> getType() {
		return type;
	}

	public IPrimaryKeyGenerator getPrimaryKeyGenerator() {
		return primaryKeyGenerator;
	}

	public void setPrimaryKeyGenerator(
			IPrimaryKeyGenerator primaryKeyGenerator) {
		this.primaryKeyGenerator = primaryKeyGenerator;
	}

	public IDataField getPrimaryKeyField() {
		return primaryKeyField;
	}

	public IDataField getDisplayField() {
		return displayField;
	}

	public BaseDao getObjectDao() {
		return objectDao;
	}

	public List<FieldDefine> getFieldDefines() {
		return fieldDefines;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public IDataField getParentKeyField() {
		return parentKeyField;
	}

	public void setParentKeyField(IDataField parentKeyField) {
		this.parentKeyField = parentKeyField;
	}

	public boolean isShowMenu() {
		return isShowMenu;
	}

	public void setShowMenu(boolean isShowMenu) {
		this.isShowMenu = isShowMenu;
	}

	/**
	 * Finds the FieldDefine whose name equals the display field's name; it returns null when
	 * either one is missing or when no definition matches.
	 */
	public FieldDefine getDisplayFieldDefine() {
		if (fieldDefines != null && displayField != null) {
			for (FieldDefine fd : fieldDefines) {
				if (displayField.fieldName().equals(fd.getFieldName())) {
					return fd;
				}
			}
			return null;
		} else {
			return null;
		}
	}

	public void setPrimaryKeyField(IDataField primaryKeyField) {
		this.primaryKeyField = primaryKeyField;
	}

	public void setDisplayField(IDataField displayField) {
		this.displayField = displayField;
	}

	
	/**
	 * These are set after construction; filterMap is created lazily on the first addFilter call.
	 */
	private IDataField userIdField;
	private IMacroObject userIdFieldMacro;
	private Map<IDataField,IFilterValue> filterMap;
	private boolean isDynamicObject;
	
	
	public IDataField getUserIdField() {
		return userIdField;
	}

	public void setUserIdField(IDataField userIdField) {
		this.userIdField = userIdField;
	}

	public IMacroObject getUserIdFieldMacro() {
		return userIdFieldMacro;
	}

	public void setUserIdFieldMacro(IMacroObject userIdFieldMacro) {
		this.userIdFieldMacro = userIdFieldMacro;
	}
	
	/**
	 * A second filter for the same field replaces the first, because HashMap.put overwrites the
	 * key.
	 */
	public void addFilter(IDataField field,IFilterValue filter){
		if(filterMap == null)
			filterMap = new HashMap<IDataField,IFilterValue>();
		filterMap.put(field, filter);
	}
	
	/**
	 * Null until addFilter has been called at least once.
	 */
	public Map<IDataField,IFilterValue> getFilter(){
		return filterMap;
	}
	
	
	public boolean isDynamicObject() {
		return isDynamicObject;
	}

	public void setDynamicObject(boolean isDynamicObject) {
		this.isDynamicObject = isDynamicObject;
	}

	
	// joinFeild 的格式为 "对象:字段"，返回其中的字段部分
	public List<String> getJoinFieldNames(String objectName){
		// Returns null when there are no field definitions, but an empty list when definitions
		// exist and none carries a usable joinFeild.
		if(fieldDefines == null){
			return null;
		}
		String[] tempArray = null;
		List<String> fieldNames = new ArrayList<String>();
		for(FieldDefine fd : fieldDefines){
			if(fd.getEditorAttributes() == null ){
					continue;
			}
			if(!fd.getEditorAttributes().containsKey("joinFeild")){
				continue;
			}
			// Splits on the colon: "dept:name" adds "name"; a value with no colon yields one
			// element and is skipped; "a:b:c" adds only "b".
			tempArray = fd.getEditorAttributes().get("joinFeild").toString().split("\\:");
			if(tempArray.length < 2)
				continue;
				
				fieldNames.add(tempArray[1]);
		}
		return fieldNames;
	}

	/**
	 * Runs the same scan as getJoinFieldNames and returns the same list of field parts.
	 */
	public List<String> getJoinFieldDefined(String objectName){
		if(fieldDefines == null){
			return null;
		}
		String[] tempArray = null;
		List<String> fieldNames = new ArrayList<String>();
		for(FieldDefine fd : fieldDefines){
			if(fd.getEditorAttributes() == null ){
					continue;
			}
			if(!fd.getEditorAttributes().containsKey("joinFeild")){
				continue;
			}
			tempArray = fd.getEditorAttributes().get("joinFeild").toString().split("\\:");
			if(tempArray.length < 2)
				continue;
				
				fieldNames.add(tempArray[1]);
		}
		return fieldNames;
	}
	
	/**
	 * Groups join targets by the object id before the colon. For a joinFeild value such as
	 * "dept:name", joinFieldMap["dept"] gains dept's name data field aliased to "dept:name", and
	 * joinObjectMap["dept:name"] maps to dept's FieldDefine named "name" whenever dept has field
	 * definitions.
	 */
	public ObjectJoinInfo getObjectJoinInfo(){
		if(fieldDefines == null){
			return null;
		}
		String[] tempArray = null;
		
		Map<String, FieldDefine> joinObjectMap = new HashMap<String, FieldDefine>();
		Map<String, List<IDataField>> joinFieldMap = new HashMap<String, List<IDataField>>();
		List<IDataField>  feilds =null;
		ObjectDefine tempObjectDefine = null;
		String tempString = null;
		for(FieldDefine fd : fieldDefines){
			if(fd.getEditorAttributes() == null ){
					continue;
			}
			if(!fd.getEditorAttributes().containsKey("joinFeild")){
				continue;
			}
			tempString = fd.getEditorAttributes().get("joinFeild").toString();
			tempArray = tempString.split("\\:");
			
			if(tempArray.length < 2)
				continue;
			
			feilds = joinFieldMap.get(tempArray[0]);
			if(feilds == null){
				feilds = new ArrayList<IDataField>();
				joinFieldMap.put(tempArray[0],feilds);
			}
			
			// The referenced id must resolve to a definition that has a DAO, and its field map
			// must hold the named field; the chained calls below dereference each result without
			// checks.
			tempObjectDefine = ObjectDefines.getObjectDefine(tempArray[0]);
			
			if(tempObjectDefine.getFieldDefines() != null && !tempObjectDefine.getFieldDefines().isEmpty()){
				for(FieldDefine def:tempObjectDefine.getFieldDefines()){
					// If several definitions share that name, the last one wins for this key.
					if(def.getFieldName().equals(tempArray[1])){
						joinObjectMap.put(tempString, def);
					}
				}
			}
			
			// The alias is tempString, which is also the joinObjectMap key, so a column from this
			// list and its FieldDefine share the same string.
			feilds.add(tempObjectDefine.getObjectDao().getDataObject().getDataFieldMap().get(tempArray[1]).as(tempString));
		}
		return new ObjectJoinInfo(joinObjectMap,joinFieldMap);
	}
}
