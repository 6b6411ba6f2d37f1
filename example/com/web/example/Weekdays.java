/*
 * Serves the seven DayOfWeek constants as in-memory rows of a dynamic object. loadDataSource keeps
 * the days whose names contain the dayName filter, then cuts one page by pageIndex and pageSize,
 * each read through first. The key and display field names match the row keys dayId and dayName.
 */
package com.web.example;

import com.data.access.domain.DataPage;
import com.web.inter.IDynamicObject;

import java.io.Serializable;
import java.time.DayOfWeek;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Dynamic object: the days of the week, paged from memory (pageIndex, pageSize, dayName). */
public class Weekdays implements IDynamicObject, Serializable {
	private static final long serialVersionUID = 1L;

	public String objectAlias() {
		return "weekday";
	}

	public String objectName() {
		return "Weekdays";
	}

	public String classFullName() {
		return Weekdays.class.getName();
	}

	public String primaryFieldName() {
		return "dayId";
	}

	public String displayFieldName() {
		return "dayName";
	}

	public DataPage<?> loadDataSource(Map<String, List<String>> filters) {
		List<Map<String, Object>> days = new ArrayList<Map<String, Object>>();
		String dayName = first(filters, "dayName", "");
		for (DayOfWeek day : DayOfWeek.values()) {
			// Upper-casing the filter makes the match ignore case: "tu" keeps TUESDAY and
			// SATURDAY.
			if (day.name().contains(dayName.toUpperCase())) {
				Map<String, Object> row = new HashMap<String, Object>();
				// getValue runs from 1 for MONDAY to 7 for SUNDAY.
				row.put("dayId", day.getValue());
				row.put("dayName", day.name());
				days.add(row);
			}
		}
		int pageIndex = Integer.parseInt(first(filters, "pageIndex", "1"));
		int pageSize = Integer.parseInt(first(filters, "pageSize", "7"));
		// pageIndex counts from 1. Index 2 with size 3 gives from 3, so the rows are THURSDAY to
		// SATURDAY. Past the end, both bounds clamp to the list size, giving no rows.
		int from = Math.min((pageIndex - 1) * pageSize, days.size());
		DataPage<Map<String, Object>> page = new DataPage<Map<String, Object>>();
		page.setRows(days.subList(from, Math.min(from + pageSize, days.size())));
		page.setPageIndex(pageIndex);
		page.setPageSize(pageSize);
		// Counts all matching days, not only the ones on this page.
		page.setTotal(days.size());
		return page;
	}

	private static String first(Map<String, List<String>> filters, String name, String defaultValue) {
		List<String> values = filters.get(name);
		return values == null || values.isEmpty() ? defaultValue : values.get(0);
	}
}
