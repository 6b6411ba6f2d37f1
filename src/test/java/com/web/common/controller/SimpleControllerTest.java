/*
 * Runs typed CRUD on product through the HTTP endpoints with WebControllerTest's helpers, checking
 * each answer's count or returned row. It covers add, get, update, the combined save, paging,
 * delete and batchDelete. A per-instance tag keeps every query to this test's rows. The second
 * test calls SimpleController.batchDelete directly with a proxy request and checks the count it
 * returns.
 */
package com.web.common.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netty.web.server.inter.IRequest;
import com.web.example.entity.Region;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.List;

import static com.web.common.controller.WebControllerTest.data;
import static com.web.common.controller.WebControllerTest.filter;
import static com.web.common.controller.WebControllerTest.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/** Job 4: typed CRUD through the example's ProductController (SimpleController&lt;Product&gt;) at product/*. */
class SimpleControllerTest {
	/**
	 * nanoTime gives each test instance its own prefix, and the Like filter on it in products sees
	 * only rows this instance made.
	 */
	private final String tag = "s" + System.nanoTime();

	JSONArray products(String order) throws Exception {
		return (JSONArray) data("product/getDataList", "filter",
				JSON.toJSONString(List.of(filter("productName", "Like", tag))), "order", order);
	}

	@Test
	void typedCrud() throws Exception {
		assertEquals(1, data("product/add", "productName", tag + "a", "price", "1.50"));
		// Only one tagged product exists at this point, so row 0 is the one just added.
		String id = products("productName:asc").getJSONObject(0).getString("productId");
		assertEquals(new BigDecimal("1.50"), ((JSONObject) data("product/get", "productId", id)).getBigDecimal("price"));
		assertEquals(1, data("product/update", "productId", id, "price", "2.25"));
		JSONObject product = (JSONObject) data("product/get", "productId", id);
		assertEquals(new BigDecimal("2.25"), product.getBigDecimal("price"));
		assertEquals(tag + "a", product.getString("productName"));

		// save: a new row keyed "d…" gets a generated key, an updated row, a deleted id
		assertEquals(1, data("product/add", "productName", tag + "b"));
		// Ascending by name puts tag+"a" before tag+"b", so row 1 is the row just added.
		String b = products("productName:asc").getJSONObject(1).getString("productId");
		// save takes three JSON maps keyed by row id; the answer 3 counts one insert, one update
		// and one delete, and the new row's "d1" key is replaced by a generated one.
		assertEquals(3, data("product/save", "newData", JSON.toJSONString(row("d1", row("productId", "d1", "productName", tag + "c"))),
				"updateData", JSON.toJSONString(row(id, row("productName", tag + "a2"))),
				"deleteData", JSON.toJSONString(row(b, row()))));
		JSONObject page = (JSONObject) data("product/getDataPage", "filter",
				JSON.toJSONString(List.of(filter("productName", "Like", tag))), "order", "productName:desc",
				"pageIndex", "1", "pageSize", "1");
		// total counts both remaining rows (a2 and c) even though the page holds one; descending
		// order puts c on it.
		assertEquals(2, page.getIntValue("total"));
		JSONObject c = page.getJSONArray("rows").getJSONObject(0);
		assertEquals(tag + "c", c.getString("productName"));
		assertEquals(tag + "a2", products("productName:asc").getJSONObject(0).getString("productName"));

		assertEquals(1, data("product/delete", "productId", id));
		assertNull(data("product/get", "productId", id));
		assertEquals(1, data("product/batchDelete", "productId", c.getString("productId") + ",1"));
		assertEquals(0, products("productName:asc").size());
	}

	@Test
	void batchDeleteOfATreeObjectCountsTheDeletedRows() throws Exception {
		String parent = (String) data("region/add", "_objectId", "region", "regionName", tag + "p");
		String leaf = (String) data("region/add", "_objectId", "region", "regionName", tag + "l");
		data("region/add", "_objectId", "region", "regionName", tag + "k", "parentId", parent);
		// The proxy answers any getParameter call with both keys joined by a comma and returns
		// null for every other method, so batchDelete runs without a real request.
		IRequest request = (IRequest) Proxy.newProxyInstance(IRequest.class.getClassLoader(), new Class<?>[] { IRequest.class },
				(proxy, method, args) -> "getParameter".equals(method.getName()) ? parent + "," + leaf : null);
		// two rows deleted and the parentId of one child set to null
		assertEquals(3, new SimpleController<Region>() {}.batchDelete(request));
	}
}
