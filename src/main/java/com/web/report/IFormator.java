/*
 * Contract for turning a value string from one format into another.
 */
package com.web.report;

public interface IFormator {
	String format(String value, String orgFormat, String newFormat);
}
