/*
 * Empty class with no fields or methods.
 */
package com.web.report;

public class ReportQueryService {
}
