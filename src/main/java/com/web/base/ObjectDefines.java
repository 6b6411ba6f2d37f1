/*
 * Keeps every ObjectDefine in two static indexes, one by object id and one by the entity class
 * from getType. Each addObjectDefine overload builds or takes a definition and writes it into
 * both. The overloads differ only in which constructor they call and whether they set showMenu
 * before indexing. addDynamicObjectDefine builds on the seven-argument overload, marks the result
 * dynamic and also installs a POST route that serves data pages for it. Readers then fetch
 * definitions by id or by class.
 */
package com.web.base;

import com.data.access.domain.DataPage;
import com.netty.web.server.common.Utils;
import com.netty.web.server.core.WebContext;
import com.netty.web.server.inter.IAction;
import com.netty.web.server.inter.IRequest;
import com.netty.web.server.inter.IRequestFilter;
import com.netty.web.server.inter.IResponse;
import com.web.domain.DefaultDataField;
import com.web.domain.FieldDefine;
import com.web.domain.ObjectDefine;
import com.web.inter.IDynamicObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ObjectDefines {
	/**
	 * Key is getObjectId; a later definition with the same id replaces the earlier one.
	 */
	private static final Map<String, ObjectDefine> objectDefineMap = new HashMap<String, ObjectDefine>();
	/**
	 * Key is getType; if two ids share one entity class, this index keeps only the last one
	 * registered, while both stay in the id index.
	 */
	private static final Map<Class<?>, ObjectDefine> objectClassDefineMap = new HashMap<Class<?>, ObjectDefine>();

	/**
	 * Returns the live id map; entries put or removed through it do not touch the class index.
	 */
	public static Map<String, ObjectDefine> getObjectDefineMap() {
		return objectDefineMap;
	}

	public static void addObjectDefine(ObjectDefine objectDefine) {
		objectDefineMap.put(objectDefine.getObjectId(), objectDefine);
		objectClassDefineMap.put(objectDefine.getType(), objectDefine);
	}

	public static ObjectDefine addObjectDefine(String objectId, String entityClassName, String dislayFeildName) {
		ObjectDefine objectDefine = new ObjectDefine(objectId, entityClassName, dislayFeildName);
		objectDefineMap.put(objectId, objectDefine);
		objectClassDefineMap.put(objectDefine.getType(), objectDefine);
		return objectDefine;
	}

	public static ObjectDefine addObjectDefine(String objectId, String objectName, String entityClassName,
			String dislayFeildName) {
		ObjectDefine objectDefine = new ObjectDefine(objectId, objectName, entityClassName, dislayFeildName);
		objectDefineMap.put(objectId, objectDefine);
		objectClassDefineMap.put(objectDefine.getType(), objectDefine);
		return objectDefine;
	}

	public static ObjectDefine addObjectDefine(String objectId, String objectName, String entityClassName,
			String displayFieldName, String parentFiledName) {
		ObjectDefine objectDefine = new ObjectDefine(objectId, objectName, entityClassName, displayFieldName,
				parentFiledName);
		objectDefineMap.put(objectId, objectDefine);
		objectClassDefineMap.put(objectDefine.getType(), objectDefine);
		return objectDefine;
	}

	/**
	 * Mind the argument order: this overload takes parentFiledName before idGeneratorName, while
	 * the seven-argument one below takes idGeneratorName before parentFieldName; each forwards its
	 * arguments in the order it received them.
	 */
	public static ObjectDefine addObjectDefine(String objectId, String objectName, String entityClassName,
			String displayFieldName, String parentFiledName, String idGeneratorName) {
		ObjectDefine objectDefine = new ObjectDefine(objectId, objectName, entityClassName, displayFieldName,
				parentFiledName, idGeneratorName);
		objectDefineMap.put(objectId, objectDefine);
		objectClassDefineMap.put(objectDefine.getType(), objectDefine);
		return objectDefine;
	}

	public static ObjectDefine addObjectDefine(String objectId, String objectName, String entityClassName,
			String displayFieldName, String idGeneratorName, String parentFieldName,
			List<FieldDefine> _fieldDefines) {
		ObjectDefine objectDefine = new ObjectDefine(objectId, objectName, entityClassName, displayFieldName,
				idGeneratorName, parentFieldName, _fieldDefines);
		objectDefineMap.put(objectId, objectDefine);
		objectClassDefineMap.put(objectDefine.getType(), objectDefine);
		return objectDefine;
	}

	/**
	 * Same as the three-argument form, but sets showMenu before the definition is indexed.
	 */
	public static ObjectDefine addObjectDefine(String objectId, String entityClassName, String dislayFeildName,
			boolean isShowMenu) {
		ObjectDefine objectDefine = new ObjectDefine(objectId, entityClassName, dislayFeildName);
		objectDefine.setShowMenu(isShowMenu);
		objectDefineMap.put(objectId, objectDefine);
		objectClassDefineMap.put(objectDefine.getType(), objectDefine);
		return objectDefine;
	}

	public static ObjectDefine addObjectDefine(String objectId, String objectName, String entityClassName,
			String dislayFeildName, boolean isShowMenu) {
		ObjectDefine objectDefine = new ObjectDefine(objectId, objectName, entityClassName, dislayFeildName);
		objectDefine.setShowMenu(isShowMenu);
		objectDefineMap.put(objectId, objectDefine);
		objectClassDefineMap.put(objectDefine.getType(), objectDefine);
		return objectDefine;
	}

	public static ObjectDefine addObjectDefine(String objectId, String objectName, String entityClassName,
			String displayFieldName, String parentFiledName, boolean isShowMenu) {
		ObjectDefine objectDefine = new ObjectDefine(objectId, objectName, entityClassName, displayFieldName,
				parentFiledName);
		objectDefine.setShowMenu(isShowMenu);
		objectDefineMap.put(objectId, objectDefine);
		objectClassDefineMap.put(objectDefine.getType(), objectDefine);
		return objectDefine;
	}

	public static ObjectDefine addObjectDefine(String objectId, String objectName, String entityClassName,
			String displayFieldName, String parentFiledName, String idGeneratorName, boolean isShowMenu) {
		ObjectDefine objectDefine = new ObjectDefine(objectId, objectName, entityClassName, displayFieldName,
				parentFiledName, idGeneratorName);
		objectDefine.setShowMenu(isShowMenu);
		objectDefineMap.put(objectId, objectDefine);
		objectClassDefineMap.put(objectDefine.getType(), objectDefine);
		return objectDefine;
	}

	public static ObjectDefine addObjectDefine(String objectId, String objectName, String entityClassName,
			String displayFieldName, String idGeneratorName, String parentFieldName, List<FieldDefine> _fieldDefines,
			boolean isShowMenu) {
		ObjectDefine objectDefine = new ObjectDefine(objectId, objectName, entityClassName, displayFieldName,
				idGeneratorName, parentFieldName, _fieldDefines);
		objectDefine.setShowMenu(isShowMenu);
		objectDefineMap.put(objectId, objectDefine);
		objectClassDefineMap.put(objectDefine.getType(), objectDefine);
		return objectDefine;
	}

	/**
	 * Passes null as the field list.
	 */
	public static ObjectDefine addDynamicObjectDefine(IDynamicObject dynamicObject) {
		return addDynamicObjectDefine(dynamicObject, null);
	}

	public static ObjectDefine addDynamicObjectDefine(IDynamicObject dynamicObject,
			List<FieldDefine> _fieldDefines) {
		// Uses the overload where idGeneratorName comes first, so "none" is the id generator name
		// and the parent field is null.
		ObjectDefine define = ObjectDefines.addObjectDefine(dynamicObject.objectAlias(), dynamicObject.objectName(),
				dynamicObject.classFullName(), dynamicObject.displayFieldName(), "none", null, _fieldDefines);
		// Primary key and display field are set from the dynamic object's own field names, wrapped
		// as DefaultDataField.
		define.setPrimaryKeyField(new DefaultDataField(dynamicObject.primaryFieldName()));
		define.setDisplayField(new DefaultDataField(dynamicObject.displayFieldName()));
		define.setDynamicObject(true);
		// Registers a POST route at the object alias plus "/getDataPage"; e.g. alias "order" gives
		// "order/getDataPage".
		WebContext.addPostRouter(dynamicObject.objectAlias() + "/getDataPage", new IAction() {
			// The filter hook is empty, so a filter passed in is not kept.
			@Override
			public void registerFilter(IRequestFilter filter) {
			}

			@Override
			public void executeAction(IRequest request, IResponse response) {
				// Request and response are initialised before the parameters are read, and
				// released only after the body is flushed.
				request.init();
				response.init();
				try {
					Map<String, List<String>> paramMap = request.getParameterMap();
					// Every request parameter, with its list of values, goes to the dynamic
					// object, and the page it returns is serialised to JSON below.
					DataPage<?> dataPage = dynamicObject.loadDataSource(paramMap);
					response.writeBody(WebContext.responseResult.actionResult(Utils.toJson(dataPage)));
				} catch (Exception ex) {
					response.writeBody(WebContext.responseResult.exceptionResult(ex));
				}
				response.flushAndEnd();
				request.release();
				response.release();
			}

		});
		return define;

	}

	/**
	 * Null when no definition has this id.
	 */
	public static ObjectDefine getObjectDefine(String objectId) {
		return objectDefineMap.get(objectId);
	}

	/**
	 * Matches only the exact Class registered through getType; a subclass or superclass of the
	 * entity finds nothing.
	 */
	public static ObjectDefine getObjectDefine(Class<?> clzss) {

		return objectClassDefineMap.get(clzss);

	}

}
