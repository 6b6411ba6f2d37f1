/*
 * Pages through the seven-row weekday object 3 at a time: page 2 starts at its fourth row,
 * THURSDAY with dayId 4. A dayName of "sun" narrows the result to the one row, with dayId 7.
 */
package com.web.base;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;

import static com.web.example.ExampleServer.post;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** Job 7: the dynamic object registered by addDynamicObjectDefine answers its own DataPage at weekday/getDataPage. */
class ObjectDefinesTest {
	@Test
	void dynamicObjectPage() throws Exception {
		JSONObject page = post("weekday/getDataPage", "pageIndex", "2", "pageSize", "3").getJSONObject("data");
		assertEquals(7, page.getIntValue("total"));
		JSONArray rows = page.getJSONArray("rows");
		assertEquals(3, rows.size());
		assertEquals("THURSDAY", rows.getJSONObject(0).getString("dayName"));
		assertEquals(4, rows.getJSONObject(0).getIntValue("dayId"));
		page = post("weekday/getDataPage", "dayName", "sun").getJSONObject("data");
		assertEquals(1, page.getIntValue("total"));
		assertEquals(7, page.getJSONArray("rows").getJSONObject(0).getIntValue("dayId"));
	}
}
