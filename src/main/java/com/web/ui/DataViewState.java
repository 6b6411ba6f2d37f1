/*
 * Pending changes to one object's grid, carried as three JSON texts for new, updated and deleted
 * rows.
 */
package com.web.ui;

/**
 * 表格改变的数据（JSON文本）
 */
public class DataViewState {
	/**
	 * Names the object the three change sets apply to; nothing here parses or checks the JSON.
	 */
	private String objectId;
	/** 新增的数据 {tempId:{field:value}} */
	private String newData;
	/** 修改的数据 {id:{field:value}} */
	private String updateData;
	/** 删除的数据 {id:any} */
	private String deleteData;

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getNewData() {
		return newData;
	}

	public void setNewData(String newData) {
		this.newData = newData;
	}

	public String getUpdateData() {
		return updateData;
	}

	public void setUpdateData(String updateData) {
		this.updateData = updateData;
	}

	public String getDeleteData() {
		return deleteData;
	}

	public void setDeleteData(String deleteData) {
		this.deleteData = deleteData;
	}
}
