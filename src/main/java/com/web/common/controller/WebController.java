/*
 * Serves generic create, read, update, delete, paging, listing, Excel export and import endpoints
 * for any object registered in ObjectDefines, running SQL through EntityContainer and the object's
 * BaseDao. Each endpoint resolves the definition and primary field and converts request text to
 * the key's type. When a user id field is defined, it applies that field's macro: fill on inserts,
 * check on key-based reads and writes, and filter on queries. A protected hook runs before the
 * database call. add and update pass child changes to save2, which links them to the parent key.
 */
package com.web.common.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.base.util.StringUtils;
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
import com.netty.web.server.exception.WebException;
import com.netty.web.server.inter.IFile;
import com.netty.web.server.inter.IRequest;
import com.netty.web.server.inter.IResponse;
import com.web.base.ExcelHelper;
import com.web.base.ObjectDefines;
import com.web.base.WebService;
import com.web.domain.ObjectDefine;
import com.web.exception.DeleteException;
import com.web.exception.NotFoundException;
import com.web.exception.SaveException;
import com.web.inter.IDataImportExport;
import com.web.inter.IPrimaryKeyGenerator;
import com.web.ui.DataViewState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;

/**
 * Abstract base for entity controllers; every before-hook has an empty body, so a subclass that
 * overrides none of them gets the plain generic behaviour, and the two IDataImportExport callbacks
 * are empty as well.
 */
public abstract class WebController implements IDataImportExport {
	/**
	 * 插入操作之前执行
	 *
	 * @param entity
	 */
	protected void addBefore(IRequest request, Object entity) {

	}

	/**
	 * 更新操作之前执行
	 *
	 * @param entity
	 */
	protected void updateBefore(IRequest request, Object entity) {
	}

	/**
	 * 删除操作之前执行
	 *
	 * @param id
	 */
	protected void deleteBefore(IRequest request, Object id) {

	}

	/**
	 * 获取操作之前执行
	 *
	 * @param id
	 */
	protected void getBefore(IRequest request, Object id) {

	}

	/**
	 * 批量删除操作之前执行
	 *
	 * @param request
	 * @param ids
	 */
	protected void batchDeleteBefore(IRequest request, List<Object> ids) {

	}

	/**
	 * 保存操作之前执行
	 *
	 * @param request
	 * @param addEntityMaps
	 * @param updateEntityMaps
	 * @param deleteIds
	 */
	protected void saveBefore(IRequest request, List<Map<String, Object>> addEntityMaps, List<Map<String, Object>> updateEntityMaps, List<Object> deleteIds) {

	}

	/**
	 * 分页操作之前执行
	 *
	 * @param request
	 * @param filter
	 * @param order
	 */
	protected void getDataPageBefore(IRequest request, IExpression filter, OrderDataField order) {

	}

	/**
	 * 查询列表之前执行
	 *
	 * @param request
	 * @param filter
	 * @param order
	 */
	protected void getDataListBefore(IRequest request, IExpression filter, OrderDataField order) {

	}

	/**
	 * Interface callback with an empty body; the export endpoint below has a different signature
	 * and hands this controller to ExcelHelper.
	 */
	@Override
	public void export(IRequest request, String filter, String order) {

	}

	/**
	 * Empty import callback from IDataImportExport; it is told apart from the import endpoint by
	 * its parameter list, which takes a data list instead of an IResponse.
	 */
	@Override
	public void importData(IRequest request, List<Object> importDataList) {
	}

	/**
	 * Builds the entity from request parameters, fills the owner field, ensures a primary key,
	 * runs addBefore, inserts, then saves child changes linked to the new key; the result is the
	 * key as a string, not a row count.
	 */
	@RequestMapping("add")
	public String add(IRequest request) {
		// 1.获取请求参数
		Object addEntity = WebService.getEntityByObjectId2(request);

		// The definition is looked up by the entity's runtime class, while the other endpoints
		// resolve it from the request; an unregistered class fails here before any SQL runs.
		ObjectDefine objectDefine = ObjectDefines.getObjectDefine(addEntity.getClass());

		if (objectDefine == null) {
			throw new SaveException("not found " + addEntity.getClass().getName() + " ObjectDefine instance！");
		}

		if (objectDefine.getUserIdField() != null) {

			// The owner value is filled before the insert so it is written with the row.
			objectDefine.getUserIdFieldMacro().fill(request, objectDefine, addEntity, 1);

		}

		// 2.获取主键值
		Object primaryVal = objectDefine.getObjectDao().getDataObject().getPrimaryKeyValue(addEntity);

		// 3.如果没有设置主键值，则设置主键值
		if (primaryVal == null || primaryVal.toString().equals("-1")) {
			// A missing key or the literal "-1" both lead to a generated key, which is written
			// back into the entity so the insert and the later child saves see the same value.
			primaryVal = objectDefine.getPrimaryKeyGenerator().newPrimaryKey(objectDefine);

			objectDefine.getObjectDao().getDataObject().setPrimaryKeyValue(addEntity, primaryVal);

		}
		// 4.保存之前执行
		this.addBefore(request, addEntity);

		// 5.执行sql语句
		int rowcount = EntityContainer.insertSelective(addEntity);

		// 6.返回数据主键值
		if (objectDefine.getObjectDao().getDataObject().primaryField().isAutoIncrement()) {
			// For an auto-increment key the database assigns the value, so it is read again from
			// the entity after insertSelective instead of taken from the generator.
			primaryVal = objectDefine.getObjectDao().getDataObject().getPrimaryKeyValue(addEntity);
		}

		// Child rows are saved only when the insert reported at least one row; with zero rows the
		// key is still returned.
		if (rowcount > 0) {
			String dataViewStates = request.getParameter("dataViewStates");
			if (!StringUtils.isEmpty(dataViewStates)) {
				// dataViewStates is a JSON array of objects; each property name is the relation
				// field on the child object and its value is a serialized DataViewState, so
				// [{"parentId":"{...}"}] saves those child changes with parentId set to the new
				// key.
				JSONArray relViewStates = JSON.parseArray(dataViewStates);

				DataViewState dataViewState = null;

				JSONObject jsonObject = null;

				for (int i = 0; i < relViewStates.size(); i++) {
					jsonObject = relViewStates.getJSONObject(i);

					for (Entry<String, Object> entry : jsonObject.entrySet()) {
						dataViewState = JSON.parseObject(entry.getValue().toString(), DataViewState.class);

						// Row counts from save2 are not added here; add's result stays the key
						// string.
						this.save2(request, dataViewState, entry.getKey(), primaryVal);
					}
				}
			}
		}

		return primaryVal.toString();

	}

	/**
	 * update(request) : int 方法用于更新数据<br/>
	 *
	 * @param request
	 *            IRequest 请求
	 * @return int 受影响的行数
	 */
	@RequestMapping("update")
	public int update(IRequest request) {

		// Any non-null entityState, even an empty string, skips the owner check, the hook and the
		// main-row update; only the child view states below are saved.
		String entityState = request.getParameter("entityState");

		// -1 means no main-row update ran; it is raised to 0 below so child counts add onto zero.
		int rowcount = -1;

		Object updateEntity = null;

		ObjectDefine objectDefine = WebService.getObjectDefine(request);

		// The definition and the entity are both resolved from the same request, so they describe
		// the same object type.
		updateEntity = WebService.getEntityByObjectId2(request);

		if (entityState == null) {
			if (objectDefine.getUserIdField() != null) {

				// The owner check gets the key read from the posted entity and runs before
				// updateBefore.
				objectDefine.getUserIdFieldMacro().check(request, objectDefine, objectDefine.getPrimaryKeyField().getMetaObjectValue(updateEntity));

			}

			this.updateBefore(request, updateEntity);

			// Field names the client asks to set to null are matched by fieldName against the
			// DAO's data fields; names matching no field are dropped, and the matches are passed
			// to updateSelective apart from the entity's values.
			List<String> nullFieldsNames = WebService.getNullFieldNames(request);

			List<IDataField> nullFields = new ArrayList<>();

			if (nullFieldsNames.size() > 0) {
				Class<?> updateClass = objectDefine.getType();

				// The DAO is found by the definition's type; contains is a linear scan of the
				// names for each field, so the cost grows as fields times names.
				BaseDao dao = EntityContainer.objectContainer.get(updateClass);
				for (IDataField df : dao.getDataObject().dataFields()) {

					if (nullFieldsNames.contains(df.fieldName())) {

						nullFields.add(df);

					}
				}
			}

			// With no requested nulls an empty array is passed.
			rowcount = EntityContainer.updateSelective(updateEntity, nullFields.toArray(new IDataField[0]));

		}

		if (rowcount < 0) {
			rowcount = 0;
		}

		String dataViewStates = request.getParameter("dataViewStates");

		if (!StringUtils.isEmpty(dataViewStates)) {
			JSONArray relViewStates = JSON.parseArray(dataViewStates);

			DataViewState dataViewState = null;

			JSONObject jsonObject = null;

			// Children are linked to the key taken from the posted entity.
			Object primaryVal = objectDefine.getObjectDao().getDataObject().getPrimaryKeyValue(updateEntity);

			for (int i = 0; i < relViewStates.size(); i++) {
				jsonObject = relViewStates.getJSONObject(i);

				for (Entry<String, Object> entry : jsonObject.entrySet()) {
					dataViewState = JSON.parseObject(entry.getValue().toString(), DataViewState.class);

					// Unlike add, update adds each child save's row count into its result.
					rowcount += this.save2(request, dataViewState, entry.getKey(), primaryVal);

				}
			}
		}

		return rowcount;

	}

	/**
	 * delete(request) : int 方法用于根据主键删除数据<br/>
	 *
	 * @param request
	 *            IRequest 请求
	 * @return int 受影响的行数
	 */
	@RequestMapping("delete")
	public int delete(IRequest request) {
		ObjectDefine define = WebService.getObjectDefine(request);
		Class<?> deleteClass = define.getType();

		BaseDao dao = EntityContainer.objectContainer.get(deleteClass);

		String fieldName = dao.getDataObject().primaryField().fieldName();

		// The key is read from a parameter named after the primary field itself; with key field
		// "id", a request with id=42 is converted by type().getObject to the field's Java type
		// before use.
		String idStr = request.getParameter(fieldName);

		if (idStr == null) {
			throw new DeleteException("request parmeters not exists name " + fieldName + " parameter！");
		}

		Object id = dao.getDataObject().primaryField().type().getObject(idStr);

		if (define.getUserIdField() != null) {

			// The owner check runs before deleteBefore and before the delete, in that order.
			define.getUserIdFieldMacro().check(request, define, id);
		}

		this.deleteBefore(request, id);

		int rowcount = EntityContainer.deleteById(deleteClass, id);

		// For definitions with a parent key field, rows whose parent key equals the deleted key
		// get that column set to NULL rather than being deleted, and their count is added;
		// deleting one row with three children returns 1 + 3 = 4.
		if (define.getParentKeyField() != null) {

			UpdateStatement statement = new UpdateStatement(dao.getDataObject());

			SqlStatement sqlStatement = statement.setNull(define.getParentKeyField()).where(define.getParentKeyField().eqValue(id)).build();

			rowcount += dao.update(sqlStatement);

		}

		return rowcount;

	}

	/**
	 * Resolves the definition and entity class separately from the request; getBefore runs before
	 * the owner check, the reverse of delete's order, and the result is whatever selectById
	 * returns for the converted key.
	 */
	@RequestMapping("get")
	public Object get(IRequest request) {

		ObjectDefine objectDefine = WebService.getObjectDefine(request);

		Class<?> entityClass = WebService.getEntityClassByObjectId(request);

		BaseDao dao = EntityContainer.objectContainer.get(entityClass);

		String fieldName = dao.getDataObject().primaryField().fieldName();

		String idStr = request.getParameter(fieldName);

		if (idStr == null) {
			throw new NotFoundException("request parmeters not exists name " + fieldName + " parameter！");
		}

		Object id = dao.getDataObject().primaryField().type().getObject(idStr);

		this.getBefore(request, id);

		if (objectDefine.getUserIdField() != null) {

			objectDefine.getUserIdFieldMacro().check(request, objectDefine, id);

		}

		return dao.selectById(id);

	}

	/**
	 * The primary field's parameter holds comma-separated keys, each converted with the key's
	 * type, so id=3,7,9 becomes the list [3, 7, 9].
	 */
	@RequestMapping("batchDelete")
	public int batchDelete(IRequest request) {
		ObjectDefine define = WebService.getObjectDefine(request);

		Class<?> deleteClass = define.getType();

		BaseDao dao = EntityContainer.objectContainer.get(deleteClass);

		String fieldName = dao.getDataObject().primaryField().fieldName();

		String idsStr = request.getParameter(fieldName);

		if (idsStr == null) {
			throw new DeleteException("request parmeters not exists name " + fieldName + " parameter！");
		}

		String[] idStrArray = idsStr.split(",");
		List<Object> ids = new ArrayList<>();

		Object id = null;

		for (String idStr : idStrArray) {
			id = dao.getDataObject().primaryField().type().getObject(idStr);

			ids.add(id);
		}

		if (define.getUserIdField() != null) {

			// The whole list is checked in one call before the hook; batchDeleteBefore receives
			// that same mutable list, and deleteByIds uses the list as it stands after the hook.
			define.getUserIdFieldMacro().check(request, define, ids);

		}

		this.batchDeleteBefore(request, ids);

		int rowcount = EntityContainer.deleteByIds(deleteClass, ids);

		if (define.getParentKeyField() != null) {

			UpdateStatement statement = new UpdateStatement(dao.getDataObject());

			// Same orphan handling as delete, using IN over every deleted key.
			SqlStatement sqlStatement = statement.setNull(define.getParentKeyField()).where(define.getParentKeyField().inValue(ids)).build();

			rowcount += dao.update(sqlStatement);

		}

		return rowcount;

	}

	/**
	 * save(request,dataViewState) : int 方法用于保存新增、更新和删除的数据<br/>
	 *
	 * @param request
	 *            IRequest 请求
	 * @param dataViewState
	 *            DataViewState 改变的数据
	 * @return int 返回受影响的行数
	 */
	@RequestMapping("save")
	public int save(IRequest request, DataViewState dataViewState) {

		// New and update data map a row key to an object of field values; for delete data only the
		// property names are used; a null parse result is treated below as nothing to do.
		JSONObject newObject = JSON.parseObject(dataViewState.getNewData());

		JSONObject updateObject = JSON.parseObject(dataViewState.getUpdateData());

		JSONObject deleteObject = JSON.parseObject(dataViewState.getDeleteData());

		JSONObject tempJsonObj = null;

		List<Map<String, Object>> addEntityMaps = new ArrayList<>();

		List<Map<String, Object>> updateEntityMaps = new ArrayList<>();

		List<Object> deleteIds = new ArrayList<>();

		Map<String, Object> dataMap = null;

		// The target definition comes from the view state's objectId, not from the request.
		ObjectDefine objectDefine = ObjectDefines.getObjectDefine(dataViewState.getObjectId());

		if (objectDefine == null) {
			throw new SaveException("not found " + dataViewState.getObjectId() + " ObjectDefine instance！");
		}

		IDataObject dataObject = objectDefine.getObjectDao().getDataObject();

		// 获取数据字段集合
		Map<String, IDataField> dataFieldMap = dataObject.getDataFieldMap();

		IDataField dataField = null;

		if (newObject != null) {

			// The generator is fetched only for non-auto-increment keys, so a null generator here
			// means either auto-increment or none configured; the exception below covers only the
			// second case.
			boolean isAutoIncrement = dataObject.primaryField().isAutoIncrement();

			IPrimaryKeyGenerator primarKeyGenerator = null;
			if (!isAutoIncrement) {
				primarKeyGenerator = objectDefine.getPrimaryKeyGenerator();
			}

			// Outer property names of the new data are not used; a row that is not a JSON object,
			// or is an empty one, is skipped.
			for (Entry<String, Object> jsonObject : newObject.entrySet()) {
				if (jsonObject.getValue() instanceof JSONObject) {
					tempJsonObj = (JSONObject) jsonObject.getValue();
					if (tempJsonObj.size() > 0) {
						dataMap = new HashMap<>();
						for (Entry<String, Object> fieldObject : tempJsonObj.entrySet()) {
							dataField = dataFieldMap.get(fieldObject.getKey());
							if (dataField == null) {
								// 不在数据字段集合中的字段将被捨弃
								continue;
							}

							dataField = dataFieldMap.get(fieldObject.getKey());
							// The primary field is handled apart: an auto-increment key is left
							// out for the database, and a null value or one whose text begins with
							// "d" or "_" is replaced by a generated key; any other value is kept
							// as the client's key.
							if (dataField == dataObject.primaryField()) {

								if (isAutoIncrement) {
									// 跳過自增主鍵
									continue;
								}

								if (fieldObject.getValue() == null || fieldObject.getValue().toString().startsWith("d") || fieldObject.getValue().toString().startsWith("_")) {
									// 生成新的主键
									if (primarKeyGenerator == null) {
										throw new SaveException("not found " + objectDefine.getType().getName() + " INewPrimaryKey instance！");
									}

									dataMap.put(fieldObject.getKey(), primarKeyGenerator.newPrimaryKey(objectDefine));
									continue;
								}
							}

							// Null field values are left out of the insert map; save2 has no such
							// check.
							if (fieldObject.getValue() != null) {
								dataMap.put(fieldObject.getKey(), dataField.type().getObject(fieldObject.getValue()));
							}

						}

						addEntityMaps.add(dataMap);

					}
				}
			}

		}

		if (updateObject != null) {
			for (Entry<String, Object> jsonObject : updateObject.entrySet()) {
				if (jsonObject.getValue() instanceof JSONObject) {
					tempJsonObj = (JSONObject) jsonObject.getValue();
					if (tempJsonObj.size() > 0) {
						dataMap = new HashMap<>();
						// For updates the outer property name is the row's key, converted with the
						// primary field's type and stored under its name: {"12":{"name":"x"}} with
						// key field id gives {id:12, name:"x"}; a key field inside the row object
						// overwrites this entry because it is put later.
						dataMap.put(dataObject.primaryField().fieldName(), dataObject.primaryField().type().getObject(jsonObject.getKey()));

						for (Entry<String, Object> fieldObject : tempJsonObj.entrySet()) {
							dataField = dataFieldMap.get(fieldObject.getKey());

							if (dataField == null) {
								// 不在数据字段集合中的字段将被捨弃
								continue;
							}

							// Explicit nulls stay in the map as null entries so the update phase
							// can list them as fields to clear.
							if (fieldObject.getValue() == null) {
								dataMap.put(fieldObject.getKey(), null);
								continue;
							}

							dataMap.put(fieldObject.getKey(), dataField.type().getObject(fieldObject.getValue()));

						}

						updateEntityMaps.add(dataMap);

					}
				}
			}

		}

		if (deleteObject != null && deleteObject.size() > 0) {
			Object id = null;
			for (Entry<String, Object> jsonObject : deleteObject.entrySet()) {

				// Only the property names of the delete data are used as keys; their values are
				// ignored.
				id = dataObject.primaryField().type().getObject(jsonObject.getKey());

				deleteIds.add(id);

			}
		}

		// saveBefore receives the three parsed, mutable lists, and every step below works from
		// them as they stand after the hook.
		this.saveBefore(request, addEntityMaps, updateEntityMaps, deleteIds);

		int rowcount = 0;

		if (addEntityMaps.size() > 0) {

			for (Map<String, Object> dataMap1 : addEntityMaps) {

				// The owner fill runs per row after the hook, so rows added by saveBefore are
				// filled too; rows are inserted one at a time, unlike save2's batch insert.
				if (objectDefine.getUserIdField() != null) {

					objectDefine.getUserIdFieldMacro().fill(request, objectDefine, dataMap1, 2);

				}

				rowcount += EntityContainer.insertSelective(objectDefine.getType(), dataMap1);

			}

		}

		if (updateEntityMaps.size() > 0) {

			List<IDataField> nullDataFields = null;

			// All update keys are checked in one call before any row is updated.
			if (objectDefine.getUserIdField() != null) {

				List<Object> checkIds = new ArrayList<>();

				for (Map<String, Object> dm : updateEntityMaps) {

					checkIds.add(dm.get(dataObject.primaryField().fieldName()));
				}

				objectDefine.getUserIdFieldMacro().check(request, objectDefine, checkIds);

			}

			for (Map<String, Object> dataMap1 : updateEntityMaps) {
				nullDataFields = new ArrayList<>();

				// Each null-valued entry becomes an IDataField looked up by name and passed to
				// updateSelective for clearing.
				for (Entry<String, Object> entry : dataMap1.entrySet()) {
					if (entry.getValue() == null) {

						nullDataFields.add(dataFieldMap.get(entry.getKey()));

					}
				}

				if (nullDataFields.size() > 0) {

					rowcount += EntityContainer.updateSelective(objectDefine.getType(), dataMap1, nullDataFields.toArray(new IDataField[0]));
				}

				else {
					rowcount += EntityContainer.updateSelective(objectDefine.getType(), dataMap1, new IDataField[0]);

				}

			}

		}

		// Deletes run last, after inserts and updates, with one owner check over all keys; no
		// parent-key columns are nulled here, unlike the delete endpoint.
		if (deleteIds.size() > 0) {
			if (objectDefine.getUserIdField() != null) {
				objectDefine.getUserIdFieldMacro().check(request, objectDefine, deleteIds);
			}

			rowcount += EntityContainer.deleteByIds(objectDefine.getType(), deleteIds);

		}

		return rowcount;

	}

	/**
	 *
	 * getDataPage(request,pageIndex,pageSize) : DataPage<?><br/>
	 * 方法用于分页获取数据集<br/>
	 *
	 * @param request
	 *            IRequest 请求
	 * @param pageIndex
	 *            int 当前页码
	 * @param pageSize
	 *            int 分页大小
	 * @return DataPage<?> 分页结果
	 */
	@RequestMapping("getDataPage")
	public DataPage<?> getDataPage(IRequest request, int pageIndex, int pageSize) {
		// The filter is built by ANDing up to three parts in order: the parsed filter text, the
		// owner filter, then the object filter from WebService; each missing part is skipped, and
		// with none the expression stays null.
		ObjectDefine define = WebService.getObjectDefine(request);

		String filter = request.getParameter("filter");

		String order = request.getParameter("order");

		Class<?> entityClass = WebService.getEntityClassByObjectId(request);

		BaseDao entityDao = EntityContainer.objectContainer.get(entityClass);

		// A class with no registered DAO stops here before any filter parsing.
		if (entityDao == null) {
			throw new SaveException("not found " + entityClass.getName() + " BaseDao instance！");
		}

		IDataObject dataObject = entityDao.getDataObject();

		IExpression expression = null;

		OrderDataField orderField = null;

		if (!Utils.isEmpty(filter)) {

			// The filter text is parsed against this DAO so its names resolve to the DAO's fields.
			expression = WebService.parseExpression(entityDao, filter);

		}

		if (define.getUserIdField() != null) {

			if (expression == null) {
				expression = define.getUserIdFieldMacro().filter(request, define);
			}

			else {
				expression = expression.and(define.getUserIdFieldMacro().filter(request, define));

			}

		}

		IExpression objectFilter = WebService.getObjectFilter(define, request);

		if (objectFilter != null) {

			if (expression == null) {
				expression = objectFilter;
			}

			else {
				expression = expression.and(objectFilter);
			}

		}

		if (!Utils.isEmpty(order)) {

			orderField = WebService.parseOrderField(entityDao, order);

		}

		// The hook gets the same expression and order objects that are then passed to getDataPage.
		this.getDataPageBefore(request, expression, orderField);

		// pageIndex and pageSize are handed over unchanged, and every data field of the object is
		// selected.
		return EntityContainer.getDataPage(entityClass, expression, orderField, pageIndex, pageSize, null, dataObject.dataFields());
	}

	/**
	 * getDataList(request) : List<Object><br/>
	 * 方法用于获取数据集合<br/>
	 *
	 * @param request
	 *            IRequest 请求
	 * @return List<Object> 数据集合
	 */
	@RequestMapping("getDataList")
	public List<Object> getDataList(IRequest request) {
		// Filters and ordering are appended to a clone of the DAO's base select rather than to the
		// base select itself.
		ObjectDefine define = WebService.getObjectDefine(request);

		String filter = request.getParameter("filter");

		String order = request.getParameter("order");

		Class<?> entityClass = WebService.getEntityClassByObjectId(request);

		BaseDao entityDao = EntityContainer.objectContainer.get(entityClass);

		if (entityDao == null) {
			throw new SaveException("not found " + entityClass.getName() + " BaseDao instance！");
		}

		entityDao.getDataObject();

		IExpression expression = null;

		OrderDataField orderField = null;

		SqlStatement sqlStatement = entityDao.getDataObject().getBaseSelect().clone();

		if (!Utils.isEmpty(filter)) {

			expression = WebService.parseExpression(entityDao, filter);

			sqlStatement.appendFilter(expression);
		}

		if (define.getUserIdField() != null) {

			// Unlike getDataPage, each filter part is appended to the statement on its own instead
			// of being combined into one expression.
			sqlStatement.appendFilter(define.getUserIdFieldMacro().filter(request, define));
		}

		IExpression objectFilter = WebService.getObjectFilter(define, request);

		if (objectFilter != null) {

			sqlStatement.appendFilter(objectFilter);
		}

		if (!Utils.isEmpty(order)) {

			orderField = WebService.parseOrderField(entityDao, order);

			sqlStatement.appendOrderBy(orderField);
		}

		// The hook runs after the statement is built and receives only the parsed filter text, not
		// the owner or object filters.
		this.getDataListBefore(request, expression, orderField);

		return entityDao.selectList(sqlStatement);
	}

	/**
	 * export(request,response) : void
	 * </br>
	 * 方法用于配置表格并导出为excel文件<br/>
	 *
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	@RequestMapping("export")
	public void export(IRequest request, IResponse response) throws IOException {
		// Hands the request, response and this controller to ExcelHelper, with null as the last
		// argument.
		ExcelHelper.export(request, response, this, null);

	}

	/**
	 * importData(request,response) : int
	 * </br>
	 * 方法用于将Excel文件数据导入<br/>
	 *
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	@RequestMapping("import")
	public int importData(IRequest request, IResponse response) throws Exception {

		// The upload must arrive in the field "importFile"; definitions with a parent key field
		// are imported as a tree through importTreeData, and all others through importData.
		IFile file = request.getFile("importFile");

		if (file == null) {
			throw new WebException("没有上传导入的文件！");
		}

		ObjectDefine objectDefine = WebService.getObjectDefine(request);

		if (objectDefine == null) {
			throw new NotFoundException("未知的导入对象！");
		}

		if (objectDefine.getParentKeyField() != null) {
			return ExcelHelper.importTreeData(request, response, this);

		}

		else {
			return ExcelHelper.importData(request, response, this);
		}

	}

	/**
	 * save2(request,dataViewState,relationFieldName,fieldValue) : int
	 * 方法用于保存关联的新增、更新和删除的数据<br/>
	 *
	 * @param request
	 *            IRequest 请求
	 * @param dataViewState
	 *            DataViewState 改变的数据
	 * @param relationFieldName
	 *            String 关联字段名
	 * @param fieldValue
	 *            Object 关联字段值
	 * @return int 返回受影响的行数
	 *
	 */
	public int save2(IRequest request, DataViewState dataViewState, String relationFieldName, Object fieldValue) {

		// Parses like save, but every new row gets relationFieldName set to fieldValue, new rows
		// are taken in sorted key order, there is no saveBefore hook, and inserts go through one
		// batch call.
		JSONObject newObject = JSON.parseObject(dataViewState.getNewData());

		JSONObject updateObject = JSON.parseObject(dataViewState.getUpdateData());

		JSONObject deleteObject = JSON.parseObject(dataViewState.getDeleteData());

		JSONObject tempJsonObj = null;

		List<Map<String, Object>> addEntityMaps = new ArrayList<>();

		List<Map<String, Object>> updateEntityMaps = new ArrayList<>();

		List<Object> deleteIds = new ArrayList<>();

		Set<String> sortKeys = null;

		Map<String, Object> dataMap = null;

		ObjectDefine objectDefine = ObjectDefines.getObjectDefine(dataViewState.getObjectId());

		if (objectDefine == null) {
			throw new SaveException("not found " + dataViewState.getObjectId() + " ObjectDefine instance！");
		}

		IDataObject dataObject = objectDefine.getObjectDao().getDataObject();

		// 获取数据字段集合
		Map<String, IDataField> dataFieldMap = dataObject.getDataFieldMap();

		IDataField dataField = null;

		Object tempValueObject = null;

		if (newObject != null) {

			boolean isAutoIncrement = dataObject.primaryField().isAutoIncrement();

			IPrimaryKeyGenerator primarKeyGenerator = null;
			if (!isAutoIncrement) {
				primarKeyGenerator = objectDefine.getPrimaryKeyGenerator();
			}

			// The TreeSet orders new-row keys as strings, so keys "d1", "d10", "d2" are processed
			// as d1, d10, d2, and the batch insert receives the rows in that order.
			sortKeys = new TreeSet<>();

			for (String key : newObject.keySet()) {
				sortKeys.add(key);
			}

			for (String k : sortKeys) {
				tempValueObject = newObject.get(k);

				if (tempValueObject instanceof JSONObject) {
					tempJsonObj = (JSONObject) tempValueObject;

					if (tempJsonObj.size() > 0) {
						dataMap = new HashMap<>();

						for (Entry<String, Object> fieldObject : tempJsonObj.entrySet()) {
							dataField = dataFieldMap.get(fieldObject.getKey());
							if (dataField == null) {
								// 不在数据字段集合中的字段将被捨弃
								continue;
							}

							dataField = dataFieldMap.get(fieldObject.getKey());
							if (dataField == dataObject.primaryField()) {
								if (isAutoIncrement) {
									// 跳過自增主鍵
									continue;

								}

								if (fieldObject.getValue() == null || fieldObject.getValue().toString().startsWith("d") || fieldObject.getValue().toString().startsWith("_")) {
									// 生成新的主键
									if (primarKeyGenerator == null) {
										throw new SaveException("not found " + objectDefine.getType().getName() + " INewPrimaryKey instance！");
									}

									dataMap.put(fieldObject.getKey(), primarKeyGenerator.newPrimaryKey(objectDefine));
									continue;
								}
							}

							// Unlike save, a null field value is passed through getObject instead
							// of being dropped.
							dataMap.put(fieldObject.getKey(), dataField.type().getObject(fieldObject.getValue()));

						}

						// The relation value is put after the field loop, so it replaces any value
						// the client sent for that field.
						dataMap.put(relationFieldName, fieldValue);

						addEntityMaps.add(dataMap);

					}
				}
			}

		}

		if (updateObject != null) {
			for (Entry<String, Object> jsonObject : updateObject.entrySet()) {
				if (jsonObject.getValue() instanceof JSONObject) {
					tempJsonObj = (JSONObject) jsonObject.getValue();
					if (tempJsonObj.size() > 0) {
						dataMap = new HashMap<>();
						dataMap.put(dataObject.primaryField().fieldName(), dataObject.primaryField().type().getObject(jsonObject.getKey()));

						for (Entry<String, Object> fieldObject : tempJsonObj.entrySet()) {
							dataField = dataFieldMap.get(fieldObject.getKey());

							if (dataField == null) {
								// 不在数据字段集合中的字段将被捨弃
								continue;
							}

							if (fieldObject.getValue() == null) {
								dataMap.put(fieldObject.getKey(), null);
								continue;
							}

							dataMap.put(fieldObject.getKey(), dataField.type().getObject(fieldObject.getValue()));

						}

						updateEntityMaps.add(dataMap);

					}
				}
			}

		}

		if (deleteObject != null && deleteObject.size() > 0) {
			Object id = null;
			for (Entry<String, Object> jsonObject : deleteObject.entrySet()) {

				id = dataObject.primaryField().type().getObject(jsonObject.getKey());

				deleteIds.add(id);

			}
		}

		int rowcount = 0;

		if (addEntityMaps.size() > 0) {

			// The owner field is filled on each map before the single batch insert.
			if (objectDefine.getUserIdField() != null) {
				for (Map<String, Object> dataMap1 : addEntityMaps) {

					if (objectDefine.getUserIdField() != null) {

						objectDefine.getUserIdFieldMacro().fill(request, objectDefine, dataMap1, 2);

					}

				}

			}

			// All new rows go into one batchInsertSelective call, and its return is added to the
			// count.
			rowcount += EntityContainer.batchInsertSelective(objectDefine.getType(), addEntityMaps);

		}

		if (updateEntityMaps.size() > 0) {

			// All update keys are checked together before any row is updated, as in save.
			if (objectDefine.getUserIdField() != null) {

				List<Object> checkIds = new ArrayList<>();

				for (Map<String, Object> dm : updateEntityMaps) {

					checkIds.add(dm.get(dataObject.primaryField().fieldName()));
				}

				objectDefine.getUserIdFieldMacro().check(request, objectDefine, checkIds);

			}

			List<IDataField> nullDataFields = null;

			for (Map<String, Object> dataMap1 : updateEntityMaps) {
				nullDataFields = new ArrayList<>();

				for (Entry<String, Object> entry : dataMap1.entrySet()) {
					if (entry.getValue() == null) {

						nullDataFields.add(dataFieldMap.get(entry.getKey()));

					}
				}

				if (nullDataFields.size() > 0) {

					rowcount += EntityContainer.updateSelective(objectDefine.getType(), dataMap1, nullDataFields.toArray(new IDataField[0]));
				}

				else {
					rowcount += EntityContainer.updateSelective(objectDefine.getType(), dataMap1, new IDataField[0]);

				}

			}

		}

		// Deletes use only the posted keys and run last, after the owner check over the whole
		// list.
		if (deleteIds.size() > 0) {
			if (objectDefine.getUserIdField() != null) {
				objectDefine.getUserIdFieldMacro().check(request, objectDefine, deleteIds);
			}

			rowcount += EntityContainer.deleteByIds(objectDefine.getType(), deleteIds);

		}

		return rowcount;

	}

}
