/*
 * Converts raw cell values to display text by a numeric format code: code 1 passes text through, 2
 * reformats a date and 3 formats a number. Each constant holds its code, a display name and an
 * IFormator. Callers find a constant with getItemByValue and call getFormator().format(value,
 * orgFormat, newFormat); only the date formatter reads orgFormat.
 */
package com.web.report;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.springframework.util.StringUtils;

public enum DataFormatType {
	plain(1, "原内容输出", new IFormator() {
		@Override
		public String format(String value, String orgFormat, String newFormat) {
			// Null becomes an empty string, so this formatter never returns null.
			if (value == null) {
				return "";
			}
			return value.toString();
		}
	}),
	date(2, "日期", new IFormator() {
		@Override
		public String format(String value, String orgFormat, String newFormat) {
			if (StringUtils.isEmpty(value)) {
				return "";
			}

			Date date = null;
			// A null or "ts" source format means the value is epoch milliseconds, e.g. "86400000"
			// is one day after 1970-01-01 UTC; non-numeric text makes Long.parseLong throw
			// NumberFormatException.
			if (orgFormat == null || "ts".equals(orgFormat)) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(Long.parseLong(value));
				date = calendar.getTime();
			} else {
				SimpleDateFormat orgFMT = new SimpleDateFormat(orgFormat);
				try {
					date = orgFMT.parse(value.toString());
				} catch (ParseException e) {
					e.printStackTrace();
					return "";
				}
			}

			SimpleDateFormat newFMT = new SimpleDateFormat(newFormat);
			return newFMT.format(date);
		}
	}),
	number(3, "数值", new IFormator() {
		@Override
		public String format(String value, String orgFormat, String newFormat) {
			if (StringUtils.isEmpty(value)) {
				return "";
			}
			// Text is parsed as a double and rendered with the DecimalFormat pattern, e.g.
			// "1234.5" with "#,##0.00" gives "1,234.50" in a locale that uses those separators.
			double val = Double.parseDouble(value.toString());

			DecimalFormat df = new DecimalFormat(newFormat);
			return df.format(val);
		}
	});

	private int value;
	private String displayName;
	private IFormator formator;

	public int getValue() {
		return value;
	}

	/**
	 * Each enum constant is a single shared instance, so this setter changes the code for every
	 * user of that constant.
	 */
	public void setValue(int value) {
		this.value = value;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public IFormator getFormator() {
		return formator;
	}

	public void setFormator(IFormator formator) {
		this.formator = formator;
	}

	private DataFormatType(Integer value, String _displayName,
			IFormator _formator) {
		this.value = value;
		this.displayName = _displayName;
		this.formator = _formator;
	}

	/**
	 * Scans every constant by code and returns null when none matches.
	 */
	public static DataFormatType getItemByValue(Integer value) {
		DataFormatType[] items = DataFormatType.values();
		for (DataFormatType item : items) {
			if (item.value == value.intValue()) {
				return item;
			}
		}
		return null;
	}

}
