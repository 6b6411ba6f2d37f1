/*
 * Describes one field of an object definition and is built in one of two ways. The first takes an
 * editor attribute map and sets the object type to -1; the second takes a referenced object id and
 * type and leaves the map null. ObjectDefine's constructor sets the owner back-reference, and
 * ObjectDefine's join methods read the map's joinFeild entry.
 */
package com.web.domain;

import java.util.Map;

public class FieldDefine {
	private String fieldName;
	private String objectId;
	private int objectType;
	/**
	 * Stays -1 until setOrder is called.
	 */
	private int order = -1;
	private Map<String, Object> editorAttributes;
	private ObjectDefine ownerObjectDefine;

	public FieldDefine(String _fieldName, Map<String, Object> _editorAttributes) {
		fieldName = _fieldName;
		// -1 marks that this form names no object type; objectId stays null.
		objectType = -1;
		editorAttributes = _editorAttributes;
	}

	/**
	 * Leaves editorAttributes null, so ObjectDefine's join scans skip field definitions made this
	 * way.
	 */
	public FieldDefine(String _fieldName, String _objectId, int _objectType) {
		fieldName = _fieldName;
		objectId = _objectId;
		objectType = _objectType;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public int getObjectType() {
		return objectType;
	}

	public void setObjectType(int objectType) {
		this.objectType = objectType;
	}

	public Map<String, Object> getEditorAttributes() {
		return editorAttributes;
	}

	public void setEditorAttributes(Map<String, Object> editorAttributes) {
		this.editorAttributes = editorAttributes;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public ObjectDefine getOwnerObjectDefine() {
		return ownerObjectDefine;
	}

	public void setOwnerObjectDefine(ObjectDefine ownerObjectDefine) {
		this.ownerObjectDefine = ownerObjectDefine;
	}

}
