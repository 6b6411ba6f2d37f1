/*
 * Plain bean for one region row. Hosting registers it under example_region with key regionId and
 * links parentId back to the region define, which forms the tree.
 */
package com.web.example.entity;

import java.io.Serializable;

/** Tree object: a region and its parent region. */
public class Region implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer regionId;
	private String regionName;
	private Integer parentId;

	public Integer getRegionId() {
		return regionId;
	}
	public void setRegionId(Integer regionId) {
		this.regionId = regionId;
	}
	public String getRegionName() {
		return regionName;
	}
	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}
	public Integer getParentId() {
		return parentId;
	}
	public void setParentId(Integer parentId) {
		this.parentId = parentId;
	}
}
