/*
 * Drives ExcelHelper through the example server's HTTP endpoints: exports are fetched as raw
 * responses and parsed with ExcelHelperTest.rows, and imports upload workbooks built with
 * ExcelHelperTest.book. The in helper builds the JSON filter that the list and export endpoints
 * take, and list reads rows back keyed by a field. Each test first deletes rows with its own name
 * prefix, so reruns see only their own data. Import answers carry the imported row count in data,
 * or code -1 and a message when the workbook is rejected.
 */
package com.web.base;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.web.example.ExampleServer;
import org.junit.jupiter.api.Test;

import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ExcelHelperWebTest {

	static String in(String field, String... values) {
		// Builds one In condition, e.g. in("customerName", "a", "b") gives
		// [{"dataKey":"customerName","op":"In","value":["a","b"]}].
		return "[{\"dataKey\":\"" + field + "\",\"op\":\"In\",\"value\":[\"" + String.join("\",\"", values) + "\"]}]";
	}

	/** The rows of objectId whose field is one of values, as display name -> row. */
	static Map<String, JSONObject> list(String objectId, String field, String... values) throws Exception {
		JSONArray rows = ExampleServer.post(objectId + "/getDataList", "_objectId", objectId, "filter", in(field, values)).getJSONArray("data");
		Map<String, JSONObject> map = new HashMap<>();
		for (int i = 0; i < rows.size(); i++) {
			// Rows are keyed by the field's value, so if two rows share it the later one replaces
			// the earlier.
			map.put(rows.getJSONObject(i).getString(field), rows.getJSONObject(i));
		}
		return map;
	}

	@Test
	void exportsFilteredOrderedRowsWithTexts() throws Exception {
		ExampleServer.execute("DELETE FROM example_customer WHERE customerName LIKE 'xl8-%'");
		String region = ExcelHelperTest.regionId("xl8-region");
		ExampleServer.post("customer/add", "_objectId", "customer", "customerName", "xl8-a", "grade", "2", "regionId", region, "remark", "r");
		ExampleServer.post("customer/add", "_objectId", "customer", "customerName", "xl8-b", "grade", "1");
		ExampleServer.post("customer/add", "_objectId", "customer", "customerName", "xl8-c", "grade", "1");
		// The object's own route and the common route must return the same file: named after the
		// object's display name, xl8-c filtered out, descending order putting xl8-b first, grade
		// as its enum text, the region as its name and unset values empty.
		for (String path : new String[] {"customer/export", "commonWeb/export"}) {
			HttpResponse<byte[]> response = ExampleServer.postRaw(path, "_objectId", "customer",
					"filter", in("customerName", "xl8-a", "xl8-b"), "order", "customerName:desc");
			assertEquals("attachment; filename=\"Customer.xlsx\"", response.headers().firstValue("Content-disposition").orElse(null));
			assertEquals(List.of(List.of("customerName", "grade", "regionId", "remark"), List.of("xl8-b", "Normal", "", ""),
					List.of("xl8-a", "VIP", "xl8-region", "r")), ExcelHelperTest.rows(response.body()));
		}
	}

	@Test
	void importsFlatRowsWithNewKeysAndValuesForTexts() throws Exception {
		ExampleServer.execute("DELETE FROM example_customer WHERE customerName LIKE 'xl9-%'");
		String region = ExcelHelperTest.regionId("xl9-region");
		byte[] xlsx = ExcelHelperTest.book(new String[] {"customerName", "grade", "regionId", "remark"},
				new String[] {"xl9-a", "VIP", "xl9-region", "r"}, new String[] {"xl9-b", "Normal", null, null});
		// Texts are turned back into stored values on import: "VIP" into grade 2 and the region
		// name into its key, while each row gets its own newly generated customerId.
		JSONObject answer = ExampleServer.upload("customer/import", "importFile", "c.xlsx", xlsx, "_objectId", "customer");
		assertEquals(2, answer.getIntValue("data"), answer.toString());
		Map<String, JSONObject> rows = list("customer", "customerName", "xl9-a", "xl9-b");
		assertEquals(2, rows.get("xl9-a").getIntValue("grade"));
		assertEquals(region, rows.get("xl9-a").getString("regionId"));
		assertEquals("r", rows.get("xl9-a").getString("remark"));
		assertEquals(1, rows.get("xl9-b").getIntValue("grade"));
		assertNotNull(rows.get("xl9-a").get("customerId"));
		assertNotEquals(rows.get("xl9-a").get("customerId"), rows.get("xl9-b").get("customerId"));

		// contact has a FieldDefine without objectId (a joined column)
		ExampleServer.execute("DELETE FROM example_contact WHERE contactName LIKE 'xl12-%'");
		// "0600" is a text cell, and the check on phone shows the leading zero survives the
		// import.
		xlsx = ExcelHelperTest.book(new String[] {"contactName", "phone"}, new String[] {"xl12-Zoe", "555"}, new String[] {"xl12-Yann", "0600"});
		answer = ExampleServer.upload("contact/import", "importFile", "c.xlsx", xlsx, "_objectId", "contact");
		assertEquals(2, answer.getIntValue("data"), answer.toString());
		assertEquals("0600", list("contact", "contactName", "xl12-Zoe", "xl12-Yann").get("xl12-Yann").getString("phone"));
	}

	@Test
	void importsTreeLevelByLevelInOneTransaction() throws Exception {
		ExampleServer.execute("DELETE FROM example_region WHERE regionName LIKE 'xl9t-%'");
		// Children come before their parents in the sheet, e.g. xl9t-a1x names xl9t-a1 from a
		// later row, so parents are resolved by name across the sheet before keys are linked.
		byte[] xlsx = ExcelHelperTest.book(new String[] {"regionName", "parentId"}, new String[] {"xl9t-a1x", "xl9t-a1"},
				new String[] {"xl9t-a", null}, new String[] {"xl9t-a1", "xl9t-a"}, new String[] {"xl9t-a2", "xl9t-a"});
		JSONObject answer = ExampleServer.upload("region/import", "importFile", "r.xlsx", xlsx, "_objectId", "region");
		assertEquals(4, answer.getIntValue("data"), answer.toString());
		Map<String, JSONObject> rows = list("region", "regionName", "xl9t-a", "xl9t-a1", "xl9t-a2", "xl9t-a1x");
		assertEquals(null, rows.get("xl9t-a").get("parentId"));
		assertEquals(rows.get("xl9t-a").get("regionId"), rows.get("xl9t-a1").get("parentId"));
		assertEquals(rows.get("xl9t-a").get("regionId"), rows.get("xl9t-a2").get("parentId"));
		assertEquals(rows.get("xl9t-a1").get("regionId"), rows.get("xl9t-a1x").get("parentId"));

		// a child too long for its column fails the second level: the first level is rolled back with it
		xlsx = ExcelHelperTest.book(new String[] {"regionName", "parentId"}, new String[] {"xl9t-b", null},
				new String[] {"xl9t-" + "b".repeat(80), "xl9t-b"});
		// The 80 repeated letters make the child's name too long for its column; code -1 marks the
		// failed import.
		assertEquals(-1, ExampleServer.upload("region/import", "importFile", "r.xlsx", xlsx, "_objectId", "region").getIntValue("code"));
		assertTrue(list("region", "regionName", "xl9t-b").isEmpty());

		// a row whose parent is already in the database is imported under it
		String asia = ExcelHelperTest.regionId("xl9t-asia");
		// xl9t-japan names a parent that exists only in the database, while xl9t-lagos sits two
		// levels under a parent created by this same upload.
		xlsx = ExcelHelperTest.book(new String[] {"regionName", "parentId"}, new String[] {"xl9t-africa", null},
				new String[] {"xl9t-nigeria", "xl9t-africa"}, new String[] {"xl9t-lagos", "xl9t-nigeria"}, new String[] {"xl9t-japan", "xl9t-asia"});
		assertEquals(4, ExampleServer.upload("region/import", "importFile", "r.xlsx", xlsx, "_objectId", "region").getIntValue("data"));
		rows = list("region", "regionName", "xl9t-nigeria", "xl9t-lagos", "xl9t-japan");
		assertEquals(asia, rows.get("xl9t-japan").getString("parentId"));
		assertEquals(rows.get("xl9t-nigeria").get("regionId"), rows.get("xl9t-lagos").get("parentId"));

		// a row whose values do not convert fails the import: no other row is taken in its place
		xlsx = ExcelHelperTest.book(new String[] {"regionName", "parentId", "regionId"}, new String[] {"xl9t-c", null, null},
				new String[] {"xl9t-d", null, "x"});
		// regionId "x" cannot convert to the numeric key, so the whole upload fails and xl9t-c is
		// not stored either.
		assertEquals(-1, ExampleServer.upload("region/import", "importFile", "r.xlsx", xlsx, "_objectId", "region").getIntValue("code"));
		assertTrue(list("region", "regionName", "xl9t-c", "xl9t-d").isEmpty());
	}

	@Test
	void badWorkbooksAreAnsweredWithTheirMessages() throws Exception {
		// Messages pair with files by index: bytes that are not a workbook, a header matching no
		// customer field, and a workbook with a header row but no data rows.
		String[] messages = {"无效的Excel文件！", "导入的Excel文件数据列不正确！", "导入的Excel文件行记录为0！"};
		byte[][] files = {"not a workbook".getBytes(), ExcelHelperTest.book(new String[] {"name", "level"}, new String[] {"x", "1"}),
				ExcelHelperTest.book(new String[] {"customerName", "grade"})};
		for (int i = 0; i < files.length; i++) {
			JSONObject answer = ExampleServer.upload("customer/import", "importFile", "c.xlsx", files[i], "_objectId", "customer");
			assertEquals(-1, answer.getIntValue("code"));
			assertEquals(messages[i], answer.getString("message"));
		}
	}
}
