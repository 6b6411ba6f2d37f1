package com.web.common.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static com.web.example.ExampleServer.post;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 1-3 (DefaultWebController over HTTP: commonWeb/* and the per-object routes) and the rules they rest on. */
class WebControllerTest {
	private final String tag = "w" + System.nanoTime();

	static Object data(String path, String... nameValues) throws Exception {
		JSONObject answer = post(path, nameValues);
		assertEquals(0, answer.getIntValue("code"), answer.toJSONString());
		return answer.get("data");
	}

	/** dataViewStates: [{relationField: {objectId, newData, updateData, deleteData}}], the grids' data as JSON text. */
	static String views(String relationField, String objectId, Object newData, Object updateData, Object deleteData) {
		JSONObject state = new JSONObject();
		state.put("objectId", objectId);
		state.put("newData", newData == null ? null : JSON.toJSONString(newData));
		state.put("updateData", updateData == null ? null : JSON.toJSONString(updateData));
		state.put("deleteData", deleteData == null ? null : JSON.toJSONString(deleteData));
		JSONObject view = new JSONObject();
		view.put(relationField, state);
		return new JSONArray(List.of(view)).toJSONString();
	}

	static JSONObject row(Object... nameValues) {
		JSONObject row = new JSONObject();
		for (int i = 0; i < nameValues.length; i += 2) {
			row.put((String) nameValues[i], nameValues[i + 1]);
		}
		return row;
	}

	static JSONArray list(String objectId, Object filter, String... more) throws Exception {
		List<String> params = new ArrayList<>(List.of("_objectId", objectId, "filter", JSON.toJSONString(filter)));
		params.addAll(List.of(more));
		return (JSONArray) data(objectId + "/getDataList", params.toArray(new String[0]));
	}

	static JSONObject filter(String dataKey, String op, String... values) {
		return row("dataKey", dataKey, "op", op, "value", values.length == 0 ? null : values);
	}

	@Test
	void recordCrud() throws Exception {
		// add: the auto-increment region's key reaches its child grid; the customer's key is generated, its contact too
		String regionId = (String) data("commonWeb/add", "_objectId", "region", "regionName", tag,
				"dataViewStates", views("parentId", "region", row("d1", row("regionName", tag + "kid")), null, null));
		JSONArray kids = list("region", List.of(filter("regionName", "Equal", tag + "kid")));
		assertEquals(Integer.valueOf(regionId), kids.getJSONObject(0).getInteger("parentId"));

		String customerId = (String) data("customer/add", "_objectId", "customer", "customerName", tag, "grade", "2",
				"regionId", regionId, "remark", "old",
				"dataViewStates", views("customerId", "contact", row("d1", row("contactId", "d1", "contactName", tag)), null, null));
		JSONObject contact = list("contact", List.of(filter("customerId", "Equal", customerId))).getJSONObject(0);
		assertEquals(tag, contact.getString("contactName"));

		JSONObject customer = (JSONObject) data("commonWeb/get", "_objectId", "customer", "customerId", customerId);
		assertEquals(tag, customer.getString("customerName"));
		assertEquals(2, customer.getIntValue("grade"));

		// update: an empty parameter sets its field to null, an absent one keeps it; the child grid is saved too
		assertEquals(2, data("customer/update", "_objectId", "customer", "customerId", customerId, "customerName", tag + "2",
				"remark", "", "dataViewStates", views("customerId", "contact", null,
						row(contact.getString("contactId"), row("phone", "555")), null)));
		customer = (JSONObject) data("customer/get", "_objectId", "customer", "customerId", customerId);
		assertEquals(tag + "2", customer.getString("customerName"));
		assertNull(customer.get("remark"));
		assertEquals(2, customer.getIntValue("grade"));
		assertEquals("555", list("contact", List.of(filter("customerId", "Equal", customerId))).getJSONObject(0).getString("phone"));

		// delete and batchDelete
		assertEquals(1, data("customer/delete", "_objectId", "customer", "customerId", customerId));
		assertNull(data("commonWeb/get", "_objectId", "customer", "customerId", customerId));
		String second = (String) data("commonWeb/add", "_objectId", "contact", "contactName", tag);
		assertEquals(2, data("commonWeb/batchDelete", "_objectId", "contact", "contactId",
				contact.getString("contactId") + "," + second));
		assertEquals(0, list("contact", List.of(filter("contactName", "Equal", tag))).size());
	}

	@Test
	void query() throws Exception {
		String north = (String) data("region/add", "_objectId", "region", "regionName", tag + "N");
		String south = (String) data("region/add", "_objectId", "region", "regionName", tag + "S");
		for (String[] c : new String[][] { { "a", north }, { "b", south }, { "c", north } }) {
			data("customer/add", "_objectId", "customer", "customerName", tag + c[0], "regionId", c[1]);
		}
		String like = JSON.toJSONString(List.of(filter("customerName", "Like", tag)));
		JSONObject page = (JSONObject) data("commonWeb/getDataPage", "_objectId", "customer", "filter", like,
				"order", "customerName:desc", "pageIndex", "1", "pageSize", "2");
		assertEquals(3, page.getIntValue("total"));
		assertEquals(List.of(tag + "c", tag + "b"), names(page.getJSONArray("rows")));
		page = (JSONObject) data("customer/getDataPage", "_objectId", "customer", "filter", like,
				"order", "customerName:desc", "pageIndex", "2", "pageSize", "2");
		assertEquals(List.of(tag + "a"), names(page.getJSONArray("rows")));

		// the object filter: only the customers of the request's _regionId
		page = (JSONObject) data("customer/getDataPage", "_objectId", "customer", "filter", like, "_regionId", north,
				"order", "customerName:asc", "pageIndex", "1", "pageSize", "10");
		assertEquals(2, page.getIntValue("total"));
		assertEquals(List.of(tag + "a", tag + "c"), names(page.getJSONArray("rows")));
		assertEquals(List.of(tag + "b"), names(list("customer", List.of(filter("customerName", "Like", tag)),
				"_regionId", south, "order", "customerName:asc")));
	}

	static List<String> names(JSONArray rows) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < rows.size(); i++) {
			names.add(rows.getJSONObject(i).getString("customerName"));
		}
		return names;
	}

	@Test
	void gridSave() throws Exception {
		String kept = (String) data("customer/add", "_objectId", "customer", "customerName", tag + "kept", "remark", "r");
		String gone = (String) data("customer/add", "_objectId", "customer", "customerName", tag + "gone");
		// the DataViewState is bound from the form fields objectId, newData, updateData and deleteData
		assertEquals(4, data("commonWeb/save", "_objectId", "customer", "objectId", "customer",
				"newData", JSON.toJSONString(row("d1", row("customerId", "d1", "customerName", tag + "d"),
						"_2", row("customerId", "_2", "customerName", tag + "u"))),
				"updateData", "{\"" + kept + "\":{\"customerName\":\"" + tag + "kept2\",\"remark\":null}}",
				"deleteData", JSON.toJSONString(row(gone, row()))));
		JSONArray rows = list("customer", List.of(filter("customerName", "Like", tag)), "order", "customerName:asc");
		assertEquals(List.of(tag + "d", tag + "kept2", tag + "u"), names(rows));
		assertEquals(Long.valueOf(kept), rows.getJSONObject(1).getLong("customerId"));
		assertNull(rows.getJSONObject(1).get("remark"));
		assertNotEquals(rows.getJSONObject(0).getLong("customerId"), rows.getJSONObject(2).getLong("customerId"));
	}

	@Test
	void filterOperators() throws Exception {
		for (String[] c : new String[][] { { "a", "1" }, { "b", "2" }, { "c", "" } }) {
			data("customer/add", "_objectId", "customer", "customerName", tag + c[0], "grade", c[1]);
		}
		JSONObject mine = filter("customerName", "Like", tag);
		assertEquals(List.of(tag + "a", tag + "b"), names(list("customer",
				List.of(mine, filter("grade", "In", "1", "2")), "order", "customerName:asc")));
		assertEquals(List.of(tag + "b"), names(list("customer", List.of(mine, filter("grade", "NotIn", "1")))));
		assertEquals(List.of(tag + "a", tag + "b"), names(list("customer",
				List.of(mine, filter("customerName", "BetweenAnd", tag + "a", tag + "b")), "order", "customerName:asc")));
		assertEquals(List.of(tag + "c"), names(list("customer", List.of(mine, filter("grade", "ISNULL")))));
		assertEquals(List.of(tag + "a"), names(list("customer", List.of(filter("customerName", "Equal", tag + "a")))));
	}

	@Test
	void malformedOrder() throws Exception {
		data("customer/add", "_objectId", "customer", "customerName", tag);
		// without "field:direction" the order is left out; an unknown field is answered as an error
		assertEquals(List.of(tag), names(list("customer", List.of(filter("customerName", "Equal", tag)),
				"order", "customerName")));
		assertEquals(-1, post("customer/getDataList", "_objectId", "customer", "order", "nope:asc").getIntValue("code"));
	}

	@Test
	void deleteSetsChildrenParentToNull() throws Exception {
		String[] parents = new String[3];
		String[] kids = new String[3];
		for (int i = 0; i < 3; i++) {
			parents[i] = (String) data("region/add", "_objectId", "region", "regionName", tag + "p" + i);
			kids[i] = (String) data("region/add", "_objectId", "region", "regionName", tag + "k" + i, "parentId", parents[i]);
		}
		assertEquals(2, data("region/delete", "_objectId", "region", "regionId", parents[0]));
		assertEquals(3, data("commonWeb/batchDelete", "_objectId", "region", "regionId", parents[1] + "," + kids[2]));
		JSONArray left = list("region", List.of(filter("regionName", "Like", tag)), "order", "regionName:asc");
		assertEquals(3, left.size());
		assertEquals(List.of(kids[0], kids[1], parents[2]), List.of(left.getJSONObject(0).getString("regionId"),
				left.getJSONObject(1).getString("regionId"), left.getJSONObject(2).getString("regionId")));
		assertNull(left.getJSONObject(0).get("parentId"));
		assertNull(left.getJSONObject(1).get("parentId"));
	}

	@Test
	void requestWithoutObjectId() throws Exception {
		for (String path : new String[] { "commonWeb/add", "commonWeb/get", "customer/getDataPage", "region/delete" }) {
			JSONObject answer = post(path, "regionId", "1", "customerName", tag);
			assertEquals(-1, answer.getIntValue("code"), path);
			assertTrue(answer.getString("message").contains("_objectId"), path);
		}
	}
}
