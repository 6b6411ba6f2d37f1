/*
 * Number editor that adds a validator pattern, stored as text and never compiled here.
 */
package com.web.ui;

public class NumberBox extends BaseEditor {
	/** 前端校验用的正则表达式文本 */
	private String validator;

	public String getValidator() {
		return validator;
	}

	public void setValidator(String validator) {
		this.validator = validator;
	}
}
