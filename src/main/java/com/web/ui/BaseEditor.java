/*
 * Common settings of every column editor: whether empty is allowed, a maximum length, an object
 * type code and copied editor attributes. Subclasses add their own settings, and getEditorType
 * names them.
 */
package com.web.ui;

import com.web.domain.FieldDefine;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 编辑器基类，随DataGridColumn序列化给前端
 */
public abstract class BaseEditor {
	private boolean isNull = true;
	private int maxLength;
	/** 0:枚举, -1:无对象, 1/2:列表/树对象 */
	private int objectType = -1;
	private Map<String, Object> editorAttributes;

	/**
	 * 编辑器类型（类名），供前端区分编辑器
	 */
	public String getEditorType() {
		// Returns the simple class name, e.g. "DateBox" for a DateBox, so a new subclass gets its
		// own type with no extra code.
		return getClass().getSimpleName();
	}

	public boolean getIsNull() {
		return isNull;
	}

	public void setIsNull(boolean isNull) {
		this.isNull = isNull;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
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

	/**
	 * 只复制字段定义的编辑属性，不保留FieldDefine本身
	 */
	public void setEditorAttributes(FieldDefine fieldDefine) {
		Map<String, Object> attributes = fieldDefine.getEditorAttributes();
		// The LinkedHashMap copy keeps the attribute order, and later edits to the FieldDefine's
		// map don't reach it.
		this.editorAttributes = attributes == null ? null : new LinkedHashMap<String, Object>(attributes);
	}
}
