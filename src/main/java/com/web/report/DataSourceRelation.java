/*
 * One join between two data objects. With rel "a", relName "x", ref "b" and refName "y", it stands
 * for a.x = b.y.
 */
package com.web.report;

/**
 * 关联：rel.relName = ref.refName
 */
public class DataSourceRelation {
	private String rel;
	private String relName;
	private String ref;
	private String refName;

	public String getRel() {
		return rel;
	}

	public void setRel(String rel) {
		this.rel = rel;
	}

	public String getRelName() {
		return relName;
	}

	public void setRelName(String relName) {
		this.relName = relName;
	}

	public String getRef() {
		return ref;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}

	public String getRefName() {
		return refName;
	}

	public void setRefName(String refName) {
		this.refName = refName;
	}

}
