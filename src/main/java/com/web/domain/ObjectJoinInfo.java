/*
 * Carries the two maps built by ObjectDefine.getObjectJoinInfo. joinObjectMap goes from a full
 * object:field string to the joined object's FieldDefine, and joinFieldMap goes from a joined
 * object id to its aliased data fields; both maps are kept by reference.
 */
package com.web.domain;

import com.data.access.inter.IDataField;

import java.util.List;
import java.util.Map;

public class ObjectJoinInfo {
	private Map<String, FieldDefine> joinObjectMap;
	private Map<String, List<IDataField>> joinFieldMap;
	
	public ObjectJoinInfo(Map<String, FieldDefine> _joinObjectMap,
						  Map<String, List<IDataField>> _joinFieldMap){
		joinObjectMap  = _joinObjectMap;
		joinFieldMap = _joinFieldMap;
	}
	
	public Map<String, FieldDefine> getJoinObjectMap() {
		return joinObjectMap;
	}
	public void setJoinObjectMap(Map<String, FieldDefine> joinObjectMap) {
		this.joinObjectMap = joinObjectMap;
	}
	public Map<String, List<IDataField>> getJoinFieldMap() {
		return joinFieldMap;
	}
	public void setJoinFieldMap(Map<String, List<IDataField>> joinFieldMap) {
		this.joinFieldMap = joinFieldMap;
	}
}
