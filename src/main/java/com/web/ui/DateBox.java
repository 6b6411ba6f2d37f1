/*
 * Date editor whose format is set only in the constructor.
 */
package com.web.ui;

public class DateBox extends BaseEditor {
	private String format;

	public DateBox(String format) {
		this.format = format;
	}

	public String getFormat() {
		return format;
	}
}
