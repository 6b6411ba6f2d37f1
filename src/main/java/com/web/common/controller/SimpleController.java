/*
 * Serves generic add, update, delete, get, batch delete, save, page and list endpoints for one
 * entity type. The constructor resolves the entity class from the subclass's generic argument,
 * then looks up its ObjectDefine and its BaseDao. Each endpoint parses request parameters into
 * keys or entities and calls the matching empty *Before hook, which subclasses may override. It
 * then performs the database work through entityDao. Deletes also null out the parent-key field of
 * child rows when the object define has one.
 */
package com.web.common.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.data.access.common.ReflectUtil;
import com.data.access.common.Utils;
import com.data.access.core.BaseDao;
import com.data.access.core.EntityContainer;
import com.data.access.core.OrderDataField;
import com.data.access.domain.DataPage;
import com.data.access.inter.IDataField;
import com.data.access.inter.IDataObject;
import com.data.access.inter.IExpression;
import com.data.access.statement.SqlStatement;
import com.data.access.statement.UpdateStatement;
import com.netty.web.server.annotaction.RequestMapping;
import com.netty.web.server.core.ObjectTypes;
import com.netty.web.server.inter.IRequest;
import com.web.base.ObjectDefines;
import com.web.base.WebService;
import com.web.domain.ObjectDefine;
import com.web.exception.DeleteException;
import com.web.exception.NotFoundException;
import com.web.inter.IPrimaryKeyGenerator;
import com.web.ui.DataViewState;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @desc 提供一些常用的web接口
 */
public abstract class SimpleController<T extends Serializable>{
	//当前实体类型
	protected Class<T> entityType;
	//当前实体对应的web定义
	protected ObjectDefine objectDefine;
	//当前实体对应的dao基类对象，通过操作此对象实现增删改查
	protected BaseDao entityDao;

	//添加前，可以通过重载此方法在添加前操作数据
	protected void addBefore(IRequest request, T entity) {}
	//更新前，可以通过重载此方法在更新前操作数据
	protected void updateBefore(IRequest request, T entity) {}
	//删除前，可以通过重载此方法在删除前操作数据
	protected void deleteBefore(IRequest request, Object id) {}
	//获取数据前，可以通过重载此方法在获取数据前操作数据
	protected void getBefore(IRequest request, Object id) {}
	//批量删除数据前，可以通过重载此方法在批量删除数据前操作数据
	protected void batchDeleteBefore(IRequest request, List<Object> ids) {}
	//保存(添加，更新，删除)操作前，可以通过重载此方法在保存操作前操作数据
	protected void saveBefore(IRequest request, List<Map<String,Object>> addEntityMaps,
							  List<Map<String,Object>> updateEntityMaps, List<Object> deleteIds) {}
	//获取分页数据前，可以通过重载此方法在获取分页数据前操作数据
	protected void getDataPageBefore(IRequest request,IExpression filter,OrderDataField order) {}
	//获取列表数据前，可以通过重载此方法在获取列表数据前操作数据
	protected void getDataListBefore(IRequest request,IExpression filter,OrderDataField order) {}

	/**
	 * 构造方法
	 */
	@SuppressWarnings("all")
	public SimpleController()
	{
        // getClass here returns the runtime subclass, so for a subclass declared as
        // SimpleController<Foo> the first type argument is Foo. When the superclass is not
        // parameterized, entityType stays null.
        Type cls = super.getClass().getGenericSuperclass();
        if(cls instanceof ParameterizedType) {
    		ParameterizedType pt = (ParameterizedType)cls;
    		Type[] tps = pt.getActualTypeArguments();
    		try {
				// A failed Type-to-Class conversion is only printed, which leaves entityType null
				// for the lookups below.
				entityType = (Class<T>) ReflectUtil.getClass(tps[0]);
			} catch (Exception ex) {
                ex.printStackTrace();
			}
        }
		objectDefine = ObjectDefines.getObjectDefine(entityType);
		// An entity with no registered define still gets a fresh ObjectDefine, so objectDefine is
		// not null after this.
		if(objectDefine == null) {
			objectDefine = new ObjectDefine(entityType);
		}
		// Every endpoint dereferences entityDao, so the entity type must be present in the
		// container when the controller is built.
		entityDao = EntityContainer.objectContainer.get(entityType);
	}

	/**
	 * @desc <b>描述</b>：添加数据
	 */
	@RequestMapping(value="add")
	public int add(IRequest request){
		// The entity is built from all request parameters by getEntityData.
		T entityData = getEntityData(request);
		Object primaryVal = entityDao.getDataObject().getPrimaryKeyValue(entityData);
		//主键为空时生成新主键
		if(primaryVal == null) {
			primaryVal = objectDefine.getPrimaryKeyGenerator().newPrimaryKey(objectDefine);
			entityDao.getDataObject().setPrimaryKeyValue(entityData, primaryVal);
		}
		this.addBefore(request, entityData);
		return entityDao.insertSelective(entityData);
	}
	/**
	 * @desc <b>描述</b>：更新数据
	 */
	@RequestMapping(value="update")
	public int update(IRequest request){
		T entityData = getEntityData(request);
		// The hook may alter the entity before the selective update by primary key.
		this.updateBefore(request, entityData);
		return entityDao.updateSelectiveById(entityData);
	}
	/**
	 * @desc <b>描述</b>：删除数据
	 */
	@RequestMapping(value="delete")
	public int delete(IRequest request){
		// The parameter name is the primary field's name, so a field "id" is read from request
		// parameter "id". The string is then converted with that field's type.
		String fieldName = entityDao.getDataObject().primaryField().fieldName();
		String idStr = request.getParameter(fieldName);
		if(idStr == null)
			throw new DeleteException("request parmeters not exists name " + 
					fieldName + " parameter！");
		Object id = entityDao.getDataObject().primaryField().type().getObject(idStr);
		this.deleteBefore(request, id);
		int rowcount = entityDao.deleteById(id);
		//如果存在父级关联关系的，则把子级数据的父级字段置空
		if(rowcount > 0 && objectDefine.getParentKeyField() != null) {
			UpdateStatement statement = new UpdateStatement(entityDao.getDataObject());
			SqlStatement sqlStatement = statement
					.setNull(objectDefine.getParentKeyField())
					.where(objectDefine.getParentKeyField().eqValue(id)).build();
			rowcount = entityDao.update(sqlStatement);
			rowcount ++ ;
		}
		return rowcount;
	}
	/**
	 * @desc <b>描述</b>：根据id获取数据
	 */
	@RequestMapping(value="get")
	public Object get(IRequest request){
		// Same key lookup as delete, but a missing parameter raises NotFoundException instead.
		String fieldName = entityDao.getDataObject().primaryField().fieldName();
		String idStr = request.getParameter(fieldName);
		if(idStr == null)
			throw new NotFoundException("request parmeters not exists name " + 
					fieldName + " parameter！");
		Object id = entityDao.getDataObject().primaryField().type().getObject(idStr);
		this.getBefore(request, id);
		return entityDao.selectById(id);
	}
	/**
	 * @desc <b>描述</b>：根据id批量删除
	 */
	@RequestMapping(value="batchDelete")
	public int batchDelete(IRequest request) {
		String fieldName = entityDao.getDataObject().primaryField().fieldName();
		String idsStr = request.getParameter(fieldName);
		if(idsStr == null)
			throw new DeleteException("request parmeters not exists name " + 
					fieldName + " parameter！");
		// The key parameter holds comma-separated ids. "1,2,3" yields three ids, each converted
		// with the primary field's type.
		String[] idStrArray = idsStr.split(",");
		List<Object> ids = new ArrayList<Object>();
		Object id = null;
		for (String idStr : idStrArray) {
			id = entityDao.getDataObject().primaryField().type().getObject(idStr);
			ids.add(id);
		} 
		this.batchDeleteBefore(request, ids);
		int rowcount = entityDao.deleteByIds(ids);
		//如果存在父级关联关系的，则把子级数据的父级字段置空
		if(rowcount > 0 && objectDefine.getParentKeyField() != null) {
			UpdateStatement statement = new UpdateStatement(entityDao.getDataObject());
			SqlStatement sqlStatement = statement
					.setNull(objectDefine.getParentKeyField())
					.where(objectDefine.getParentKeyField().inValue(ids)).build();
			// Here the child count is added to the deleted count: 2 deleted rows with 5 children
			// return 7.
			rowcount += entityDao.update(sqlStatement);
		}
		return rowcount;
	}
	/**
	 * @desc <b>描述</b>：保存修改过的数据
	 */
	@RequestMapping(value="save")
	public int save(IRequest request,DataViewState dataViewState) {
		//对象转换
		JSONObject newObject = JSON.parseObject(dataViewState.getNewData());
		// Each of the three payloads is a JSON object whose entries stand for rows. A payload that
		// parses to null is skipped entirely.
		JSONObject updateObject = JSON.parseObject(dataViewState.getUpdateData());
		JSONObject deleteObject = JSON.parseObject(dataViewState.getDeleteData());
		JSONObject tempJsonObj = null;
		List<Map<String,Object>> addEntityMaps = new ArrayList<Map<String,Object>>();
		List<Map<String,Object>> updateEntityMaps = new ArrayList<Map<String,Object>>();
		List<Object> deleteIds = new ArrayList<Object>();
		Map<String,Object> dataMap = null;
		IDataObject dataObject = entityDao.getDataObject();
		Map<String,IDataField> dataFieldMap = dataObject.getDataFieldMap();
		IDataField dataField = null;
		if(newObject != null) {
			boolean isAutoIncrement = dataObject.primaryField().isAutoIncrement();
			IPrimaryKeyGenerator primarKeyGenerator = null;
			if(!isAutoIncrement) {
				primarKeyGenerator = objectDefine.getPrimaryKeyGenerator();
			}
			// Only entries whose value is a non-empty JSON object become rows. Field names not in
			// the data field map are dropped.
			for (Map.Entry<String, Object> jsonObject : newObject.entrySet()) {
				if(jsonObject.getValue() instanceof JSONObject) {
					tempJsonObj = (JSONObject) jsonObject.getValue();
					if(tempJsonObj.size() <= 0) {
						continue;
					}
					dataMap = new HashMap<String, Object>();
					for (Map.Entry<String, Object> fieldObject : tempJsonObj.entrySet()) {
						dataField = dataFieldMap.get(fieldObject.getKey());
						if(dataField == null) {
							continue;
						}
						dataField = dataFieldMap.get(fieldObject.getKey());
						// A primary key that is null, or whose text starts with "d", is replaced
						// by a newly generated key. Every other value is converted with its
						// field's type.
						if(dataField == dataObject.primaryField() && (fieldObject.getValue() == null || fieldObject.getValue().toString().startsWith("d")) ) {
							Object idVal = objectDefine.getPrimaryKeyGenerator().newPrimaryKey(objectDefine);
							dataMap.put(fieldObject.getKey(), idVal);
						} else {
							dataMap.put(fieldObject.getKey(), dataField.type().getObject(fieldObject.getValue()));
						}
					}
					addEntityMaps.add(dataMap);
				}
			}
		}
		if(updateObject != null) {
			for (Map.Entry<String, Object> jsonObject : updateObject.entrySet()) {
				if(jsonObject.getValue() instanceof JSONObject) {
					tempJsonObj = (JSONObject) jsonObject.getValue();
					if(tempJsonObj.size() <= 0) {
						continue;
					}
					dataMap = new HashMap<String, Object>();
					// For updates the entry key is the row's primary key value. It is stored under
					// the primary field name before the other fields.
					dataMap.put(dataObject.primaryField().fieldName(), 
							dataObject.primaryField().type().getObject(jsonObject.getKey()));
					for (Map.Entry<String, Object> fieldObject : tempJsonObj.entrySet()) {
						dataField = dataFieldMap.get(fieldObject.getKey());
						if(dataField == null) {
							continue;
						}
						if(fieldObject.getValue() == null) {
							//值为空时保留null，用来标识需要置空的字段
							dataMap.put(fieldObject.getKey(),null);
						} else {
							dataMap.put(fieldObject.getKey(), dataField.type().getObject(fieldObject.getValue()));
						}
					}
					updateEntityMaps.add(dataMap);
				}
			}
		}
		if(deleteObject != null && deleteObject.size() > 0) {
			Object id = null;
			for (Map.Entry<String, Object> jsonObject : deleteObject.entrySet()) {
				// Only the entry keys are used as ids to delete; the entry values are ignored.
				id = dataObject.primaryField().type().getObject(jsonObject.getKey());
				deleteIds.add(id);
			}
		}
		// The hook receives the mutable lists, so it can add, change or remove rows before any
		// write.
		this.saveBefore(request, addEntityMaps, updateEntityMaps, deleteIds);
		int rowcount = 0;
		//自定义数据执行添加操作
		if(addEntityMaps.size() > 0){
			for (Map<String, Object> dataMap1 : addEntityMaps) {
				rowcount += entityDao.insertSelective(dataMap1);
			}
		}
		if(updateEntityMaps.size() > 0){
			List<IDataField> nullDataFields = null;
			// Fields whose value is null are passed as fields to set null. For {id:5, name:null,
			// age:3}, name is set null and age is updated.
			for (Map<String, Object> dataMap2 : updateEntityMaps) {
				nullDataFields = new ArrayList<IDataField>();
				//查出值为空的数据
				for (Map.Entry<String, Object> entry : dataMap2.entrySet()) {
					if(entry.getValue() == null) {
						nullDataFields.add(dataFieldMap.get(entry.getKey()));
					}
				}
				if(nullDataFields.size() > 0) {
					rowcount += entityDao.updateSelective(dataMap2, 
							nullDataFields.toArray(new IDataField[0]));
				}else {
					rowcount += entityDao.updateSelective(dataMap2, new IDataField[0]);
				}
			}
		}
		if(deleteIds.size() > 0) {
			rowcount += entityDao.deleteByIds(deleteIds);
		}
		return rowcount;
	}
	/**
	 * @desc <b>描述</b>：根据当前页页码返回分页数据
	 */
	@RequestMapping(value="getDataPage")
	public DataPage<?> getDataPage(IRequest request,int pageIndex,int pageSize){
		// filter and order are parsed through WebService only when non-empty; otherwise null is
		// passed on. The page query selects all of the object's data fields.
		String filter = request.getParameter("filter");
		String order = request.getParameter("order");
		IDataObject dataObject = entityDao.getDataObject();
		IExpression expression = null;
		OrderDataField orderField = null;
		if(!Utils.isEmpty(filter)) {
			expression = WebService.parseExpression(entityDao,filter);
		}
		if(!Utils.isEmpty(order)) {
			orderField = WebService.parseOrderField(entityDao,order);
		}
		this.getDataPageBefore(request, expression, orderField);
		return entityDao.getDataPage(expression,orderField,pageIndex,pageSize,
				null,null,dataObject.dataFields());
	}

	/**
	 * @desc <b>描述</b>：获取列表数据
	 */
	@RequestMapping(value="getDataList")
	public List<Object> getDataList(IRequest request){
		String filter = request.getParameter("filter");
		String order = request.getParameter("order");
		entityDao.getDataObject();
		IExpression expression = null;
		OrderDataField orderField = null;
		// The query is built on a clone, not on the data object's base select itself, before the
		// filter and order are appended.
		SqlStatement sqlStatement = entityDao.getDataObject().getBaseSelect().clone();
		if(!Utils.isEmpty(filter)) {
			expression = WebService.parseExpression(entityDao,filter);
			sqlStatement.appendFilter(expression);
		}
		if(!Utils.isEmpty(order)) {
			orderField = WebService.parseOrderField(entityDao,order);
			sqlStatement.appendOrderBy(orderField);
		}
		this.getDataListBefore(request, expression,orderField);
		return entityDao.selectList(sqlStatement);
	}
	//根据前台传过来的参数构造实体
	T getEntityData(IRequest request)
	{
		// The parameter map holds each name with its list of values and is converted into T
		// through the entity's ObjectTypes handler.
		Map<String,List<String>> paramMap = request.getParameterMap();
		return (T) ObjectTypes.getObjectType(entityType).values(paramMap, null);
	}

}
